/*
 * Downloads the user's published module list as JSON, writes it to modules.json in the base
 * storage directory and records where it went. fetchModuleList builds the request URL from the
 * user name and id. fetchJsonToFile performs the GET and saves the body only on HTTP 200. On
 * success, ModuleListStore.save stores the file path with the user details, followed by a
 * MODULE_LIST_FETCHED broadcast. The fetched and storageDir fields carry the result from
 * fetchJsonToFile back to fetchModuleList.
 */
package com.telbeza.skillshub.repository.module.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.core.app.JobIntentService;

import com.telbeza.skillshub.data.module.storage.AudioStorage;
import com.telbeza.skillshub.data.module.store.ModuleListStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * This service fetches the module list from remote server
 */
public class ModuleListFetcherService extends JobIntentService {

    private boolean fetched = false;
    /**
     * Holds the full path of the saved JSON file, not a directory; ModuleListStore.save receives
     * this path.
     */
    private String storageDir;

    @Override
    protected void onHandleWork(Intent intent) {
        fetchModuleList(intent.getExtras().getString("user_name"), intent.getExtras().getString("user_id"));
    }

    private void fetchJsonToFile(String moduleListUrl, String storageDir, String fileName) {
        // Reset so that only a successful write in this call marks the list as fetched.
        fetched = false;

        try {

            final URL listUrl          = new URL(moduleListUrl);
            HttpURLConnection httpURLConnection;
            BufferedReader bufferedReader = null;

            int responseCode;

            // Both branches issue the same GET; the HTTPS branch differs only in casting to
            // HttpsURLConnection.
            if(URLUtil.isHttpsUrl(moduleListUrl)){

                httpURLConnection = (HttpsURLConnection) listUrl.openConnection();
                httpURLConnection.setRequestMethod("GET");
                responseCode = httpURLConnection.getResponseCode();

                if (responseCode == 200) {
                    bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                } else {
                    bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream()));
                }

            } else {

                httpURLConnection = (HttpURLConnection) listUrl.openConnection();
                httpURLConnection.setRequestMethod("GET");

                responseCode = httpURLConnection.getResponseCode();
                if (responseCode == 200 ) {
                    bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                } else {
                    bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream()));
                }

            }

            // A non-200 reply is neither read nor saved, so an earlier modules.json stays in place
            // and fetched stays false.
            if (responseCode == 200) {

                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    // Line breaks dropped by readLine are replaced with spaces before the text is
                    // written out.
                    sb.append(line + " ");
                }
                final String result = sb.toString();

                final File jsonFile = new File(storageDir + fileName);

                if (jsonFile.exists()) {
                    jsonFile.delete();
                }

                jsonFile.createNewFile();
                //remember the json path
                setStorageDir(jsonFile.getPath());

                FileWriter writer = new FileWriter(storageDir + fileName);
                writer.write(result);
                writer.flush();
                writer.close();
                fetched = true;
            }

        } catch (Exception e) {
            // Any error is only logged and leaves fetched false, so no store update or broadcast
            // follows.
            e.printStackTrace();
        }

    }


    private void fetchModuleList(String username, String userid) {

        // User values pass through Uri.encode, so characters such as @ or & become percent escapes
        // (@ becomes %40) and cannot break the query string.
        String apiCall = "https://api.example/api/publishedData?emailid=" + Uri.encode(username)
                + "&OS=and&CustomerId=" + Uri.encode(userid) + "&appCode=SH";

        //Download module list json and store in baseDir
        fetchJsonToFile(apiCall,
                AudioStorage.getBaseDir(getApplicationContext()) + File.separator, "modules.json");

        // Nothing is stored or broadcast on failure, so listeners get no signal in that case.
        if (fetched) {
            //save the module list path together with the user details
            ModuleListStore.save(getApplicationContext(), storageDir, userid, username);
            broadcastListFetched();
        }
    }

    public static void enqueueFetch(Context context, Intent intent) {
        // Job id 1003 keeps this service's queued work apart from ModuleFetcherService, which uses
        // 1002.
        JobIntentService.enqueueWork(context,
                ModuleListFetcherService.class,
                1003,
                intent);
    }

    private void broadcastListFetched() {
        final Intent intent = new Intent();
        intent.setAction("com.telbeza.skillshub.MODULE_LIST_FETCHED");
        sendBroadcast(intent);
    }

    private void setStorageDir(String path) {
        this.storageDir = path;
    }
}
