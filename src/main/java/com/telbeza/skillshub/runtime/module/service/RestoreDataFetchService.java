/*
 * Fetches a user's backed-up data from the restore endpoint and broadcasts it. onHandleIntent
 * takes the user id from the start intent, GETs the restore URL with the id appended as a path
 * segment, and parses the body as JSON. A status of "success" sends the whole response text as
 * restore_data with is_restore_available true; any other status, or any exception, sends the same
 * action with false. Both broadcasts reach only receivers that hold the ACCESS_MODULE_API
 * permission.
 */
package com.telbeza.skillshub.runtime.module.service;

import android.app.IntentService;
import android.content.Intent;

import com.telbeza.skillshub.Manifest;
import com.telbeza.skillshub.runtime.module.config.ServerURLConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RestoreDataFetchService extends IntentService  {

	public RestoreDataFetchService(String name) {
		super(name);
	}
	public RestoreDataFetchService() {
		super(RestoreDataFetchService.class.getSimpleName());
	}
	
	public static final String CURRENT_USERID = "user_id";
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String currentUserId = intent.getExtras().getString(CURRENT_USERID);
		restoreBackedUpDataAndNotify( currentUserId);
	}

	private void restoreBackedUpDataAndNotify(String currentUserId){
		try{
			URL url = new URL(ServerURLConfig.RESTORE_API
					+ File.separator + currentUserId);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
		    BufferedReader reader;
		    // Error replies are read from the error stream so their JSON status can still be
		    // checked; a missing error body throws and ends in the failure broadcast.
		    if(conn.getResponseCode() ==HttpURLConnection.HTTP_OK){
		    	reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			}
			else
			 reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));

			StringBuilder sb = new StringBuilder();
			// Lines are joined with a trailing space each, e.g. "{" and "}" become "{ } ", which
			// the JSON parser treats as whitespace.
			for (String line = null; (line = reader.readLine()) != null;) {
				sb.append(line + " ");
			}
			String responseString = sb.toString();
			String status = new JSONObject(responseString).getString("status");
		
			if(status!=null && status.equals("success")){
				// Receivers get the raw space-joined response text rather than parsed fields, so
				// they must parse the JSON themselves.
				sendRestoreSuccessBroadcast(responseString);
			}
			else{
				sendRestoreFailedBroadcast();
			}
		}catch(Exception e){
			sendRestoreFailedBroadcast();
		}
	}
	
	
	private void sendRestoreFailedBroadcast(){
	     Intent broadCastIntent = new Intent();
	     broadCastIntent.putExtra("is_restore_available",false);
	     broadCastIntent.setAction("com.telbeza.skillshub.restore_from_api");
	     // Passing the permission limits delivery to receivers granted ACCESS_MODULE_API, since
	     // restore_data carries the user's backed-up content.
	     sendBroadcast(broadCastIntent, Manifest.permission.ACCESS_MODULE_API);
	}
	
	private void sendRestoreSuccessBroadcast(String restoredData){
	     Intent broadCastIntent = new Intent();
	     broadCastIntent.putExtra("is_restore_available",true);
	     broadCastIntent.putExtra("restore_data",restoredData);
	     broadCastIntent.setAction("com.telbeza.skillshub.restore_from_api");
	     sendBroadcast(broadCastIntent, Manifest.permission.ACCESS_MODULE_API);
	}
}
