package com.telbeza.skillshub.runtime.module.config;

/**
 * This class configures the server URLS used in the app
 * */

public class ServerURLConfig
{
	

	public static final String LOGIN_API = at("http://accounts.example:9001/api/login");
	public static final String REGISTER_API = at("http://accounts.example:9001/api/customer/add");
	public static final String BACKUP_API = at("http://reports.example/api/report/save"); 
	public static final String CHECK_BACKUP_AVAILABLE_API = at("http://reports.example/api/report/backup_available");
	public static final String RESTORE_API = at("https://reports.example/api/report/restore");
	public static final String UPDATE_INSTITUTION_API = at("http://accounts.example:9001/api/institution");	
	public static final String GROUP_API = at("http://accounts.example:9001/api/publishedData");
	public static final String PROFESSION_API = at("http://accounts.example:9001/api/profession");
	public static final String FORGOT_PASSWORD_API = at("http://accounts.example:9001/api/forgotpassword");
	public static final String PRODUCT_VALIDATION_API = at("http://accounts.example:9001/api/product/validate");
	public static final String S3_API = at("https://s3.amazonaws.com");
	public static final String COGNITO_API = at("https://cognito-identity.us-east-1.amazonaws.com");

	/**
	 * The Java system property "skillshub.server" (such as http://127.0.0.1:8080), when set, gives
	 * the server's base address in place of each default's scheme, host and port.
	 */
	private static String at(String url) {
		String server = System.getProperty("skillshub.server");
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}
	

}
