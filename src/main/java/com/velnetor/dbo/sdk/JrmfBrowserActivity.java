/*
 * Hosts a web page in a JrmfMyWebView, chosen by the intent's "type" extra. Type 0 shows the page
 * at "url" full screen. Type 1 builds a red navigation bar with back, title and close labels above
 * the view, and opens "walletUrl" with the webToken appended as a query parameter. Both layouts
 * register the same JavaScript bridge and chrome client, so page scripts can ask to close and, in
 * type 1, page titles fill the bar. The hardware back key, the back label and the bridge all go
 * through webviewBack. getToken fetches a token off the main thread and then loads a wallet page.
 */
package com.velnetor.dbo.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetor.dbo.sdk.resp.TokenResp;
import com.velnetor.dbo.sdk.util.SdkRequestApi;

public class JrmfBrowserActivity extends Activity implements View.OnClickListener {

    private JrmfMyWebView webview;
    /**
     * The bar's views exist only for type 1 and stay null for type 0, which is why onReceivedTitle
     * checks mTitle.
     */
    TextView mClose;
    TextView mBack;
    TextView mTitle;

    /**
     * Rounds to the nearest pixel: at density 2.0, 48 dp gives 48 * 2.0 + 0.5 = 96.5, which
     * truncates to 96.
     */
    private int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int type = getIntent().getIntExtra("type", 0);
        // Only types 0 and 1 build a layout. A missing extra defaults to 0.
        if (type == 0) {
            //单品红包
            webview = new JrmfMyWebView(this);
            webview.getWebView().addJavascriptInterface(new NativeHtml5(), "js2java_android");
            webview.getWebView().setWebChromeClient(new BasicProductWebChromeClient());
            setContentView(webview);
            String url = getIntent().getStringExtra("url");
            loadUrl(url);
        } else if (type == 1) {
            //用户钱包
            LinearLayout mParentLayout;
            LinearLayout mNavigationLayout;
            mParentLayout = new LinearLayout(this);
            setContentView(mParentLayout);
            mParentLayout.setOrientation(LinearLayout.VERTICAL);
            mParentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            mNavigationLayout = new LinearLayout(this);
            mNavigationLayout.setBackgroundColor(Color.parseColor("#e54141"));
            mNavigationLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dip2px(48)
            );
            mNavigationLayout.setLayoutParams(params);
            mParentLayout.addView(mNavigationLayout);
            mBack = new TextView(this);
            mBack.setText("返回");
            // The size is in the pixels computed by dip2px.
            mBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(16));
            mBack.setGravity(Gravity.CENTER_VERTICAL);
            mBack.setTextColor(Color.parseColor("#FFFFFF"));
            mBack.setPadding(dip2px(9), dip2px(0), dip2px(9), dip2px(0));
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            mBack.setLayoutParams(params1);

            mTitle = new TextView(this);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(18));
            mTitle.setGravity(Gravity.CENTER);
            mTitle.setTextColor(Color.parseColor("#FFFFFF"));
            mTitle.setPadding(dip2px(9), dip2px(0), dip2px(9), dip2px(0));
            // Weight 1 gives the title all width the two labels leave over, which centres it and
            // pushes the close label to the right edge.
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1
            );
            mTitle.setLayoutParams(params3);

            mClose = new TextView(this);
            mClose.setText("关闭");
            mClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(16));
            mClose.setGravity(Gravity.CENTER_VERTICAL);
            mClose.setTextColor(Color.parseColor("#FFFFFF"));
            mClose.setPadding(dip2px(9), dip2px(0), dip2px(9), dip2px(0));
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            mClose.setLayoutParams(params2);

            mNavigationLayout.addView(mBack);
            mNavigationLayout.addView(mTitle);
            mNavigationLayout.addView(mClose);

            webview = new JrmfMyWebView(this);
            webview.getWebView().addJavascriptInterface(new NativeHtml5(), "js2java_android");
            webview.getWebView().setWebChromeClient(new BasicProductWebChromeClient());
            mParentLayout.addView(webview);
            mBack.setOnClickListener(this);
            mClose.setOnClickListener(this);
            String webToken = getIntent().getStringExtra("webToken");
            String walletUrl = getIntent().getStringExtra("walletUrl");
            // The token is appended as given, so walletUrl "w" and token "abc" give
            // "w?webToken=abc".
            String url = walletUrl +"?webToken=" + webToken;
            loadUrl(url);
        }

    }

    private void getToken() {
        // doInBackground runs the blocking HTTP call off the main thread. onPostExecute runs on
        // the main thread, where it can show a toast and load the page.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return SdkRequestApi.getToken(getIntent().getStringExtra("partnerId"),
                        getIntent().getStringExtra("custuid"),
                        getIntent().getStringExtra("userNick"),
                        getIntent().getStringExtra("userIconUri"));
            }

            @Override
            protected void onPostExecute(Object o) {
                if (o == null || !(o instanceof TokenResp)) return;
                TokenResp resp = (TokenResp) o;
                // Only respstat "0000" counts as success. Any other result shows respmsg as a
                // toast when the server sent one, and loads nothing.
                if (resp == null || resp.respstat == null || !resp.respstat.equals("0000")) {
                    if (resp.respmsg != null) {
                        Toast.makeText(JrmfBrowserActivity.this, resp.respmsg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The success path uses this fixed address rather than the walletUrl extra.
                    String walletUrl = "https://api-test.wallet-demo.example/h5/v1/opeRedEnvelope/wallets/index.shtml";
                    String url = walletUrl + "?webToken=" + resp.webToken;

                    loadUrl(url);
                }
            }
        }.execute();
    }

    private void loadUrl(String url) {
        webview.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it steps through the page history instead of closing the
        // activity straight away.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            webviewBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void webviewBack() {
        // Goes back while the web view has history, and finishes the activity once none is left.
        if (webview.canGoBack(this)) {
            webview.goBack(this);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            webviewBack();
        } else if (v == mClose) {
            finish();
        }
    }

    class BasicProductWebChromeClient extends WebChromeClient {

        /**
         * These overrides only delegate to the default behaviour; only onReceivedTitle adds
         * anything.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        @Deprecated
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A null or empty title keeps the current text. In type 0 mTitle is null, so titles
            // are ignored.
            if (mTitle != null && title != null && title.length() > 0) {
                mTitle.setText(title);
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }


    interface NativeHtml5Interface {

        void h5_2_close();

    }

    /**
     * Registered under the name js2java_android, so page script calls
     * js2java_android.h5_2_close(). That call leads to webviewBack, not directly to finish.
     */
    class NativeHtml5 implements NativeHtml5Interface {

        @JavascriptInterface
        @Override
        public void h5_2_close() {
            // WebView invokes bridge methods on a background thread, so the work is posted to the
            // view's UI thread before it touches the web view or finishes the activity.
            webview.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    webviewBack();
                }
            });
        }

    }

}
