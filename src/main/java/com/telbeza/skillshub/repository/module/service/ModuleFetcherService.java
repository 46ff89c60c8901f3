/*
 * Decides whether a module's zip needs downloading and, if so, downloads it and hands it to
 * ModuleManagerService for extraction. onHandleWork gates the work behind a sync interval kept in
 * the SyncInterval preferences unless a force flag is set. checkAndFetch then compares the local
 * manifest timestamp with a timestamp read from a remote URL. Except after a hand-off, the outcome
 * goes out as a MODULE_PROCESSED broadcast with a success flag; after a hand-off,
 * ModuleManagerService sends it. downloadZip passes its result to downloadModule through the
 * downloaded and zipPath fields, so the two must run in that order on the same instance.
 */
package com.telbeza.skillshub.repository.module.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.telbeza.skillshub.api.module.utils.ModulePreferences;
import com.telbeza.skillshub.data.module.storage.AudioStorage;
import com.telbeza.skillshub.data.module.util.ModuleArchive;
import com.telbeza.skillshub.data.module.util.UrlBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ModuleFetcherService extends JobIntentService {

    private SharedPreferences syncPrefs;
    /**
     * Set by downloadZip and read right afterwards by downloadModule; reset to false at the start
     * of each download.
     */
    private boolean downloaded = false;
    private String zipPath;

    @Override
    protected void onHandleWork(Intent intent) {
        syncPrefs = getSharedPreferences("SyncInterval", Context.MODE_PRIVATE);

        // Seeds the sync clock on first run, so isSyncDue reports false until a full interval has
        // passed unless the force flag is set.
        if (!syncPrefs.contains("timestamp")) {
            syncPrefs.edit().putLong("timestamp", now()).apply();
        }

        String moduleId = intent.getExtras().getString("module_id");
        String manifestLoc = intent.getExtras().getString("module_manifest_loc");
        String zipLoc = intent.getExtras().getString("module_zip_loc");
        final boolean forceFlag = intent.getExtras().getBoolean("force_flag");
        // isSyncDue is evaluated first and resets the clock whenever it is due, so a forced run
        // still advances the clock if the interval had elapsed; an empty module id skips all work.
        if ((isSyncDue() || forceFlag) && !TextUtils.isEmpty(moduleId)) {
            checkAndFetch(moduleId, manifestLoc, zipLoc);
        }
    }

    private void checkAndFetch(String moduleId, String remoteManifestLoc,
                               String zipLoc) {
        final Long localTimestamp = getManifestTimestamp(moduleId);
        final Long remoteTimestamp = fetchRemoteTimestamp(moduleId, remoteManifestLoc);

        // a local module without a readable remote timestamp counts as a failed update
        if (localTimestamp != null && remoteTimestamp == null) {
            broadcastResult(moduleId, false);
            return;
        }

        // Up to date only when both timestamps exist and the remote one is not newer: local 100
        // with remote 100 broadcasts success, remote 101 triggers a download, and a missing local
        // manifest always triggers a download.
        boolean isUpToDate = localTimestamp != null
                ? (remoteTimestamp != null && remoteTimestamp <= localTimestamp)
                : false;

        if (isUpToDate) {
            broadcastResult(moduleId, true);

        } else {
            downloadModule(moduleId, zipLoc);
        }
    }

    private void downloadModule(String moduleId, String zipLoc) {
        // The zip is saved as <moduleId>.zip directly in the base directory, e.g. module m1
        // becomes <baseDir>/m1.zip.
        downloadZip(zipLoc, AudioStorage.getBaseDir(getApplicationContext()) + File.separator, moduleId + ".zip");
        if (downloaded) {
            // Uses the same manifest lookup as checkAndFetch; ModuleManagerService rebroadcasts
            // this value in MODULE_UPDATED.
            final Long timestamp = getManifestTimestamp(moduleId);
            final Intent intent = new Intent(this, ModuleManagerService.class);
            intent.putExtra("zip_path", zipPath);
            intent.putExtra("updated_zip_timestamp", timestamp);
            intent.putExtra("module_id", moduleId);
            startService(intent);
        } else {
            broadcastResult(moduleId, false);
        }
    }

    private void downloadZip(String zipUrl, String storageDir, String fileName) {
        // Cleared first so a true value left by an earlier run on this instance cannot make a
        // failed download look finished.
        downloaded = false;
        File zipFile = null;
        int BUFFER          = 1024;
        int TIMEOUT_CONNECTION  = 10000;//milliseconds
        int TIMEOUT_SOCKET = 10000;//milliseconds

        try {
            URL url          = new URL(UrlBuilder.buildUrl(zipUrl));
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setReadTimeout(TIMEOUT_SOCKET);
            conn.connect();

            // Returns -1 when the server sends no length, and the copy loop below then reads until
            // end of stream.
            int lengthOfFile = conn.getContentLength();

            InputStream inStream    = conn.getInputStream();

            zipFile = new File(storageDir + fileName);

            // Any old file with the same name is removed so the append-mode stream below starts
            // from an empty file.
            if(zipFile.exists()) {
                zipFile.delete();
            }

            zipFile.createNewFile();
            //remember the zip path
            setZipPath(zipFile.getPath());

            FileOutputStream outStream = new FileOutputStream(storageDir + fileName, true);
            byte[]           buffer    = new byte[BUFFER];
            int              length    = 0;
            int totalLen = 0;
            int progress = 0;

            // Stops once the reported length is reached or read returns -1; with a reported length
            // of 0 the loop never runs, and the empty file still counts as downloaded.
            while ((totalLen < lengthOfFile || lengthOfFile < 0) && (length != -1)) {
                length = inStream.read(buffer);
                if(length > -1) {
                    outStream.write(buffer, 0, length);
                    totalLen += length;
                    int newProgress = totalLen * 100 / lengthOfFile;

                    if (newProgress > progress) {
                        progress = newProgress;
                    }
                }
            }

            outStream.flush();
            outStream.close();
            inStream.close();

            downloaded = true;
        } catch (Exception e) {
            // Delete Zip
            if (zipFile != null) {
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            }
        }
    }

    public static void enqueueFetch(Context context, Intent intent) {
        // Job id 1002 identifies this service's work to JobIntentService and must stay the same
        // for every enqueue of this class.
        JobIntentService.enqueueWork(context,
                ModuleFetcherService.class,
                1002,
                intent);
    }

    private Long now() {
        return System.currentTimeMillis();
    }

    private Long getManifestTimestamp(String moduleId) {
        // Builds <id>/<id>.manifest, e.g. id m1 gives m1/m1.manifest.
        final String manifestPath = moduleId + File.separator + moduleId + ".manifest";
        return ModuleArchive.readTimestamp(getApplicationContext(), moduleId, manifestPath);
    }

    private Long fetchRemoteTimestamp(String moduleId, String url) {
        URL moduleManifest;
        StringBuilder response = new StringBuilder();
        try {
            moduleManifest = new URL(UrlBuilder.buildUrl(url));
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            moduleManifest.openStream()));

            String inputLine;

            // readLine strips line breaks and the lines are joined with nothing between them, so a
            // body of 123 followed by a newline yields 123.
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);

            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Network errors leave the response empty, so they and non-numeric bodies both come back
        // as null; surrounding spaces also make Long.valueOf fail.
        if (response.toString().equals("")) {
            return null;
        } else {
            try {
                return Long.valueOf(response.toString());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    private boolean isSyncDue() {
        long syncTime = syncPrefs.getLong("timestamp", 0);
        // Due only when strictly more than MODULE_SYNC_INTERVAL milliseconds have passed since the
        // stored time; a due check also stamps the clock with the current time.
        if(now() - syncTime > ModulePreferences.MODULE_SYNC_INTERVAL) {
            syncPrefs.edit().putLong("timestamp", now()).apply();
            return true;
        }

        return false;
    }

    private void broadcastResult(String moduleId, boolean success) {
        final Intent intent = new Intent();
        // Same action and extras as ModuleManagerService.broadcastProcessed, so receivers handle
        // results from either service the same way.
        intent.putExtra("module_id", moduleId);
        intent.putExtra("module_download_success", success);
        intent.setAction("com.telbeza.skillshub.MODULE_PROCESSED");
        sendBroadcast(intent);
    }

    private void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

}
