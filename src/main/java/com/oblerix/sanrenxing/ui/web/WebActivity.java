/*
 * Shows one web page under the shared title bar. init stores the url extra, initView hides the
 * unused title items and wires the WebView's clients, and initData loads the url. The page's title
 * fills the centre of the bar. Both the title icon and the system back key step back through the
 * WebView's history first.
 */
package com.oblerix.sanrenxing.ui.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Opens the "url" extra in a WebView under the title bar. Links stay in the page; back goes back
 * through the page history before it leaves.
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {

    @ViewInject(R.id.title_lefttv)
    private TextView titleLefttv;
    @ViewInject(R.id.title_centertv)
    private TextView titleCentertv;
    @ViewInject(R.id.title_righttv)
    private TextView titleRighttv;
    @ViewInject(R.id.title_rightiv_community)
    private ImageView titleRightivCommunity;
    @ViewInject(R.id.activity_web_webview)
    private WebView mWebView;

    /**
     * Holds a null url when the intent has no "url" extra, and initData then loads nothing.
     */
    private String mStrUrl;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mStrUrl = getIntent().getStringExtra("url");
    }

    @Override
    public void initView() {
        // The layout's title bar has these side items. Only the left icon (the back action) and
        // the centre text stay.
        titleLefttv.setVisibility(View.GONE);
        titleRighttv.setVisibility(View.GONE);
        titleRightivCommunity.setVisibility(View.GONE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loading each link into this same view and returning true keeps navigation inside the
        // screen instead of handing the link to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called as each page reports its title, so the bar follows navigation.
                titleCentertv.setText(title);
            }
        });
    }

    @Override
    public void initData() {
        if (mStrUrl != null) {
            // Relies on init having stored mStrUrl before this runs.
            mWebView.loadUrl(mStrUrl);
        }
    }

    @Event(R.id.title_leftiv_user)
    private void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only when the WebView has no earlier page does back fall through and leave the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
