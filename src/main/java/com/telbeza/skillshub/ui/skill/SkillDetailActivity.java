/*
 * Displays the web page passed in the "hyper_link" extra inside an in-app WebView. On creation it
 * logs a Firebase select-item event and an app analytics event. It then sets up a footer with
 * back, share and refresh buttons and a header "done" label. The custom WebViewClient keeps each
 * followed link inside the view and records it in hyperLink, so sharing sends the page currently
 * shown rather than the first one. All four buttons share one listener that dispatches on the
 * clicked view's id.
 */
package com.telbeza.skillshub.ui.skill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.analytics.Analytics;
import com.telbeza.skillshub.ui.BaseActivity;
import com.telbeza.skillshub.ui.component.SkillsHubHeaderToolbar;

public class SkillDetailActivity extends BaseActivity {
    /**
     * Starts as the intent extra and is overwritten by every in-view navigation; the share button
     * reads it at click time.
     */
    private String hyperLink = null;
    private WebView webView;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_detail);
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.SCREEN_CLASS, com.telbeza.skillshub.ui.skill.SkillDetailActivity.class.getSimpleName());
        analytics.logEvent(com.google.firebase.analytics.FirebaseAnalytics.Event.SELECT_ITEM, bundle);
        Analytics.getInstance(this).trackEvent("Pages browsed on website");
        Intent intent = getIntent();
        hyperLink = intent.getStringExtra("hyper_link");
        webView = (WebView) findViewById(R.id.skill_hyperlink);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = webView.getSettings();

        SkillsHubHeaderToolbar skillsHubHeaderToolbar = (SkillsHubHeaderToolbar) findViewById(R.id.skill_detail_header);
        Toolbar skillWebViewFooter = (Toolbar) findViewById(R.id.skill_web_view_footer);

        ImageView webViewBack = (ImageView) skillWebViewFooter.findViewById(R.id.web_view_back);
        ImageView shareBtn = (ImageView) skillWebViewFooter.findViewById(R.id.img_share);
        ImageView refreshBtn = (ImageView) skillWebViewFooter.findViewById(R.id.img_refresh);
        TextView doneTextView = (TextView) skillsHubHeaderToolbar.findViewById(R.id.txt_skill_detail_done);
        // JavaScript is on so scripted pages work. Wide viewport with overview mode scales pages
        // to the screen width, and pinch zoom works with the on-screen zoom buttons hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // File access is turned off here and again before every navigated load in the client
        // below.
        webSettings.setAllowFileAccess(false);

        webViewBack.setOnClickListener(clickListener);
        shareBtn.setOnClickListener(clickListener);
        doneTextView.setOnClickListener(clickListener);
        refreshBtn.setOnClickListener(clickListener);

        // Returning true marks the navigation as handled by the app, and loading the URL here
        // keeps links inside this WebView. Recording it keeps hyperLink in step with the page on
        // screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                hyperLink = url;
                view.getSettings().setAllowFileAccess(false);
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(hyperLink);
    }

    /**
     * Created as a field initializer, before onCreate, but it only reads webView and hyperLink
     * when a click arrives. Ids not listed fall through and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.web_view_back:
                    // On the first page there is no history, so the back button does nothing; the
                    // header "done" label is the way out.
                    if (webView.canGoBack())
                        webView.goBack();
                    break;
                case R.id.img_share:
                    // Implicit plain-text send intent; the system lets the user pick the receiving
                    // app.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, hyperLink);
                    startActivity(intent);
                    break;
                case R.id.img_refresh:
                    webView.reload();
                    break;
                case R.id.txt_skill_detail_done:
                    // Delegates to the standard back handling, so "done" behaves the same as the
                    // system back key.
                    SkillDetailActivity.this.onBackPressed();
                    break;
            }
        }
    };
}
