/*
 * Runs one licence validation call off the main thread. The callback hears onStarted first, the
 * background step posts the request's JSON and reads the whole reply body, and onCompleted
 * receives that text on the main thread. Any failure along the way becomes an empty string rather
 * than an exception.
 */
package com.telbeza.skillshub.validation;

import android.os.AsyncTask;

import com.telbeza.skillshub.runtime.module.config.ServerURLConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a validation request to the licence server and hands its answer to the callback, or ""
 * when the server cannot be reached.
 */
public class ProductValidationTask extends AsyncTask<Void, Void, String> {

    public interface Callback {
        void onStarted();

        void onCompleted(String productValidationResponseData);
    }

    private final ProductValidationRequest mRequest;
    private final Callback mCallback;

    public ProductValidationTask(ProductValidationRequest request, Callback callback) {
        mRequest = request;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onStarted();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ServerURLConfig.PRODUCT_VALIDATION_API).openConnection();
            // The body is encoded as UTF-8, matching how the reply is decoded at the end.
            byte[] postDataBytes = mRequest.toJson().getBytes("utf-8");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(30000);
            // Must be set before getOutputStream so the connection sends a body.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(postDataBytes);
            os.close();
            // A non-200 reply still passes its error body on, so ProductValidator sees the
            // server's own text. A null error stream ends in the catch below.
            InputStream in = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int read; (read = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, read);
            }
            in.close();
            return response.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String productValidationResponseData) {
        mCallback.onCompleted(productValidationResponseData);
    }
}
