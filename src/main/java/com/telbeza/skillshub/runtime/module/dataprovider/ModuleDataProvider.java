/*
 * Reads a module's module.json from the modules store directory into a Module object, copying only
 * the keys it recognises through the matching setters. init must run before getModule, because
 * getModule builds its path from the context that init stores. Each getModule call parses the file
 * again and replaces mModule. A missing file or any parse failure yields an empty Module rather
 * than an error.
 */
package com.telbeza.skillshub.runtime.module.dataprovider;

import android.content.Context;

import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.runtime.module.config.DevConfig;
import com.telbeza.skillshub.runtime.module.utils.FileUtils;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

class ModuleDataProvider extends EntityDataProvider
{
	private static final String MODULE_TITLE = "title";
	private static final String MODULE_AUTHOR = "author";
	private static final String MODULE_SIGNOFFCODE = "signoffcode";
	private static final String MODULE_TIMESTAMP = "timestamp";
	private static final String MODULE_ICON = "icon";
	private static final String MODULE_BGCOLOR = "color";
	private static final String MODULE_ID = "ModuleID";
	private static final String MODULE_DB_ID = "moduleDBId";
	private static final String MODULE_TYPE = "moduleType";
	private Context mContext;
	/**
	 * Replaced with a new instance on every parse, so a Module returned earlier keeps its old
	 * values and is never updated in place.
	 */
	private Module mModule = new Module();
	
	public ModuleDataProvider() 
	{
		
	}
	
	@Override
	public void init(Context context, String moduleBasePath)
	{
		super.init(context,moduleBasePath);
		this.mContext = context;
	}
	
	/**
	 * The path is the store path, then moduleDirPath, then module.json; for example a store path
	 * "/s" and a directory "m1" give "/s/m1/module.json". The file is parsed again on every call,
	 * with no caching.
	 */
	public Module getModule(String moduleDirPath) 
	{	
		parseAndLoadContent(mContext, DevConfig.getModulesStorePath(mContext) + File.separator+ moduleDirPath +File.separator+"module.json");	
		return mModule;
	}
	
	/*
	 * Parsing Module information from module.json
	 */
	private void parseAndLoadContent(Context context, String moduleFileName)
	{
		try 
		{
			// Filled as a local so that a parse failing partway never leaves a half-filled Module
			// in mModule.
			Module module = new Module();
			File moduleFile = new File(moduleFileName);
			// A missing file is not an error: the loop is skipped and the empty Module is assigned
			// below.
			if(moduleFile.exists())
			{
				String moduleContent = FileUtils.readFile(context, moduleFileName);
				JSONObject moduleInfoJson = new JSONObject(moduleContent);
				Iterator<String> moduleInfoJsonKeySet = moduleInfoJson.keys();
				
				// Each key is compared against every known name independently and
				// case-sensitively; keys that match none are ignored.
				while (moduleInfoJsonKeySet.hasNext()) 
				{
					String moduleInfoKey = moduleInfoJsonKeySet.next();
					
					if(moduleInfoKey.equals(MODULE_TITLE))
						module.setModuleTitle(moduleInfoJson.getString(moduleInfoKey));
					
					if(moduleInfoKey.equals(MODULE_AUTHOR))
						module.setModuleAuthor(moduleInfoJson.getString(moduleInfoKey));
					
					if(moduleInfoKey.equals(MODULE_TIMESTAMP))
						module.setModuleTimeStamp(moduleInfoJson.getLong(moduleInfoKey));
					
					if(moduleInfoKey.equals(MODULE_SIGNOFFCODE))
						module.setModuleSignOffCode(moduleInfoJson.getString(moduleInfoKey));
					
					if(moduleInfoKey.equals(MODULE_ICON))
						module.setModuleIcon(moduleInfoJson.getString(moduleInfoKey));
					
					if(moduleInfoKey.equals(MODULE_BGCOLOR))
						module.setModuleBgColor(moduleInfoJson.getString(moduleInfoKey));
					
					if(moduleInfoKey.equals(MODULE_DB_ID))
						module.setModuleDBId(moduleInfoJson.getString(moduleInfoKey));
					
					if(moduleInfoKey.equals(MODULE_TYPE))
						module.setModuleType(moduleInfoJson.getString(moduleInfoKey));
				}
			}
			// Reached only if the whole file parsed. Any exception, such as malformed JSON or a
			// non-numeric timestamp, is swallowed and leaves an empty Module, as a missing file does.
			mModule = module;
		}
		catch(Exception e){ mModule = new Module(); }			
	}
}
