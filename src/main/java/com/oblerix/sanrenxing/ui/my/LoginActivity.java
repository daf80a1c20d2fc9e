/*
 * Signs a user in with phone number and password, can remember the credentials, and announces the
 * new user to the rest of the app. TextChange and initData keep the login button's selected state
 * and the form background's alpha in line with whether the fields have plausible lengths. They do
 * this through setBacStyle, which changes the look only on a real switch. A login tap runs the
 * local checks in prepareForLogin, then BlzxApi.login. On success the credentials may be stored,
 * the login info goes to AppContext, and a USER_CHANGE broadcast is sent before the screen closes.
 * The register and forgot-password screens are started for a result that refills the fields.
 */
package com.oblerix.sanrenxing.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.api.remote.BlzxApi;
import com.oblerix.sanrenxing.base.BaseActivity;
import com.oblerix.sanrenxing.bean.LoginInfoBean;
import com.oblerix.sanrenxing.bean.StatusBean;
import com.oblerix.sanrenxing.http.callback.GenericsCallback;
import com.oblerix.sanrenxing.utils.CommonMethod;
import com.oblerix.sanrenxing.utils.JsonGenericsSerializator;
import com.oblerix.sanrenxing.utils.LogUtils;
import com.oblerix.sanrenxing.utils.PrefUtil;
import com.oblerix.sanrenxing.utils.TDvice;
import com.oblerix.sanrenxing.utils.UIHelper;

