package com.oblerix.sanrenxing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblerix.sanrenxing.http.OkHttpUtils;
import com.oblerix.sanrenxing.http.callback.StringCallback;
import com.oblerix.sanrenxing.ui.MainActivity;
import com.oblerix.sanrenxing.ui.web.WebActivity;
import com.oblerix.sanrenxing.utils.PrefUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at start, and the http layer's error path. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    @Rule
    public ServiceRule service = new ServiceRule();

    /**
     * The api id of the version request; service.calls counts how often the app sent it.
     */
    private static final String VERSION = "Sys_Version_Get_Request";

    /**
     * Builds MainActivity through its whole lifecycle, then waits for its requests so the version
     * answer has been handled before returning.
     */
    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceRule.settle();
        return activity;
    }

    @Test
    public void offeredUpdateShowsDialogConfirmOpensDownloadAndNextCheckWaits() throws Exception {
        service.get().version().addProperty("version_code", 20170824); // above the app's 20170823
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_updat_tv_update_version)).getText().toString().contains("1.1.0"));
        long next = PrefUtil.getInstance(activity).getLong(activity.getString(R.string.sp_next_checkupdate_time), 0);
        // The next check is about one day ahead: 86400 * 1000 = 86,400,000 ms. A slack of 60,000
        // ms covers the time the test itself takes.
        assertTrue(Math.abs(next - System.currentTimeMillis() - 86400 * 1000L) < 60000);

        dialog.findViewById(R.id.dialog_updat_btn_confirm).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(service.get().baseUrl() + "/download/app.apk", web.getStringExtra("url"));
        assertFalse(dialog.isShowing());

        // a restart before the next check time asks nothing
        start();
        // One version request across both starts shows the second start skipped the check.
        assertEquals(1, service.get().calls(VERSION));
    }

    @Test
    public void forcedUpdateCancelLeavesTheApp() throws Exception {
        service.get().version().addProperty("version_code", 20170901);
        // App code 20170823 is below force_below 20170824, so this update is forced.
        service.get().version().addProperty("force_below", 20170824);
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // neither back nor a touch beside the buttons gets past a forced update
        dialog.onBackPressed();
        View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Arguments are downTime 0, eventTime 0, ACTION_DOWN at x 1, y 1, metaState 0: a press
        // near the corner, away from the buttons.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_update_btn_cancel).performClick();
        // Cancelling a forced update finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void latestVersionShowsNoDialog() throws Exception {
        start(); // the seed's version_code is the app's
        // Exactly one check was made, and it showed no dialog.
        assertEquals(1, service.get().calls(VERSION));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableServiceReachesOnErrorOnTheMainThread() throws Exception {
        // The socket is closed before use, so nothing listens on this port and the connection is
        // refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final AtomicReference<Object> outcome = new AtomicReference<>();
        for (String url : new String[]{"http://127.0.0.1:" + port + "/service/ldo", service.get().baseUrl() + "/nothing"}) {
            // Cleared for each URL so the wait below ends only on this request's outcome.
            outcome.set(null);
            OkHttpUtils.post().url(url).addParams("requestjson", "{}").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A call off the main looper stores a string, which fails the instanceof check
                    // with that text as its message.
                    outcome.set(Looper.myLooper() == Looper.getMainLooper() ? e : "off the main thread");
                }

                @Override
                public void onResponse(String response, int id) {
                    // Any body here also fails the check, since only an Exception passes.
                    outcome.set(response);
                }
            });
            // Idles the main looper every 20 ms for up to 10 s so callbacks posted there get to
            // run.
            ServiceRule.waitFor(() -> outcome.get() != null);
            assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof Exception);
        }
    }
}
