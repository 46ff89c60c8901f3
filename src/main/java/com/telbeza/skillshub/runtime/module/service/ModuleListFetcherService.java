/*
 * Downloads the module list for a user and hands it to GroupDataProvider. onHandleIntent passes
 * the user name and id to downloadModuleListAndNotify, which POSTs a JSON body built from them to
 * the group API and saves the reply as modules.json in the module store. Only when that download
 * finishes does it parse the file for the user and broadcast MODULE_LIST_FETCHED; a failed
 * download sends no broadcast. The result travels through mIsDownloadComplete and
 * mModuleListFilePath, which downloadModuleList sets and which are read right after it returns.
 */
package com.telbeza.skillshub.runtime.module.service;

import android.app.IntentService;
import android.content.Intent;

import com.telbeza.skillshub.runtime.module.config.DevConfig;
import com.telbeza.skillshub.runtime.module.config.ServerURLConfig;
import com.telbeza.skillshub.runtime.module.dataprovider.GroupDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleListFetcherService extends IntentService {

	public static final String CURRENT_USERNAME = "user_name";
	public static final String CURRENT_USERID = "user_id";
	private boolean mIsDownloadComplete = false;
	private String mModuleListFilePath;

	public ModuleListFetcherService() {
		super(ModuleListFetcherService.class.getSimpleName());
	}

	public ModuleListFetcherService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String currentUserName = intent.getExtras().getString(CURRENT_USERNAME);
		String currentUserID = intent.getExtras().getString(CURRENT_USERID);

		downloadModuleListAndNotify(currentUserName, currentUserID);
	}

	private void downloadModuleListAndNotify(String currentUserName, String currentUserID) {
		String downloadURL = ServerURLConfig.GROUP_API;
		
		downloadModuleList(downloadURL, DevConfig.getModulesStorePath(getApplicationContext())
				+ File.separator, "modules.json",currentUserName,currentUserID);
		if (mIsDownloadComplete == true) {
			// Parsing runs before the broadcast, so receivers find the list already applied for
			// this user.
			GroupDataProvider.parseModuleListToSetUser(getApplicationContext(), mModuleListFilePath,currentUserID,currentUserName);
			sendModuleListFetchedBroadcast();
		}
	}
	
	private void sendModuleListFetchedBroadcast() {
		Intent broadCastIntent = new Intent();
		broadCastIntent.setAction("com.telbeza.skillshub.MODULE_LIST_FETCHED");
		sendBroadcast(broadCastIntent);
	}
	private void downloadModuleList(String url, String savePath, String saveName, String currentUserName, String currentUserID) {
		mIsDownloadComplete = false;
		try {

			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			String requestJsonData = getRequestJsonData(currentUserName, currentUserID);
			// Content-Length is the UTF-8 byte count rather than the character count, so non-ASCII
			// names are sized correctly.
			byte[] postDataBytes = requestJsonData.getBytes("utf-8");
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Content-Length",
					String.valueOf(postDataBytes.length));
			conn.setConnectTimeout(30000);
			conn.setDoOutput(true);
			// Writing the body sends the request. getInputStream below throws for an HTTP error
			// status, which lands in the catch and leaves the download marked incomplete.
			conn.getOutputStream().write(postDataBytes);
		
			// input stream read from the url connection
			InputStream inputStream = conn.getInputStream();

			// download file size
			int fileSize = conn.getContentLength();

			// create a new instance of file
			File savefile = new File(savePath + saveName);
			if (savefile.exists()) {
				savefile.delete();
			}
			savefile.createNewFile();

			setDownloadFilePath(savefile.getPath());

			// file output stream to write to file
			FileOutputStream outputStream = new FileOutputStream(savePath
					+ saveName, true);

			byte[] buffer = new byte[1024];
			int readCount = 0;
			int readNum = 0;
			int prevPercent = 0;
			// Same copy loop as the module download: it stops at the advertised length, or at end
			// of stream when the length is unknown (-1); e.g. a 3000-byte reply takes reads of
			// 1024, 1024 and 952.
			while ((readCount < fileSize || fileSize < 0) && readNum != -1) {
				// read from the input stream to buffer
				readNum = inputStream.read(buffer);
				if (readNum > -1) {
					// write the bytes read from inputstream
					outputStream.write(buffer, 0, readNum);
					readCount += readNum;

					int percent = readCount * 100 / fileSize;
					if (percent > prevPercent) {
						prevPercent = percent;
					}
				}
			}

			// clean up
			outputStream.flush();
			outputStream.close();
			inputStream.close();
			mIsDownloadComplete = true;

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Produces an object with EmailId set to the user name, CustomerId set to the user id, and
	 * AppCode fixed to SH.
	 */
	private String getRequestJsonData(String currentUserName,
			String currentUserID) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("EmailId", currentUserName);
			jsonData.put("CustomerId", currentUserID);
			jsonData.put("AppCode",
					"SH");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData.toString();
	}
	
	private void setDownloadFilePath(String path) {
		mModuleListFilePath = path;
	}

}
