/*
 * Shows a registration web page in a WebView and passes its outcome back to the caller.
 * RegistrationWebViewClient supplies the URL and is given this activity as its
 * RegistrationListener. onRegistrationComplete sets a result carrying the new user's id and email
 * and closes the screen, and onFinishRequested closes it only when asked to.
 */
package com.telbeza.skillshub.ui.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.ui.BaseActivity;
import com.telbeza.skillshub.utils.IntentUtils;

import java.net.URL;

public class RegisterActivity extends BaseActivity implements RegistrationListener {

    /**
     * Taken from the web client in setupWebView; String.valueOf loads "null" if the client returns
     * null.
     */
    URL registrationUrl = null;
    private WebView webView;
    private FirebaseAnalytics analytics;
    /**
     * This is assigned in setupWebView, so setProgressVisible must not run before
     * onCreate has called setupWebView.
     */
    private ProgressBar progressBar;

    /**
     * JavaScript, DOM storage and file access are enabled, and the client is built with the
     * application context and this activity as its listener.
     */
    private void setupWebView() {
        progressBar = findViewById(R.id.registration_ProgressBar);
        webView = findViewById(R.id.registration_webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        RegistrationWebViewClient registrationWebViewClient = new RegistrationWebViewClient(getApplicationContext(), this);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebViewClient(registrationWebViewClient);
        registrationUrl = registrationWebViewClient.getRegistrationUrl();
        webView.loadUrl(String.valueOf(registrationUrl));
        Log.i("RegistrationActivityTag", "Working webview url" + registrationUrl);
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRegistrationComplete(String userId, String email) {
        // The result code 8 and both extras are set before finish(), so the caller receives them
        // in onActivityResult.
        IntentUtils.setResultWithExtras(this, 8, "CLIENT_ID", userId, "CLIENT_USER_EMAIL", email);
        finish();
    }

    public void goBackToLogin(View view) {
        this.onBackPressed();
    }

    @Override
    public void onFinishRequested(boolean finish) {
        if (finish) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "RegistrationActivityTag");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);

        // Must run after setContentView, because it looks up the WebView and progress bar from
        // that layout.
        setupWebView();
    }
}
