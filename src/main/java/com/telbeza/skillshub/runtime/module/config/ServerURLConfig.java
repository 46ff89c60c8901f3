package com.telbeza.skillshub.runtime.module.config;

/**
 * This class configures the server URLS used in the app
 * */

public class ServerURLConfig
{
	

	public static final String LOGIN_API = "http://accounts.example:9001/api/login";
	public static final String REGISTER_API = "http://accounts.example:9001/api/customer/add";
	public static final String BACKUP_API = "http://reports.example/api/report/save"; 
	public static final String CHECK_BACKUP_AVAILABLE_API = "http://reports.example/api/report/backup_available";
	public static final String RESTORE_API = "http://reports.example/api/report/restore";
	public static final String UPDATE_INSTITUTION_API = "http://accounts.example:9001/api/institution";	
	public static final String GROUP_API = "http://accounts.example:9001/api/publishedData";
	public static final String PROFESSION_API = "http://accounts.example:9001/api/profession";

	

}
