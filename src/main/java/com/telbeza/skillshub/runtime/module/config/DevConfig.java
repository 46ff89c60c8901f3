package com.telbeza.skillshub.runtime.module.config;

import android.content.Context;

import java.io.File;

/**
 * This helper class holds storage locations and constants used by the app
 */

public class DevConfig
{
	public static final String AUDIOS_FOLDER = "audios";
	public static final String ANON_USER_ID = "anonymous";
    public static final int ZIP_READ_BUFFER_SIZE = 4096;
    
	/**
	 * Retrieves the path where the modules are to be stored
	 */
	public static String getModulesStorePath(Context context)
	{
		File contextFile = context.getFilesDir();
		String pathToCreate = contextFile.toString();
		return pathToCreate;
	}

	public static String getAudioFilesStorePath(Context context) 
	{   
		String path = getModulesStorePath(context) + File.separator + AUDIOS_FOLDER;
		return path;
	}
 
}
