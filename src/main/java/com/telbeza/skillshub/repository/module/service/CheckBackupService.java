/*
 * Asks one of two remote endpoints whether a backup exists for a user and reports the answer as a
 * broadcast. onHandleWork reads the user id and backup kind from the intent extras. checkBackup
 * sends a GET to the matching URL and parses the JSON reply. One of the two broadcast methods then
 * sends the result under a single action. Any failure along the way, from networking to JSON
 * parsing, is reported as no backup.
 */
package com.telbeza.skillshub.repository.module.service;

import android.content.Intent;
import android.webkit.URLUtil;

import androidx.core.app.JobIntentService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class CheckBackupService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        // The intent must carry extras, since getExtras() is dereferenced directly outside any try
        // block.
        String userId = intent.getExtras().getString("user_id");
        boolean isClinicalLogBackup = intent.getExtras().getBoolean("clinical_log_backup");

        checkBackup(userId, isClinicalLogBackup);
    }

    private void checkBackup(String id, boolean isClinicalLogBackup) {
        try {
            URL url;
            if(isClinicalLogBackup){
                // File.separator is "/" on Android, so the id becomes the last path segment, e.g.
                // id 42 gives .../backup-available/42.
                url = new URL("http://cliniclog.example/api/clinical-log/backup-available" + File.separator + id); // Clinical Log
            } else {
                url = new URL("https://reports.example/api/report/backup_available" + File.separator + id); // Skills Hub
            }
            HttpURLConnection urlConnection;
            BufferedReader reader;
            StringBuilder sb = null;
            String result;
            String line;
            // Both branches issue the same GET; the HTTPS branch differs only in casting to
            // HttpsURLConnection.
            if(URLUtil.isHttpsUrl(url.toString())){
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                if (urlConnection.getResponseCode() == 200) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                } else {
                    // On a non-200 status the error body is still read and parsed, so a JSON error
                    // reply whose status is not success is reported as unavailable.
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                }
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                if (urlConnection.getResponseCode() == 200) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                } else {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                }
            }
            sb = new StringBuilder();


            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so lines are rejoined with spaces before parsing.
                sb.append(line + " ");
            }
            result = sb.toString();

            JSONObject jsonObject = new JSONObject(result);
            String jsonMessage = jsonObject.getString("status");
            // Only a status field equal to success counts as available; a missing status makes
            // getString throw, which lands in the catch below.
            if (jsonMessage != null && jsonMessage.equals("success")) {
                // Backup available.
                broadcastBackupAvailable(isClinicalLogBackup);
            } else {
                //Backup not available
                broadcastBackupUnavailable();
            }
        } catch (Exception e) {
            broadcastBackupUnavailable();
        }
    }

    private void broadcastBackupAvailable(boolean isClinicalLogBackup) {
        final Intent intent = new Intent();
        intent.putExtra("is_backup_available", true);
        // Only this broadcast carries the backup kind; the unavailable broadcast sends
        // is_backup_available as false with no kind.
        intent.putExtra("is_clinical_log_backup", isClinicalLogBackup);
        intent.setAction("com.telbeza.skillshub.backup_availability_checked");
        sendBroadcast(intent);
    }

    private void broadcastBackupUnavailable() {
        final Intent intent = new Intent();
        intent.putExtra("is_backup_available", false);
        intent.setAction("com.telbeza.skillshub.backup_availability_checked");
        sendBroadcast(intent);
    }

}
