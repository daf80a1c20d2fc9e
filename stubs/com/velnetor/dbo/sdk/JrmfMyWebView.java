/*
 * Stand-in for the wallet SDK's web view, which is not served: a plain view holding one WebView
 * with JavaScript on (for the page bridge) that keeps link navigation inside itself, so its
 * history backs the browser screen's back button.
 */
package com.velnetor.dbo.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class JrmfMyWebView extends FrameLayout {

    private final WebView mWebView;

    public JrmfMyWebView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public boolean canGoBack(Activity activity) {
        return mWebView.canGoBack();
    }

    public void goBack(Activity activity) {
        mWebView.goBack();
    }
}
