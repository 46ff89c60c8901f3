/*
 * Decides whether one module's zip needs downloading and, if so, fetches it and hands it to
 * ModuleManagerService for extraction. onHandleIntent first gates the work on a sync interval kept
 * in a private preference, unless the force flag is set. checkAndUpdateModule then compares the
 * timestamp in the installed zip's manifest with one read from the remote manifest URL.
 * downloadModule writes <moduleId>.zip into the module store and leaves its result in
 * mIsDownloadComplete and mZipFilePath, which downloadAndNotify reads right after the call. Once a
 * check runs, it ends either in a MODULE_PROCESSED broadcast or in a start of
 * ModuleManagerService, which sends that broadcast after extracting.
 */
package com.telbeza.skillshub.runtime.module.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telbeza.skillshub.api.module.utils.ModulePreferences;
import com.telbeza.skillshub.runtime.module.config.DevConfig;
import com.telbeza.skillshub.runtime.module.utils.StringUtils;
import com.telbeza.skillshub.runtime.module.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ModuleFetcherService extends IntentService {

    /**
     * Preference key holding the time, in milliseconds, of the last sync that passed the interval
     * check.
     */
    private static final String SYNC_TIMESTAMP_KEY = "timestamp";
    /**
     * Boolean extra; when true, the module is checked even if the sync interval has not elapsed.
     */
    private static final String INTENT_FORCE_FLAG = "force_flag";
    private static final String SYNC_INTERVAL_PREFERENCE = "SyncInterval";
    public static final String MODULE_ID = "module_id";
    public static final String MODULE_MANIFEST_LOC = "module_manifest_loc";
    public static final String MODULE_ZIP_LOC = "module_zip_loc";
    public static final String ZIP_PATH = "zip_path";
    public static final String UPDATED_ZIP_TIMESTAMP = "updated_zip_timestamp";
    /**
     * Result of the latest downloadModule call: reset to false when it starts and set to true only
     * after the whole body is written and the streams are closed.
     */
    private boolean mIsDownloadComplete = false ;
    /**
     * Path of the zip being written; it is set before any bytes are copied, so it is meaningful
     * only when mIsDownloadComplete is true.
     */
    private String mZipFilePath;
    private SharedPreferences mSyncIntervalPreference;
    public ModuleFetcherService() {
        super(ModuleFetcherService.class.getSimpleName());
    }

    public ModuleFetcherService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mSyncIntervalPreference =  getSharedPreferences(SYNC_INTERVAL_PREFERENCE, 0); // 0 for private mode
        // The first run seeds the timestamp with the current time, so an unforced first check
        // finds almost no time elapsed and skips the sync.
        if (!mSyncIntervalPreference.contains(SYNC_TIMESTAMP_KEY)) {
            mSyncIntervalPreference.edit().putLong(SYNC_TIMESTAMP_KEY, getCurrentTime()).commit();
        }

        String moduleId = intent.getExtras().getString(MODULE_ID);
        String moduleManifestLoc = intent.getExtras().getString(MODULE_MANIFEST_LOC);
        String moduleZipLoc = intent.getExtras().getString(MODULE_ZIP_LOC);
        boolean forceFlag = intent.getExtras().getBoolean(INTENT_FORCE_FLAG);

        // A forced request still calls isSyncIntervalElapsed first, and that call may move the
        // stored timestamp to now.
        if (isSyncIntervalElapsed() || forceFlag) {
            if (!TextUtils.isEmpty(moduleId)) {
                checkAndUpdateModule(moduleId, moduleManifestLoc, moduleZipLoc);
            }
        }
    }
    private void checkAndUpdateModule(
            String moduleId,
            String moduleManifestLoc,
            String moduleZipLoc) {

        Long localTimeStamp = getLocalZipManifestTimeStamp(moduleId);
        // The remote manifest is fetched even when no local copy exists, although its value is
        // then not used.
        Long remoteTimeStamp = getRemoteManifestTimeStamp(moduleId, moduleManifestLoc);

        // No local manifest timestamp means the module is not installed, so it is downloaded
        // whatever the remote value. A newer remote value, e.g. 150 against 100, also downloads.
        // An equal or older remote value reports success without downloading, and an unreadable
        // remote value reports failure.
        if (localTimeStamp == null) {
            downloadAndNotify(moduleId, moduleZipLoc);
        } else {
            if (remoteTimeStamp != null) {
                if (remoteTimeStamp > localTimeStamp){
                    downloadAndNotify(moduleId, moduleZipLoc);
                }
                else{
                	sendModuleProcessedBroadcast(moduleId, true);
                }
            }
            else{
            	sendModuleProcessedBroadcast(moduleId,false);

            }
        }
    }

    private boolean isSyncIntervalElapsed() {
        long syncedTimestamp = mSyncIntervalPreference.getLong(
                SYNC_TIMESTAMP_KEY,
                0L);

        long currentTimeStamp = getCurrentTime();

        boolean isElapsed = false;
        // Elapsed means more than ModulePreferences.MODULE_SYNC_INTERVAL milliseconds since the
        // stored time. When it has elapsed, the stored time moves to now, so the next unforced
        // request waits a full interval again.
        if (currentTimeStamp - syncedTimestamp > ModulePreferences.MODULE_SYNC_INTERVAL) {

            mSyncIntervalPreference
                    .edit()
                    .putLong(SYNC_TIMESTAMP_KEY, getCurrentTime())
                    .commit();
            isElapsed = true;
        }

        return isElapsed;
    }

    private void downloadAndNotify(String moduleId, String moduleZipLoc) {
    	String downloadURL=moduleZipLoc;

        // Saves to <modules store path>/<moduleId>.zip, e.g. m1.zip for module m1, replacing any
        // earlier download of the same module.
        downloadModule(downloadURL, DevConfig.getModulesStorePath(getApplicationContext()) + File.separator, moduleId + ".zip");
        if (mIsDownloadComplete == true ){
            // The timestamp is read again from the new zip and sent with its path, so
            // ModuleManagerService can announce which version it extracted.
            Long updatedTimeStamp = getLocalZipManifestTimeStamp(moduleId);
            Intent intent = new Intent(this,ModuleManagerService.class);
            intent.putExtra(ZIP_PATH,mZipFilePath);
            intent.putExtra(UPDATED_ZIP_TIMESTAMP,updatedTimeStamp);
            intent.putExtra(MODULE_ID,moduleId);
            startService(intent);
        }else{
        	sendModuleProcessedBroadcast(moduleId, false);
        	
        }
    }
    /**
     * Uses the same action and extra keys as ModuleManagerService, so receivers see one
     * MODULE_PROCESSED shape whichever service decided the outcome.
     */
    private void sendModuleProcessedBroadcast(String module_id , boolean downloadFlag){
        Intent broadCastIntent = new Intent();
        broadCastIntent.putExtra(MODULE_ID, module_id);
        broadCastIntent.putExtra("module_download_success",downloadFlag);
        broadCastIntent.setAction("com.telbeza.skillshub.MODULE_PROCESSED");
        sendBroadcast(broadCastIntent);
    }
    private Long getRemoteManifestTimeStamp(String moduleId, String moduleManifestLoc) {

        StringBuilder content = new StringBuilder();

        try
        {
            // create a url object
            URL url = new URL(StringUtils.stringByAddingPercentEscapesUsingEncoding(moduleManifestLoc));
            
            // create a buffered reader to read from the url connection stream
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

            // get a string from the buffered reader and put it to content
            String line;

            while ((line = in.readLine()) != null) {
                content.append(line);
            }

            in.close();
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        try {
            // Lines are joined without separators, so a body "12345\n" yields 12345. An empty
            // body, a failed request, or text that is not a plain integer (a leading space
            // included) all yield null.
            return content.toString().equals("") ? null : Long.valueOf(content.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Long getLocalZipManifestTimeStamp(String moduleId) {

        // The manifest inside the zip sits at <moduleId>/<moduleId>.manifest, e.g. m1/m1.manifest;
        // a null from ZipUtils.readZipManifest is taken by checkAndUpdateModule as not installed.
        String manifestFileToRead = moduleId
                + File.separator
                + moduleId
                + ".manifest";

        Long manifestContent = ZipUtils.readZipManifest(
                        getApplicationContext(),
                        moduleId,
                        manifestFileToRead);

        return manifestContent;
    }

    private Long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private void downloadModule(String url, String savePath, String saveName) {
        mIsDownloadComplete = false;
        File savefile = null;
        try {
            
        	// make url by escaping special characters
        	URL sourceUrl = new URL(StringUtils.stringByAddingPercentEscapesUsingEncoding(url));

            // create a new instance of url connection from url
            URLConnection conn = sourceUrl.openConnection();

            conn.connect();

            // input stream read from the url connection
            InputStream inputStream = conn.getInputStream();

            // download file size
            int fileSize = conn.getContentLength();

            // create a new instance of file
            savefile = new File(savePath + saveName);
            // Any old file is deleted and recreated empty, so the append-mode stream below starts
            // from an empty file.
            if(savefile.exists()) {
            	savefile.delete();
            }
            savefile.createNewFile();

            setDownloadFilePath(savefile.getPath());
            
            // file output stream to write to file
            FileOutputStream outputStream = new FileOutputStream(savePath + saveName, true);

            byte[] buffer = new byte[1024];
            int readCount = 0;
            int readNum = 0;
            int prevPercent =0;
            // Reads until the advertised length is reached or the stream ends; an unknown length
            // (-1) reads to end of stream. With a length of 2500, the reads are 1024, 1024 and 452
            // bytes before readCount ends the loop.
            while ((readCount < fileSize || fileSize < 0) && readNum != -1) {
                // read from the input stream to buffer
                readNum = inputStream.read(buffer);
                if(readNum > -1) {
	                // write the bytes read from inputstream
	                outputStream.write(buffer, 0, readNum);
	                readCount += readNum;
	
	                int percent = readCount * 100 / fileSize;
	                if( percent > prevPercent){
	                	prevPercent = percent;
	                	}}
            }
            
            // clean up
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            mIsDownloadComplete = true;

        }
        catch (Exception e) {
            // On any failure the partial zip is deleted and mIsDownloadComplete stays false, so
            // downloadAndNotify reports failure.
            if( savefile != null) {
                if( savefile.exists() ) {
                    savefile.delete();
                }
            }
        }
      
    }

   private void setDownloadFilePath(String path){
	   mZipFilePath = path;
   }
}