import okhttp3.Call;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.title_leftiv_user)
    private ImageView titleLeftivUser;

    @ViewInject(R.id.title_lefttv)
    private TextView titleLefttv;

    @ViewInject(R.id.title_centertv)
    private TextView titleCentertv;

    @ViewInject(R.id.title_righttv)
    private TextView titleRighttv;

    @ViewInject(R.id.title_rightiv_community)
    private ImageView titleRightivCommunity;

    @ViewInject(R.id.activity_login_et_phone)
    private EditText mEtPhone;

    @ViewInject(R.id.activity_login_et_password)
    private EditText mEtPassword;

    @ViewInject(R.id.activity_login_btn_login)
    private Button mBtnLogin;

    @ViewInject(R.id.activity_login_tv_regirst)
    private TextView mTvRegister;

    @ViewInject(R.id.activity_login_tv_forget_pass)
    private TextView mTvForgetPass;

    @ViewInject(R.id.activity_login_cb)
    private CheckBox mCbRememberPass;

    @ViewInject(R.id.rl_appbar)
    private RelativeLayout rlAppBar;

    @ViewInject(R.id.activity_login_ll_main)
    private LinearLayout mLlMain;

    /**
     * Request codes: REMEMBER for the forgot-password flow and REGISTER for sign-up.
     * onActivityResult tells the two apart by them.
     */
    public static final int REMEMBER = 600;
    public static final int REGISTER = 601;

    private String mStrPhone;
    private String mStrPassword;

    /**
     * mIsFirst makes the first setBacStyle call always apply; mIsOpaque holds the state last
     * applied.
     */
    private boolean mIsFirst = true;
    private boolean mIsOpaque = true;
    /**
     * The success callback checks this to decide whether the credentials are saved. Unchecking the
     * box also clears what was saved.
     */
    private boolean mIsRememberPass = true;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        titleLefttv.setVisibility(View.GONE);
        titleRightivCommunity.setVisibility(View.GONE);
        titleRighttv.setVisibility(View.GONE);
        titleCentertv.setText(R.string.login);
    }

    @Override
    public void initData() {
        // 判断手机,密码是否为空
        if (TextUtils.isEmpty(mStrPhone = mEtPhone.getText().toString().trim()) && TextUtils.isEmpty(mStrPassword = mEtPassword.getText().toString().trim())) {
            // With && the password is read only when the phone field is empty; both fields are
            // overwritten from preferences below anyway. This first call uses up mIsFirst, so the
            // background is set at least once.
            setBacStyle(true);
        } else {
            setBacStyle(false);
        }
        // 添加TextChange监听
        mEtPhone.addTextChangedListener(new TextChange());
        mEtPassword.addTextChangedListener(new TextChange());

        // The watchers are already in place, so the setText calls below fire them too.
        PrefUtil mPrefUtil = PrefUtil.getInstance(this);
        mStrPhone = mPrefUtil.getString("phone", "");
        // The password is read through getSecret, matching setSecret on a successful login.
        mStrPassword = mPrefUtil.getSecret("password", "");
        mEtPhone.setText(mStrPhone);
        mEtPassword.setText(mStrPassword);

        // Same rule as TextChange: a phone of length 11 and a password of 6 to 16 characters. An
        // empty store gives lengths of 0 and makes the form look disabled.
        if (mStrPhone.length() == 11 && mStrPassword.length() >= 6 && mStrPassword.length() <= 16) {
            setBacStyle(true);
        } else {
            setBacStyle(false);
        }


    }

    @Event(type = View.OnClickListener.class, value = {R.id.title_leftiv_user, R.id.activity_login_btn_login, R.id.activity_login_tv_regirst, R.id.activity_login_tv_forget_pass})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_leftiv_user:
                finish();
                break;
            case R.id.activity_login_btn_login:
                normalLogin();
                break;
            case R.id.activity_login_tv_regirst:
                // Both flows go through showRegisterActivityForResult and are told apart by the
                // request code and the boolean.
                UIHelper.showRegisterActivityForResult(this, REGISTER,true);
                break;
            case R.id.activity_login_tv_forget_pass:
                UIHelper.showRegisterActivityForResult(this, REMEMBER,false);
                break;
            default:
                break;

        }
    }

    @Event(value = R.id.activity_login_cb, type = CompoundButton.OnCheckedChangeListener.class)
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.activity_login_cb:
                // Checking only sets the flag; the credentials are written on the next successful
                // login.
                if (isChecked) {
                    mIsRememberPass = true;
                } else {
                    mIsRememberPass = false;
                    // Unchecking wipes the stored phone and password at once, not only at the next
                    // login.
                    PrefUtil mPrefUtil = PrefUtil.getInstance(this);
                    mPrefUtil.set("phone", "");
                    mPrefUtil.set("password", "");
                    mPrefUtil.close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 本地检查密码和手机号是否合格
     *
     * @return true 不合格   false 合格
     */
    private boolean prepareForLogin() {

        // Checks run in order and stop at the first failure: network, empty phone, phone format,
        // empty password, then length. For example, a 5-character password fails the last check
        // with password_error. Passing checks leave the trimmed values in mStrPhone and
        // mStrPassword for normalLogin.
        if (!TDvice.hasInternet()) {
            AppContext.showToastShort(R.string.NetWorkException);
            return true;
        }

        // 判断手机是否为空
        mStrPhone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mStrPhone)) {
            mEtPhone.setError(getString(R.string.userphone_cannot_null));
            mEtPhone.requestFocus();
            return true;
        }
        if (!CommonMethod.checkMyPhone(mStrPhone)) {
            mEtPhone.setError(getString(R.string.userphone_format_error));
            return true;
        }

        // 密码是否为空
        mStrPassword = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(mStrPassword)) {
            mEtPassword.setError(getString(R.string.password_cannot_null));
            mEtPassword.requestFocus();
            return true;
        }

        // Length is counted after trim, so surrounding spaces do not count towards the 6 to 16
        // range.
        if (mStrPassword.length() < 6 || mStrPassword.length() > 16) {
            mEtPassword.setError(getString(R.string.password_error));
            mEtPassword.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * 普通的用户名、密码和手机号登陆
     */
    private void normalLogin() {

        if (prepareForLogin()) {
            return;
        }

        // The wait dialog is hidden first thing in both the error and the response callback.
        showWaitDialog(R.string.progress_login);

        BlzxApi.login(mStrPhone, mStrPassword, "", new GenericsCallback<LoginInfoBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideWaitDialog();
                LogUtils.log("onError:" + e.getMessage());
                AppContext.showToastShort(R.string.NetWorkException);
            }

            @Override
            public void onResponse(LoginInfoBean response, int id) {
                hideWaitDialog();
                StatusBean mStatusBean = response.mStatusBean;
                LogUtils.log("mStatusBean.err_code:" + mStatusBean.err_code);
                LogUtils.log("mStatusBean.err_msg:" + mStatusBean.err_msg);
                // The server reports success with err_code "0". Any other code shows err_msg, or
                // the generic login_fail text when err_msg is empty.
                if (!"0".equals(mStatusBean.err_code)) {
                            if (TextUtils.isEmpty(mStatusBean.err_msg)) {
                                AppContext.showToast(R.string.login_fail);
                            } else {
                                AppContext.showToastShort(mStatusBean.err_msg);
                            }
                        return;
                } else {
                    if (mIsRememberPass) {
                        PrefUtil mPrefUtil = PrefUtil.getInstance(LoginActivity.this);
                        mPrefUtil.set("phone", mStrPhone);
                        // The phone is stored plainly with set and the password through setSecret,
                        // which initData reads back with getSecret.
                        mPrefUtil.setSecret("password", mStrPassword);
                        mPrefUtil.close();
                    }
                    // 登录成功
                    AppContext.showToastShort(R.string.login_sucess);
                    // Login info is handed to AppContext before the broadcast goes out, so
                    // receivers such as the record list reload after it is saved.
                    AppContext.getInstance().saveLoginInfo(response);
                    handleLoginSuccess(response);
                }
            }
        });

    }

    private void handleLoginSuccess(LoginInfoBean mLoginInfoBean) {
        LogUtils.log("handleLoginSuccess");
        // 发送用户变更广播
        Intent intent = new Intent("com.oblerix.action.USER_CHANGE");
        // RecordFragment's receiver listens for this action and reloads its keys and records.
        sendBroadcast(intent);

        finish();
    }

    /**
     * 改变背景和登录按钮状态
     */
    private void changeBac(boolean myIsOpaque) {
        if (myIsOpaque) {
            // 255 is fully opaque and 128 is about half; the button's selected state switches
            // together with the alpha.
            mLlMain.getBackground().setAlpha(255);
            mBtnLogin.setSelected(true);
        } else {
            mLlMain.getBackground().setAlpha(128);
            mBtnLogin.setSelected(false);
        }
    }

    /**
     * 设置背景透明度
     */
    private void setBacStyle(boolean myIsOpaque) {
        // 第一次设置背景
        if (mIsFirst) {
            mIsFirst = false;
            mIsOpaque = myIsOpaque;
            changeBac(mIsOpaque);
        } else {
            // 比较是否需要改变 改变透明度
            if (myIsOpaque != mIsOpaque) {
                // Reached only on a real change, so typing that keeps the same state does not
                // touch the background.
                mIsOpaque = myIsOpaque;
                changeBac(mIsOpaque);
            }
        }
    }

    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 判断手机号是否合格
            boolean mIsPhone = false;
            boolean mIsPassword = false;
            // Only lengths are checked here; the phone format is checked by prepareForLogin when
            // login is tapped. For example, 11 characters of phone and an 8-character password
            // mark the form ready.
            if (mEtPhone.getText().length() == 11) {
                mIsPhone = true;
            }

            if (mEtPassword.getText().length() >= 6 && mEtPassword.getText().length() <= 16) {
                mIsPassword = true;
            }

            if (mIsPhone && mIsPassword) {
                setBacStyle(true);
            } else {
                setBacStyle(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the started screen returns no data, the fields are left as they are.
        if (data != null) {
            String userphone = data.getStringExtra("userphone");
            String password = data.getStringExtra("password");
            if (requestCode == REGISTER) {
                mEtPhone.setText(userphone);
                mEtPassword.setText(password);
                // After sign-up the returned credentials are filled in and login starts at once,
                // as onClick routes the login button's id to normalLogin. After a reset the fields
                // are only filled.
                onClick(mBtnLogin);
            } else if (requestCode == REMEMBER) {
                mEtPhone.setText(userphone);
                mEtPassword.setText(password);
            }

        }

    }
}
