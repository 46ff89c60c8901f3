/*
 * Asks the backup endpoint whether a backup exists for the user id in the start intent, and
 * reports the answer as a broadcast. onHandleIntent runs on the IntentService worker thread. It
 * sends a GET to the configured check URL with the id appended as a path segment and reads the
 * body as JSON. The availability broadcast carries true only when the status field is "success";
 * any other status, and any network or parse exception, sends the same action with false.
 */
package com.telbeza.skillshub.runtime.module.service;

import android.app.IntentService;
import android.content.Intent;

import com.telbeza.skillshub.runtime.module.config.ServerURLConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CheckBackupService extends IntentService  {

	public CheckBackupService(String name) {
		super(name);
	}
	public CheckBackupService() {
		super(CheckBackupService.class.getSimpleName());
	}
	
	/**
	 * Extra key for the user id; if the extra is absent the id is null and the URL ends in the
	 * text "null".
	 */
	public static final String CURRENT_USERID = "user_id";
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String currentUserId = intent.getExtras().getString(CURRENT_USERID);
		checkIfBackupAvailableAndNotify( currentUserId);
	}

	private void checkIfBackupAvailableAndNotify(String currentUserId){
		try{
			URL url = new URL(ServerURLConfig.CHECK_BACKUP_AVAILABLE_API
					+ File.separator + currentUserId);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			BufferedReader reader;
			// Non-200 replies are still read, from the error stream, so a JSON error body can be
			// checked; if there is no error body, the resulting exception ends in the
			// not-available broadcast.
			if(conn.getResponseCode() ==HttpURLConnection.HTTP_OK){
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			}
			else
			 reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));

			StringBuilder sb = new StringBuilder();
			// Each line gets a trailing space, e.g. "{" and "}" give "{ } ", which the JSON parser
			// accepts as whitespace.
			for (String line = null; (line = reader.readLine()) != null;) {
				sb.append(line + " ");
			}
			String responseString = sb.toString();
			String status = new JSONObject(responseString).getString("status");

			if(status!=null && status.equals("success")){
				sendBackupAvailableBroadcast();

			}
			else{
				sendBackupNotAvailableBroadcast();
			}
		}catch(Exception e){
			sendBackupNotAvailableBroadcast();
		}
	}

	
	private void sendBackupAvailableBroadcast(){
	     Intent broadCastIntent = new Intent();
	     broadCastIntent.putExtra("is_backup_available",true);
	     broadCastIntent.setAction("com.telbeza.skillshub.backup_availability_checked");
	     sendBroadcast(broadCastIntent);
	}
	
	private void sendBackupNotAvailableBroadcast(){
	     Intent broadCastIntent = new Intent();
	     broadCastIntent.putExtra("is_backup_available",false);
	     broadCastIntent.setAction("com.telbeza.skillshub.backup_availability_checked");
	     sendBroadcast(broadCastIntent);
	}
}
