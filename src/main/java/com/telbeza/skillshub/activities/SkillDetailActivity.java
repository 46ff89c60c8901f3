/*
 * Shows the page named by the "hyper_link" intent extra in a WebView and logs one analytics event
 * each time it is created. Link clicks load inside the same view. The footer has back, refresh and
 * share buttons, and the header's Done button closes the screen.
 */
package com.telbeza.skillshub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.analytics.AnalyticsManager;
import com.telbeza.skillshub.component.SkillsHubHeaderToolbar;

public class SkillDetailActivity extends BaseActivity {

    private WebView mHyperlinkView;
    private String mURL = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_detail);
        AnalyticsManager.getInstance(this).trackEvent("Pages browsed on website");
        mURL = getIntent().getStringExtra("hyper_link");
        mHyperlinkView = (WebView) findViewById(R.id.skill_hyperlink);

        SkillsHubHeaderToolbar headerToolbar                     = (SkillsHubHeaderToolbar)findViewById(R.id.skill_detail_header);
        Toolbar footerToolBar                                    = (Toolbar)findViewById(R.id.skill_web_view_footer);
        ImageView backImg                                        = (ImageView) footerToolBar.findViewById(R.id.web_view_back);
        ImageView shareImg                                       = (ImageView) footerToolBar.findViewById(R.id.img_share);
        ImageView refreshImg                                     = (ImageView) footerToolBar.findViewById(R.id.img_refresh);
        TextView doneBtn                                         = (TextView) headerToolbar.findViewById(R.id.txt_skill_detail_done);

        WebSettings webSettings = mHyperlinkView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode fits pages to the screen width. Pinch zoom is
        // enabled while the on-screen zoom buttons stay hidden.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // mBtnClickListener is a field initializer, so it exists before onCreate runs and is
        // non-null here.
        backImg.setOnClickListener(mBtnClickListener);
        shareImg.setOnClickListener(mBtnClickListener);
        doneBtn.setOnClickListener(mBtnClickListener);
        refreshImg.setOnClickListener(mBtnClickListener);

        mHyperlinkView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Remember the current page so it can be shared
                mURL = url;
                // Returning true after loadUrl keeps every navigation inside this WebView instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mHyperlinkView.loadUrl(mURL);
    }

    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.txt_skill_detail_done :
                    onBackPressed();
                    break;
                case R.id.web_view_back :
                    // On the first page there is no history, so the button does nothing; Done is
                    // the way to leave.
                    if(mHyperlinkView.canGoBack())
                        mHyperlinkView.goBack();
                    break;
                case R.id.img_refresh :
                    mHyperlinkView.reload();
                    break;
                case R.id.img_share :
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // Shares the address the WebView currently reports as plain text, through the
                    // system chooser for ACTION_SEND.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, mHyperlinkView.getUrl());
                    startActivity(shareIntent);
                    break;
                default:break;
            }
        }
    };
}
