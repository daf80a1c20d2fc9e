/*
 * Shows an app-update prompt built from a JSON object with the fields update, ver, update_tip,
 * next_time and url. The public constructor first builds the views through the private style
 * constructor, and then initData fills the texts from the JSON and stores the time of the next
 * update check in preferences. An update value of "1" offers a postpone button; "2" makes that
 * button exit all activities and stops a touch from closing the dialog. Confirm opens the url in a
 * web activity, and after each click the optional listener receives the clicked view id.
 */
package com.oblerix.sanrenxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.callback.MyBaseCallBack;
import com.oblerix.sanrenxing.utils.MyActivityManager;
import com.oblerix.sanrenxing.utils.PrefUtil;
import com.oblerix.sanrenxing.utils.UIHelper;

import org.json.JSONObject;

public class CheckUpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional observer, told the clicked view id after the dialog has handled the click itself.
     */
    private OnQuickOptionformClick mListener;
    private Context mContext;
    private MyBaseCallBack mMyBaseCallBack;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    private TextView mTvVersion;
    private TextView mTvDetail;
    private JSONObject mJsonContent;
    private boolean mIsException;
    /**
     * Raw "update" value, read by the touch listener and by onClick; it stays null if the JSON has
     * no such key.
     */
    private String mStrUpdate;
    private String mStrUrl;

    public void setCallBack(MyBaseCallBack myBaseCallBack) {
        mMyBaseCallBack = myBaseCallBack;
    }

    private CheckUpdateDialog(Context context, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Builds the views and wires the clicks before initData needs them; requestWindowFeature must
     * run before setContentView, which is why it precedes it.
     */
    private CheckUpdateDialog(Context context, int defStyle) {
        super(context, defStyle);
        View contentView = View.inflate(context, R.layout.dialog_update, null);
        mTvVersion = (TextView) contentView.findViewById(R.id.dialog_updat_tv_update_version);
        mTvDetail = (TextView) contentView.findViewById(R.id.dialog_updat_tv_update_details);
        mBtnCancel = (Button) contentView.findViewById(R.id.dialog_update_btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm = (Button) contentView.findViewById(R.id.dialog_updat_btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch on the content view outside the buttons dismisses the dialog, except for a
        // forced update ("2"); returning true consumes the event.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!"2".equals(mStrUpdate)) {
                    dismiss();
                }
                return true;
            }
        });
        super.setContentView(contentView);
    }

    /**
     * Order matters: mContext and mJsonContent must be set before initData, which reads both and
     * writes into the views already inflated by this(...).
     */
    public CheckUpdateDialog(Context context, JSONObject mJson) {
        this(context, R.style.DialogStyleCenter);
        mContext = context;
        mJsonContent = mJson;
        initData();
    }

    /**
     * Centres the window and stretches it to the full display width, overriding the width given by
     * the style.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.CENTER);
        WindowManager m = this.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams p = this.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = d.getWidth(); //宽度设置为屏幕宽度
        this.getWindow().setAttributes(p);     //设置生效
    }

    /**
     * All four of ver, update_tip, next_time and url are read before any view is touched, so a
     * missing key or a next_time that is not a number ends the method in the catch block, with no
     * text set and no preference written. For example, next_time "3600" stores the current time
     * plus 3,600,000 ms. An update value of "0" returns before anything is read or stored.
     */
    private void initData() {
        try {
            mStrUpdate = mJsonContent.getString("update");
            //如果是0则不用更新，跳过。
            if ("0".equals(mStrUpdate)) {
                return;
            } else {
                String ver = mJsonContent.getString("ver");
                String update_tip = mJsonContent.getString("update_tip");
                String next_time = mJsonContent.getString("next_time");
                mStrUrl = mJsonContent.getString("url");
                //1需要更新、2必须更新
                if ("1".equals(mStrUpdate)) {
                    mBtnCancel.setText("稍后再说");
                } else if ("2".equals(mStrUpdate)) {
                    mBtnCancel.setText("退出");
                }
                mTvVersion.setText("发现新版本" + ver);
                mTvDetail.setText(update_tip);
                PrefUtil mPrefUtil = PrefUtil.getInstance(mContext);
                mPrefUtil.set(AppContext.getInstance().getString(R.string.sp_next_checkupdate_time),
                        System.currentTimeMillis() + Long.parseLong(next_time) * 1000);
                mPrefUtil.close();
            }
        } catch (Exception e) {
        }
    }

    public void setOnQuickOptionformClickListener(OnQuickOptionformClick lis) {
        this.mListener = lis;
    }

    /**
     * The trailing dismiss also closes the dialog when mStrUpdate is neither "1" nor "2", for
     * example null after a failed parse.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_update_btn_cancel:
                //取消
                if ("1".equals(mStrUpdate)) {
                    dismiss();
                } else if ("2".equals(mStrUpdate)) {
                    // For a forced update, cancelling closes every tracked activity instead of
                    // letting the user continue.
                    MyActivityManager.getMyActivityManager().exitAllActivity();
                }
                dismiss();
                break;
            case R.id.dialog_updat_btn_confirm:
                //更新
                Bundle mBundleManage = new Bundle();
                // mStrUrl is null here if initData stopped before reading "url".
                mBundleManage.putString("url", mStrUrl);
                UIHelper.showWebActivity(mContext, mBundleManage);
                dismiss();
                break;
        }

        // Runs after the dialog has handled the click, so the listener sees the dialog already
        // dismissed.
        if (mListener != null) {
            mListener.onQuickOptionClick(id);
        }
    }

    public interface OnQuickOptionformClick {
        public void onQuickOptionClick(int id);
    }
}
