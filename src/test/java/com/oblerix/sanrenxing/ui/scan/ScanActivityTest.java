/*
 * Drives the manage tab's scan entry end to end under Robolectric and checks which screen the app
 * opens for each scanned text. setUp stores a login built from the service rule's response, builds
 * MainActivity and shows the manage tab. scan() then clicks the scan entry, builds the
 * ScanActivity it requested, and feeds the scanner view's camera a preview frame drawn by frame().
 * It hands the scan result back to MainActivity and returns the next activity MainActivity starts.
 * scan() reads the main field, so setUp must have run first.
 */
package com.oblerix.sanrenxing.ui.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.ServiceRule;
import com.oblerix.sanrenxing.bean.LoginInfoBean;
import com.oblerix.sanrenxing.bean.MyUser;
import com.oblerix.sanrenxing.ui.MainActivity;
import com.oblerix.sanrenxing.ui.activity.ShowInfoActivity;
import com.oblerix.sanrenxing.ui.fragment.ManageFragment;
import com.oblerix.sanrenxing.ui.web.WebActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Rule
    public ServiceRule service = new ServiceRule();

    private MainActivity main;

    @Before
    public void setUp() {
        // Registers camera 0 as back-facing so the scan screen has a camera to open under
        // Robolectric.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Runs AsyncTask work inline on the calling thread, so background work the screens start
        // is done before the looper is idled and the asserts run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LoginInfoBean bean = new LoginInfoBean();
        // The service rule's login JSON is parsed into MyUser and saved before MainActivity is
        // built, so the activity starts with a stored login.
        bean.mData = new Gson().fromJson(service.get().login("13800000001", "123456"), MyUser.class);
        AppContext.getInstance().saveLoginInfo(bean);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shows ManageFragment. Without this click, scan() finds no fragment view and entry stays
        // null.
        main.findViewById(R.id.main_tab_rb_manage).performClick();
    }

    /** A camera preview frame (NV21) showing a QR code of text on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 holds width*height luma bytes, then half as many chroma bytes. For example, 640x480
        // gives 307200 + 153600 = 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 0xFF makes every luma byte white. The stub decoder reads only the luma plane, so the
        // chroma values do not matter.
        Arrays.fill(nv21, (byte) 0xFF);
        // The code fills three quarters of the shorter edge, so a 640x480 preview gives side 360.
        // QRCodeWriter scales the modules and quiet zone into that square.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Dark modules become luma 0, offset to centre the code. At 640x480 that is
                    // 140 columns and 60 rows in, so matrix cell (0,0) lands at index 60*640+140.
                    nv21[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
                }
            }
        }
        return nv21;
    }

    /** Scans text from the manage tab and returns the screen the app opens for it. */
    private Intent scan(String text) throws Exception {
        View entry = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ManageFragment) {
                entry = f.getView().findViewById(R.id.fragment_manage_ll_scan);
            }
        }
        // xUtils drops a click within 300 ms (real time) of the last one: as if a user paused
        ReflectionHelpers.setStaticField(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        entry.performClick();
        // The click must have called startActivityForResult. Its intent is reused both to build
        // ScanActivity and to deliver the result back.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), request.intent.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
        // Advances the main looper 1.5 s of virtual time, so tasks the scanner view posts with a
        // delay have run and its camera is open before mCamera is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Reads the scanner view's private camera field. A null here means the preview never
        // started.
        Camera camera = ReflectionHelpers.getField(scan.findViewById(R.id.activity_scan_zxingview), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is drawn at the camera's own preview size, because the decoder takes width and
        // height from the preview.
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        // Runs what the decode posted to the main thread, which is what finishes ScanActivity with
        // its result.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scan.isFinishing());
        assertEquals(ScanActivity.RESULT_CODE, shadowOf(scan).getResultCode());
        // Robolectric does not pass results between activities by itself. receiveResult calls
        // MainActivity's onActivityResult with ScanActivity's code and intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // This is the screen MainActivity opened for the text, or null if it opened none.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void scannedLinkOpensTheWebPageAndOtherTextIsShown() throws Exception {
        // A link under the service's base URL must open WebActivity, with the full link in the url
        // extra.
        Intent web = scan(service.get().baseUrl() + "/page/news");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(service.get().baseUrl() + "/page/news", web.getStringExtra("url"));

        // Text that is not a link goes to ShowInfoActivity. This second scan works only because
        // scan() clears the click debounce each time.
        Intent info = scan("Gate code 4711");
        assertEquals(ShowInfoActivity.class.getName(), info.getComponent().getClassName());
        ShowInfoActivity shown = Robolectric.buildActivity(ShowInfoActivity.class, info).setup().get();
        assertEquals("Gate code 4711", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
    }
}
