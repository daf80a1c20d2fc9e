/*
 * Runs a QR code scan screen and returns what it decodes to the screen that started it. The
 * ZXingView's camera and spotting run only while the activity is started: onStart opens them and
 * onStop releases them. A decoded string is put in a result intent under FLAG_RESULT, with
 * RESULT_STATE_SUCCESS under FLAG_CODE, and the activity finishes. If the camera cannot open, a
 * toast is shown and the activity finishes without a result. The back icon in the title bar also
 * just finishes.
 */
package com.oblerix.sanrenxing.ui.scan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.base.BaseActivity;
import com.oblerix.sanrenxing.utils.LogUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 扫描二维码
 */
@ContentView(R.layout.activity_scan)
public class ScanActivity extends BaseActivity {

    /**
     * Extra keys for the returned intent: FLAG_RESULT holds the decoded text and FLAG_CODE holds
     * one of the RESULT_STATE_ strings.
     */
    public static String FLAG_RESULT = "result";
    public static String FLAG_CODE = "code";
    /**
     * A successful scan passes this result code to setResult instead of RESULT_OK, so the caller
     * must compare the result code against this value.
     */
    public static int RESULT_CODE = 10086;
    public static String RESULT_STATE_SUCCESS = "1";
    public static String RESULT_STATE_ERROR = "0";
    public static String RESULT_STATE_CANCLE = "2";

    @ViewInject(R.id.rl_appbar)
    public RelativeLayout rlAppBar;
    @ViewInject(R.id.title_leftiv_user)
    public ImageView titleLeftivUser;
    @ViewInject(R.id.title_lefttv)
    public TextView titleLefttv;
    @ViewInject(R.id.title_centertv)
    public TextView titleCentertv;//中间标题
    @ViewInject(R.id.title_rightiv_community)
    public ImageView titleRightivCommunity;//右边按钮
    @ViewInject(R.id.title_righttv)
    public TextView titleRighttv;//显示右边文字按钮
    @ViewInject(R.id.activity_scan_zxingview)
    private ZXingView mZXingView;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen returns to the foreground: the frame is shown, the camera with
        // id 0 is opened, and then spotting starts decoding frames.
        mZXingView.showScanRect();
        mZXingView.startCamera(0);
        mZXingView.startSpot();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    public void initView() {
        titleLefttv.setVisibility(View.GONE);
        titleLefttv.setVisibility(View.GONE);
        titleRighttv.setVisibility(View.GONE);

        titleCentertv.setText(R.string.scan);
        // The delegate is the only way out with data: a decoded string ends the screen with a
        // result, and a camera failure ends it with only a toast.
        mZXingView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                LogUtils.log("onScanQRCodeSuccess=" + result);
                Intent intent = new Intent();
                intent.putExtra(FLAG_RESULT, result);
                intent.putExtra(FLAG_CODE, RESULT_STATE_SUCCESS);
                ScanActivity.this.setResult(RESULT_CODE, intent);
                ScanActivity.this.finish();
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                AppContext.getInstance().showToast(R.string.permissions_camera_error);
                // No setResult is called before finishing, so the caller gets Android's default
                // canceled result with no data intent.
                ScanActivity.this.finish();
            }
        });
    }

    @Event(value = {R.id.title_leftiv_user}, type = View.OnClickListener.class)
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.title_leftiv_user:
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes onStart in reverse order: spotting stops, then the camera is released, then the
        // frame is hidden, so each visible period opens and frees the camera once.
        mZXingView.stopSpot();
        mZXingView.stopCamera();
        mZXingView.hiddenScanRect();
    }
}
