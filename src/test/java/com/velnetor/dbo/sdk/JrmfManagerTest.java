/*
 * Checks that JrmfManager's entry points start JrmfBrowserActivity with the expected page, and how
 * that screen's back key, back button, close button and page-bridge close behave. Each test opens
 * the screen through JrmfManager with the application context, then builds the started activity.
 * It reaches the WebView through the screen's private webview field and fakes page history with
 * ShadowWebView.
 */
package com.velnetor.dbo.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JrmfManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next activity the application was asked to start, checks that it is
     * JrmfBrowserActivity, and builds that activity through create, start and resume.
     */
    private JrmfBrowserActivity started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(JrmfBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(JrmfBrowserActivity.class, intent).setup().get();
    }

    private static WebView web(JrmfBrowserActivity activity) {
        return ((JrmfMyWebView) ReflectionHelpers.getField(activity, "webview")).getWebView();
    }

    private static void back(JrmfBrowserActivity activity) {
        // Calls onKeyDown directly rather than dispatching the event, so only the activity's own
        // back handling is exercised.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void redEnvelopeShowsThePageAloneAndBackClosesIt() {
        JrmfManager.openRedEnvelope(app, "https://wallet.example/envelope/1");
        JrmfBrowserActivity activity = started();
        WebView web = web(activity);
        assertEquals("https://wallet.example/envelope/1", shadowOf(web).getLastLoadedUrl());
        // A red envelope page has no back button, and with no page history the back key closes the
        // screen.
        assertNull(activity.mBack);
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void walletAppendsTheTokenAndBackStepsThroughThePagesThenCloses() {
        JrmfManager.openUserWallet(app, "tok42", "https://wallet.example/index");
        JrmfBrowserActivity activity = started();
        WebView web = web(activity);
        ShadowWebView shadow = shadowOf(web);
        // The wallet token is appended to the URL as the webToken query parameter.
        assertEquals("https://wallet.example/index?webToken=tok42", shadow.getLastLoadedUrl());
        // Calling the chrome client directly stands in for a page reporting its title, which the
        // screen copies into mTitle.
        shadow.getWebChromeClient().onReceivedTitle(web, "My wallet");
        assertEquals("My wallet", activity.mTitle.getText().toString());

        // loadUrl records no history in ShadowWebView, so two entries are pushed to make canGoBack
        // true for the back button.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("https://wallet.example/detail");
        activity.mBack.performClick();
        assertFalse(activity.isFinishing());
        // Back steps to the earlier entry and keeps the screen open.
        assertEquals("https://wallet.example/index?webToken=tok42", web.getUrl());

        // the page's own close goes the same way: no page left behind, so the screen closes
        ((JrmfBrowserActivity.NativeHtml5Interface) shadow.getJavascriptInterface("js2java_android")).h5_2_close();
        // Idles the main looper, so work the bridge call posts there has run before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeEndsTheWalletAtOnce() {
        JrmfManager.openUserWallet(app, "tok42", "https://wallet.example/index");
        JrmfBrowserActivity activity = started();
        shadowOf(web(activity)).pushEntryToHistory("https://wallet.example/index?webToken=tok42");
        shadowOf(web(activity)).pushEntryToHistory("https://wallet.example/detail");
        // Close finishes the screen even though the web view could still go back.
        activity.mClose.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDeviceIdStaysTheSame() {
        String id = JrmfManager.getDeviceUUID(app);
        assertNotNull(id);
        // A second call for the same application returns the same non-null id.
        assertEquals(id, JrmfManager.getDeviceUUID(app));
    }
}
