/*
 * Tests the account screens end to end with Robolectric against the local service from
 * ServiceRule. Each test starts from MainActivity and acts as a user would: tap views with click,
 * fill fields with type, and build the next screen from the intent the last one started. Answers
 * from the service arrive asynchronously, so the tests wait for their effect with waitFor. The
 * flows covered are login and its field checks, register and password reset by SMS code, nickname
 * and links on my page, head photo, camera permission, settings and logout, and leaving with two
 * back presses.
 */
package com.oblerix.sanrenxing;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalretec.miaodou.sdk.LockDevice;
import com.oblerix.sanrenxing.api.remote.BlzxApi;
import com.oblerix.sanrenxing.bean.OpenDoorRecord;
import com.oblerix.sanrenxing.db.MyDBManager;
import com.oblerix.sanrenxing.handler.HandlerSafe;
import com.oblerix.sanrenxing.ui.MainActivity;
import com.oblerix.sanrenxing.ui.SimpleBackActivity;
import com.oblerix.sanrenxing.ui.fragment.OpenDoorTest;
import com.oblerix.sanrenxing.ui.my.LoginActivity;
import com.oblerix.sanrenxing.ui.my.RegisterAndForgetPassActivity;
import com.oblerix.sanrenxing.ui.web.WebActivity;
import com.oblerix.sanrenxing.utils.PrefUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.oblerix.sanrenxing.ServiceRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4, 5, 14, 15, 16, 18 and 19: the account, my page and settings, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * TEL with PWD is an account the service already knows. NEW_TEL is a number it does not, which
     * is why registration uses it.
     */
    private static final String TEL = "13800000001", PWD = "123456", NEW_TEL = "13900000002";

    /**
     * service.get() exposes the service's state: call counts per request name, stored users,
     * issued SMS codes, lock data and open records.
     */
    @Rule
    public ServiceRule service = new ServiceRule();

    /**
     * Set by openLogin and backTwiceLeaves. The helpers that click on my page use it.
     */
    private MainActivity main;

    /**
     * Runs before each test, so prefs written by one test cannot leak into the next.
     */
    @Before
    public void freshPrefs() {
        PrefUtil.getInstance(AppContext.getInstance()).close(); // drops the instance a former test left
    }

    @Test
    public void logInFromMyPage() throws Exception {
        LoginActivity login = openLogin();
        // Tapping the user area while logged out is expected to toast please_login.
        assertEquals(str(R.string.please_login), ShadowToast.getTextOfLatestToast());
        logIn(login, TEL, PWD);
        assertEquals(TEL, AppContext.getInstance().getTel());
        PrefUtil pref = PrefUtil.getInstance(login);
        assertEquals(TEL, pref.getString("phone", ""));
        // The stored password must not hold the plain text. A fresh login screen still fills in
        // PWD, so the app keeps it in a form it can read back.
        assertFalse(pref.getString("password", "").contains(PWD)); // kept sealed, yet filled in again
        assertEquals(PWD, text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.activity_login_et_password));
        // The profile name appears only after the service answers, so this waits rather than
        // asserting at once.
        waitFor(() -> "Tom".equals(text(main, R.id.fragment_manage_tv_name)));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_manage_ll_login).getVisibility());
    }

    @Test
    public void logInRefusesBadFields() throws Exception {
        LoginActivity login = openLogin();
        EditText phone = login.findViewById(R.id.activity_login_et_phone);
        EditText pwd = login.findViewById(R.id.activity_login_et_password);
        // Each row pairs with the error below it. The rows are: empty phone; an 11-digit number
        // starting with 2, which fails the format check; empty password; and a five-character
        // password.
        String[][] fields = {{"", PWD}, {"23800000001", PWD}, {TEL, ""}, {TEL, "12345"}};
        int[] errors = {R.string.userphone_cannot_null, R.string.userphone_format_error, R.string.password_cannot_null, R.string.password_error};
        for (int i = 0; i < fields.length; i++) {
            phone.setText(fields[i][0]);
            pwd.setText(fields[i][1]);
            click(login, R.id.activity_login_btn_login);
            // In the first two cases the error sits on the phone field, in the last two on the
            // password field.
            assertEquals(str(errors[i]), String.valueOf((i < 2 ? phone : pwd).getError()));
        }
        // A well-formed wrong password does reach the service, and the service's own message is
        // toasted.
        pwd.setText("654321");
        click(login, R.id.activity_login_btn_login);
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // With no active network the app refuses before sending.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pwd.setText(PWD);
        click(login, R.id.activity_login_btn_login);
        assertEquals(str(R.string.NetWorkException), ShadowToast.getTextOfLatestToast());
        // Only the wrong-password attempt reached the service. The four bad-field attempts and the
        // offline one never did.
        assertEquals(1, service.get().calls("User_Login_Request"));
        assertFalse(AppContext.getInstance().isLogin());
    }

    @Test
    public void registerWithSmsCodeEndsLoggedIn() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.activity_login_tv_regirst);
        // The intent is kept so that register's result can be handed back to this very request.
        Intent request = shadowOf(login).getNextStartedActivity();
        RegisterAndForgetPassActivity reg = Robolectric.buildActivity(RegisterAndForgetPassActivity.class, request).setup().get();
        assertEquals(str(R.string.register), text(reg, R.id.title_centertv));
        sendCode(reg, NEW_TEL);
        // One second after sending, the button label counts down to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59" + str(R.string.send_sms_after), text(reg, R.id.activity_register_tv_send_sms));
        // The service issued this code for NEW_TEL. Registration succeeds only if the screen sent
        // the request the service matches it to.
        submit(reg, "abc123", service.get().smsCode(NEW_TEL, "1"));
        // Robolectric does not pass results between separately built activities, so the result is
        // delivered to login by hand.
        shadowOf(login).receiveResult(request, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        // Login closes once the register result arrives, and the new number is then the logged-in
        // user.
        waitFor(login::isFinishing);
        assertEquals(NEW_TEL, AppContext.getInstance().getTel());
    }

    @Test
    public void registerRefusesBadFields() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.activity_login_tv_regirst);
        RegisterAndForgetPassActivity reg = next(login, RegisterAndForgetPassActivity.class);
        // Seven digits fail before any SMS request is made.
        type(reg, R.id.activity_register_et_phone, "1390000");
        click(reg, R.id.activity_register_tv_send_sms);
        assertEquals(str(R.string.phone_is_error), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.activity_register_et_phone, NEW_TEL);
        type(reg, R.id.activity_register_et_pwd, "abc123");
        // The two passwords differ only in case, which still counts as different.
        type(reg, R.id.activity_register_et_confirm_pwd, "ABC123");
        type(reg, R.id.activity_register_et_captcha, "123456");
        click(reg, R.id.activity_register_btn_register);
        assertEquals(str(R.string.pass_not_equal), ShadowToast.getTextOfLatestToast());
        // A confirm password that is too short is flagged on the confirm field itself.
        type(reg, R.id.activity_register_et_confirm_pwd, "abc");
        click(reg, R.id.activity_register_btn_register);
        assertEquals(str(R.string.password_error), String.valueOf(((EditText) reg.findViewById(R.id.activity_register_et_confirm_pwd)).getError()));
        type(reg, R.id.activity_register_et_confirm_pwd, "abc123");
        type(reg, R.id.activity_register_et_captcha, "");
        click(reg, R.id.activity_register_btn_register);
        assertEquals(str(R.string.captcha_cannot_null), String.valueOf(((EditText) reg.findViewById(R.id.activity_register_et_captcha)).getError()));
        // None of the refused attempts reached the service.
        assertEquals(0, service.get().calls("Sms_Send_Request") + service.get().calls("User_Register_Request"));
        // Ticking both boxes shows both passwords as plain text.
        for (int box : new int[]{R.id.activity_register_cb_display_password, R.id.activity_register_cb_display_password_again}) {
            reg.findViewById(box).performClick();
        }
        for (int field : new int[]{R.id.activity_register_et_pwd, R.id.activity_register_et_confirm_pwd}) {
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) reg.findViewById(field)).getInputType());
        }
        // This replaces the service's reply to the next SMS request with a refusal that carries no
        // err_msg, so the app falls back to its own send_sms_fail text.
        ServiceRule.answer("Sms_Send_Request", "{\"status\":{\"err_code\":\"1\"}}"); // refused, with no text
        click(reg, R.id.activity_register_tv_send_sms);
        waitFor(() -> str(R.string.send_sms_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After a refused send the button stays enabled, so the user can ask again.
        assertTrue(reg.findViewById(R.id.activity_register_tv_send_sms).isEnabled());
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.activity_login_tv_forget_pass);
        Intent request = shadowOf(login).getNextStartedActivity();
        RegisterAndForgetPassActivity reg = Robolectric.buildActivity(RegisterAndForgetPassActivity.class, request).setup().get();
        assertEquals(str(R.string.forget_pwd), text(reg, R.id.title_centertv));
        sendCode(reg, TEL);
        submit(reg, "newpass1", service.get().smsCode(TEL, "2"));
        shadowOf(login).receiveResult(request, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        // The reset hands the new password back to the login screen, but the user is not logged in
        // until they press login.
        assertEquals("newpass1", text(login, R.id.activity_login_et_password));
        assertFalse(AppContext.getInstance().isLogin());
        click(login, R.id.activity_login_btn_login);
        waitFor(login::isFinishing);
        assertTrue(AppContext.getInstance().isLogin());
    }

    @Test
    public void myPageChangesNicknameAndOpensAboutAndLockManager() throws Exception {
        loggedInOnMyPage();
        // These items of my page show only for a logged-in user.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_manage_iv_msg).getVisibility());
        assertEquals(View.VISIBLE, main.mTvManage.getVisibility());
        click(main, R.id.fragment_manage_ll_normal);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty nickname is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.dialog_edit_nickname_btn_confirm).performClick();
        assertEquals(str(R.string.nickname_cannot_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_edit_nickname_et_password)).setText("Jerry");
        dialog.findViewById(R.id.dialog_edit_nickname_btn_confirm).performClick();
        waitFor(() -> "Jerry".equals(text(main, R.id.fragment_manage_tv_name)));
        // The change is stored by the service, not only shown on screen.
        assertEquals("Jerry", service.get().user(TEL).get("nickname").getAsString());

        click(main, R.id.fragment_manage_ll_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, about).setup().get();
        // The about screen loads exactly the url it was given.
        assertEquals(about.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.activity_web_webview)).getLastLoadedUrl());
        // The url must also be served by the local service.
        assertEquals(200, ServiceRule.fetch(about.getStringExtra("url")).getResponseCode());
        click(main, R.id.fragment_manage_ll_smartkey_manager);
        assertEquals(200, ServiceRule.fetch(shadowOf(main).getNextStartedActivity().getStringExtra("url")).getResponseCode());

        // The service answers this request with an error, which BlzxApi must report to the handler
        // as MSG_LOCK_TIP_FAIL.
        ServiceRule.answer("Msg_Lock_Tip_Request", "{\"status\":{\"err_code\":\"1\",\"err_msg\":\"busy\"}}");
        List<Integer> told = new ArrayList<>();
        // The handler records each message's what code. The answer comes later, hence the wait
        // below.
        BlzxApi.msgLockTip(new HandlerSafe() {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        });
        waitFor(() -> told.contains(BlzxApi.MSG_LOCK_TIP_FAIL));
    }

    @Test
    public void headPhotoFromAlbumIsCroppedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loggedInOnMyPage();
        chooseHead(R.id.dialog_choose_head_tv_photo);
        ShadowActivity host = shadowOf(main);
        // The album request is a chooser whose EXTRA_INTENT is the ACTION_PICK request.
        Intent album = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) album.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The album returns a content uri, and the app answers by starting the crop.
        host.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = host.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        // Plays the crop app's part by writing the bytes to the output uri the app asked for.
        Files.write(new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(), photo);
        host.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload runs after the crop result and reports success with a toast.
        waitFor(() -> str(R.string.edit_head_sucess).equals(ShadowToast.getTextOfLatestToast()));
        try (InputStream in = new URL(AppContext.getInstance().getLoginUser().getHead()).openStream()) {
            // The buffer is one byte longer than the photo, so a longer stored file would make
            // read return more than photo.length.
            byte[] held = new byte[photo.length + 1];
            assertEquals(photo.length, in.read(held));
            assertArrayEquals(photo, java.util.Arrays.copyOf(held, photo.length));
        }
    }

    @Test
    public void cameraAsksPermissionFirst() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loggedInOnMyPage();
        chooseHead(R.id.dialog_choose_head_tv_camera);
        Intent ask = shadowOf(main).getNextStartedActivity();
        // Choosing the camera first asks only for the CAMERA permission.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        answerPermission(ask, PackageManager.PERMISSION_DENIED);
        assertEquals(str(R.string.permissions_camera_error), ShadowToast.getTextOfLatestToast());
        // After a denial no camera screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        chooseHead(R.id.dialog_choose_head_tv_camera);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers MediaScanner as the media store before the grant, so the app can get a content
        // uri for its file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // The toast count is taken so the check below can show that granting adds no toast.
        int toasts = ShadowToast.shownToastCount();
        answerPermission(shadowOf(main).getNextStartedActivity(), PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** The host's media store: the system hands the camera a content uri for the app's file uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Every call returns the same content uri under EXTRA_STREAM, whatever the method.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host's permission screen answers as the user chose. */
    private void answerPermission(Intent ask, int result) {
        // Builds the reply the permission screen would give: the names asked for, and one result
        // per name.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        // Runs the app's handling of the result before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsKeepSwitchesAndLogOut() throws Exception {
        loggedInOnMyPage();
        click(main, R.id.fragment_manage_ll_setting);
        Intent page = shadowOf(main).getNextStartedActivity();
        // The settings page is SimpleBackActivity, built from the intent my page started.
        SimpleBackActivity settings = Robolectric.buildActivity(SimpleBackActivity.class, page).setup().get();
        RecyclerView rows = settings.findViewById(R.id.fragment_setting_rv);
        // The third row (index 2) is the shake switch. Clicking it turns it off, and its state
        // icon is then disabled.
        rows.getChildAt(2).performClick(); // shake to open: off
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rows.getChildAt(2).findViewById(R.id.item_setting_iv_state).isEnabled());

        // A second settings screen reads the saved switches: rows 0 and 1 on, row 2 off.
        RecyclerView again = Robolectric.buildActivity(SimpleBackActivity.class, page).setup().get().findViewById(R.id.fragment_setting_rv);
        for (int i = 0; i < 3; i++) {
            assertEquals(i != 2, again.getChildAt(i).findViewById(R.id.item_setting_iv_state).isEnabled());
        }
        // A new MainActivity copies the shake switch into the static needSensor.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(MainActivity.needSensor);

        // Logout must clear the login, close settings, and bring my page back to its logged-out
        // form.
        click(settings, R.id.fragment_setting_btn_loginout);
        assertFalse(AppContext.getInstance().isLogin());
        assertTrue(settings.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_manage_ll_login).getVisibility());

        // the former user's keys open nothing: a shake on the door tab, near one of their locks
        LockDevice.putInRange(service.get().lockData("MD00A1"));
        // The lock is in range and Bluetooth is on, so only the logout can explain a failed open.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The row from the first settings screen turns the shake switch back on.
        rows.getChildAt(2).performClick(); // shake to open: on
        click(main, R.id.main_tab_rb_door);
        OpenDoorTest.shake(main);
        // Nothing is stored locally and nothing is sent to the service, so the logged-out user's
        // keys open no door.
        assertNull(MyDBManager.keysDBDao.findAll(OpenDoorRecord.class));
        assertTrue(service.get().records().isEmpty());
    }

    @Test
    public void backTwiceLeaves() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the device has been up a while
        // The first back only warns. A second back right after it finishes MainActivity.
        main.onBackPressed();
        assertEquals(str(R.string.again_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ---- the steps a user takes ----

    private LoginActivity openLogin() throws InterruptedException {
        // A fresh MainActivity each time. openLogin sets main for the rest of the test.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_rb_manage);
        // Checks the user is logged out before the user area is tapped.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_manage_ll_login).getVisibility());
        click(main, R.id.fragment_manage_user);
        return next(main, LoginActivity.class);
    }

    private void logIn(LoginActivity login, String tel, String pwd) throws Exception {
        type(login, R.id.activity_login_et_phone, tel);
        type(login, R.id.activity_login_et_password, pwd);
        click(login, R.id.activity_login_btn_login);
        // Login finishes only after the service accepts the login.
        waitFor(login::isFinishing);
    }

    private void loggedInOnMyPage() throws Exception {
        logIn(openLogin(), TEL, PWD);
        waitFor(() -> "Tom".equals(text(main, R.id.fragment_manage_tv_name)));
        ServiceRule.settle(); // the door tab's key list and its renewal dialog come first
    }

    private void chooseHead(int option) throws InterruptedException {
        click(main, R.id.fragment_manage_iv_head);
        // The head dialog offers album or camera, and option picks which one is tapped.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendCode(RegisterAndForgetPassActivity reg, String tel) throws Exception {
        type(reg, R.id.activity_register_et_phone, tel);
        click(reg, R.id.activity_register_tv_send_sms);
        // A disabled send button shows the code was sent and the countdown is running.
        waitFor(() -> !reg.findViewById(R.id.activity_register_tv_send_sms).isEnabled());
    }

    private void submit(RegisterAndForgetPassActivity reg, String pwd, String code) throws Exception {
        type(reg, R.id.activity_register_et_pwd, pwd);
        type(reg, R.id.activity_register_et_confirm_pwd, pwd);
        type(reg, R.id.activity_register_et_captcha, code);
        click(reg, R.id.activity_register_btn_register);
        // The screen finishes only once the service accepts the form.
        waitFor(reg::isFinishing);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early if the last screen started anything but the expected activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** xUtils drops a click that comes within 300 ms (wall clock) of the one before, so the user waits a little. */
    private static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(310);
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        // Resolves strings through the application, so the expected texts match what the app
        // shows.
        return AppContext.getInstance().getString(id);
    }
}
