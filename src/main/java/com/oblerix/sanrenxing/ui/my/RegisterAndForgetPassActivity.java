/*
 * Runs both sign-up and password reset on one screen, picked by the boolean "IsRegister" extra,
 * which sets the title, the SMS type sent to the server and which endpoint the submit button
 * calls. Text watchers recheck all four fields after every edit and switch the submit button's
 * selected state and the background's alpha. Tapping the SMS link validates the phone, requests a
 * signed captcha and, on success, starts a 60-second countdown driven by the handler. Submitting
 * runs the full validation in prepareForRegister, which fills the mStr fields the request then
 * sends, and on success returns the phone and password to the caller before finishing.
 */
package com.oblerix.sanrenxing.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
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
import com.oblerix.sanrenxing.bean.CommonInfoBean;
import com.oblerix.sanrenxing.bean.SmsCodeInfoBean;
import com.oblerix.sanrenxing.bean.StatusBean;
import com.oblerix.sanrenxing.handler.HandlerSafe;
import com.oblerix.sanrenxing.http.callback.GenericsCallback;
import com.oblerix.sanrenxing.utils.CommonMethod;
import com.oblerix.sanrenxing.utils.JsonGenericsSerializator;
import com.oblerix.sanrenxing.utils.LogUtils;
import com.oblerix.sanrenxing.utils.TDvice;

import okhttp3.Call;

import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterAndForgetPassActivity extends BaseActivity {

	@ViewInject(R.id.activity_register_et_phone)
	private EditText mEtPhone;
	@ViewInject(R.id.activity_register_et_pwd)
	private EditText mEtPassword;
	@ViewInject(R.id.activity_register_et_confirm_pwd)
	private EditText mEtConfirmPassword;
	@ViewInject(R.id.activity_register_et_captcha)
	private EditText mEtCaptcha;

	@ViewInject(R.id.activity_register_cb_display_password)
	private CheckBox mCbPassowrd;
	@ViewInject(R.id.activity_register_cb_display_password_again)
	private CheckBox mCbConfirmPassowrd;

	@ViewInject(R.id.activity_register_tv_send_sms)
	private TextView mTvGetCaptcha;

	@ViewInject(R.id.title_lefttv)
	private TextView titleLefttv;
	@ViewInject(R.id.title_leftiv_user)
	private ImageView titleLeftivUser;
	@ViewInject(R.id.title_centertv)
	private TextView titleCentertv;
	@ViewInject(R.id.title_righttv)
	private TextView titleRighttv;
	@ViewInject(R.id.title_rightiv_community)
	private ImageView titleRightivCommunity;

	@ViewInject(R.id.rl_appbar)
	private RelativeLayout rlAppBar;

	@ViewInject(R.id.activity_register_btn_register)
	private Button mBtnRegister;

	@ViewInject(R.id.activity_register_ll_main)
	private LinearLayout mLlMain;

	/**
	 * Filled only by checkPhoneIsError and prepareForRegister, then read by the network calls and
	 * the result intent, so validation must run before any request that uses them.
	 */
	private String mStrPhone, mStrPassword, mStrConfirmPassword, mStrCaptcha;
	private boolean mIsRegister;

	/**
	 * Cache for setBacStyle so changeBac runs on the first evaluation and afterwards only when
	 * readiness flips.
	 */
	private boolean mIsFirst = true;
	private boolean mIsOpaque = true;

	/**
	 * Message codes for the handler; code 0 is the countdown tick.
	 */
	public static final int SEND_SMS_SUCCESSFUL = 200;
	public static final int SEND_SMS_FAIL = 201;
	/**
	 * Seconds left before the SMS link is enabled again; reset to 60 when the countdown ends or a
	 * send fails.
	 */
	int current = 60;
	/**
	 * All SMS results reach the UI through this handler, so link text, enabled state and countdown
	 * change in one place.
	 */
	private HandlerSafe mHandlerSafe = new HandlerSafe() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each tick shows the decremented value and schedules the next one, e.g. 60 shows
				// 59 after the first second. The tick that finds 0 restores the label, so the link
				// stays disabled about 61 seconds after a successful send.
				if (current > 0) {
					current--;
					mTvGetCaptcha.setText(current
							+ getString(R.string.send_sms_after));
					// Drops any pending tick before queuing the next, so only one countdown chain
					// runs at a time.
					removeMessages(0);
					sendEmptyMessageDelayed(0, 1000);
				} else {
					current = 60;
					mTvGetCaptcha.setText(getString(R.string.send_captcha));
					mTvGetCaptcha.setEnabled(true);
				}
				break;
			case SEND_SMS_SUCCESSFUL:
				// The link is disabled here but its text only changes at the first tick, one
				// second later.
				mTvGetCaptcha.setEnabled(false);
				AppContext.showToast(getString(R.string.send_sms_successful));
				this.sendEmptyMessageDelayed(0, 1000);
				break;
			case SEND_SMS_FAIL:
				current = 60;
				mTvGetCaptcha.setText(getString(R.string.send_captcha));
				mTvGetCaptcha.setEnabled(true);
				// msg.obj must be set on every SEND_SMS_FAIL message, since toString() is called
				// on it.
				AppContext.showToast(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		// Defaults to register mode when the flag is absent, but the intent must carry an extras
		// bundle, because getExtras() returns null otherwise and this line would throw.
		mIsRegister = getIntent().getExtras().getBoolean("IsRegister", true);

	}

	@Override
	public void initView() {
		// Only the left icon stays in the title bar; its click finishes the activity.
		titleLefttv.setVisibility(View.GONE);
		titleRightivCommunity.setVisibility(View.GONE);
		titleRighttv.setVisibility(View.GONE);
		if (mIsRegister) {
			titleCentertv.setText(R.string.register);
		} else {
			titleCentertv.setText(R.string.forget_pwd);
		}
	}

	@Override
	public void initData() {
		// Every field gets its own watcher, but each one rechecks all four fields, so the result
		// does not depend on which field changed.
		mEtPhone.addTextChangedListener(new TextChange());
		mEtPassword.addTextChangedListener(new TextChange());
		mEtConfirmPassword.addTextChangedListener(new TextChange());
		mEtCaptcha.addTextChangedListener(new TextChange());
	}

	class TextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Lengths here are taken untrimmed, while prepareForRegister trims before checking, so
			// the button can look ready while submit still rejects input padded with spaces.
			boolean mIsPhone = false;
			boolean mIsPassword = false;
			boolean mIsConfirmPassword = false;
			boolean mIsCaptcha = false;
			// Ready means an 11-character phone, passwords of 6 to 16 characters that match,
			// and a 6-character captcha.
			if (mEtPhone.getText().length() == 11) {
				mIsPhone = true;
			}
			if (mEtPassword.getText().length() >= 6
					&& mEtPassword.getText().length() <= 16) {
				mIsPassword = true;
			}
			if (mEtConfirmPassword.getText().length() >= 6
					&& mEtConfirmPassword.getText().length() <= 16
					&& mEtPassword
							.getText()
							.toString()
							.equals(
									mEtConfirmPassword.getText().toString())) {
				mIsConfirmPassword = true;
			}
			if (mEtCaptcha.getText().length() == 6) {
				mIsCaptcha = true;
			}
			// Readiness only affects appearance; submit is never blocked by it.
			if (mIsPhone && mIsPassword && mIsConfirmPassword && mIsCaptcha) {
				setBacStyle(true);
			} else {
				setBacStyle(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Event(value = { R.id.activity_register_cb_display_password,
			R.id.activity_register_cb_display_password_again }, type = CompoundButton.OnCheckedChangeListener.class)
	private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Swapping the input type between visible and masked password is what shows or hides the
		// typed text.
		switch (buttonView.getId()) {
		case R.id.activity_register_cb_display_password:
			if (isChecked) {
				// 输入状态为可见
				mEtPassword
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				mEtPassword
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		case R.id.activity_register_cb_display_password_again:
			if (isChecked) {
				// 输入状态为可见
				mEtConfirmPassword
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				mEtConfirmPassword
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		default:
			break;
		}
	}

	@Event({ R.id.activity_register_tv_send_sms, R.id.title_leftiv_user,
			R.id.activity_register_btn_register })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.activity_register_tv_send_sms:
			// Besides the check, this call stores the trimmed phone in mStrPhone, which getCaptcha
			// reads.
			if (checkPhoneIsError()) {
				AppContext.showToast(getString(R.string.phone_is_error));
			} else {
				getCaptcha();
			}
			break;
		case R.id.title_leftiv_user:
			finish();
			break;
		case R.id.activity_register_btn_register:
			// The button does not consult the watcher's readiness; prepareForRegister validates
			// again on its own.
			if (mIsRegister) {
				requestRegister();
			} else {
				requestResetPassword();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查手机号是否合法
	 */
	private boolean checkPhoneIsError() {
		// Returns true on error. An empty phone also takes focus, while a badly formatted one only
		// gets the field error.
		boolean mIsError = true;
		mStrPhone = mEtPhone.getText().toString().trim();
		if (TextUtils.isEmpty(mStrPhone)) {
			mEtPhone.setError(getString(R.string.userphone_cannot_null));
			mEtPhone.requestFocus();
		} else if (!CommonMethod.checkMyPhone(mStrPhone)) {
			mEtPhone.setError(getString(R.string.userphone_format_error));
		} else {
			mIsError = false;
		}
		return mIsError;
	}

	/**
	 * 获取验证码
	 */
	private void getCaptcha() {
		// Unix time in whole seconds, cast to int and sent as a string.
		String mStrTime = (int) (System.currentTimeMillis() / 1000) + "";
		String md5Key = CommonMethod.getSignStr(this);
		// The signature is the MD5 of appid, phone, timestamp and the key joined in that order, so
		// the same timestamp string must also be sent as the time parameter.
		String mStrSmsSign = MD5.md5(getString(R.string.appid) + mStrPhone
				+ mStrTime + md5Key);
		// SMS type "1" is sent for registration and "2" for password reset.
		BlzxApi.sendSms(mStrPhone, mIsRegister ? "1" : "2", mStrTime,
				mStrSmsSign, new GenericsCallback<SmsCodeInfoBean>(
						new JsonGenericsSerializator()) {

					@Override
					public void onError(Call call, Exception e, int id) {
						hideWaitDialog();
						LogUtils.log("sendSms onError:" + e.getMessage());
						// Network failure resets the link through the handler with the generic
						// network message.
						Message msg = new Message();
						msg.what = SEND_SMS_FAIL;
						msg.obj = getString(R.string.NetWorkException);
						mHandlerSafe.sendMessage(msg);
					}

					@Override
					public void onResponse(SmsCodeInfoBean response, int id) {
						hideWaitDialog();
						StatusBean mStatusBean = response.mStatusBean;
						LogUtils.log("mStatusBean.err_code:"
								+ mStatusBean.err_code);
						LogUtils.log("mStatusBean.err_msg:"
								+ mStatusBean.err_msg);
						// Only err_code "0" counts as success; any other value, including null, is
						// treated as a failure.
						if (!"0".equals(mStatusBean.err_code)) {
							Message msg = new Message();
							msg.what = SEND_SMS_FAIL;
							// Falls back to the generic failure text when the server gives no
							// message.
							msg.obj = TextUtils.isEmpty(mStatusBean.err_msg) ? getString(R.string.send_sms_fail) : mStatusBean.err_msg;
							mHandlerSafe.sendMessage(msg);
						} else {
							mHandlerSafe.sendEmptyMessage(SEND_SMS_SUCCESSFUL);
						}
					}
				});
	}

	/**
	 * 准备注册或重置密码
	 */
	private boolean prepareForRegister() {
		// Returns true when the request must not go ahead. Checks run in a fixed order (network,
		// phone, password, confirmation, match, captcha), the first failure stops the chain, and
		// each stage stores its trimmed value in the matching mStr field.
		boolean mIsCancell = true;
		if (!TDvice.hasInternet()) {
			AppContext.showToastShort(R.string.NetWorkException);
		} else {
			mStrPhone = mEtPhone.getText().toString().trim();
			if (TextUtils.isEmpty(mStrPhone)) {
				mEtPhone.setError(getString(R.string.userphone_cannot_null));
				mEtPhone.requestFocus();
			} else if (!CommonMethod.checkMyPhone(mStrPhone)) {
				mEtPhone.setError(getString(R.string.userphone_format_error));
			} else {
				mStrPassword = mEtPassword.getText().toString().trim();
				if (TextUtils.isEmpty(mStrPassword)) {
					mEtPassword
							.setError(getString(R.string.password_cannot_null));
					mEtPassword.requestFocus();
				} else if (mStrPassword.length() < 6
						|| mStrPassword.length() > 16) {
					mEtPassword.setError(getString(R.string.password_error));
					mEtPassword.requestFocus();
				} else {
					mStrConfirmPassword = mEtConfirmPassword.getText()
							.toString().trim();
					if (TextUtils.isEmpty(mStrConfirmPassword)) {
						mEtConfirmPassword
								.setError(getString(R.string.password_cannot_null));
						mEtConfirmPassword.requestFocus();
					} else if (mStrConfirmPassword.length() < 6
							|| mStrConfirmPassword.length() > 16) {
						mEtConfirmPassword
								.setError(getString(R.string.password_error));
						mEtConfirmPassword.requestFocus();
					} else if (!mStrConfirmPassword
							.equals(mStrPassword)) {
						// A mismatch is reported as a toast instead of a field error, so focus
						// stays where it was.
						AppContext.showToast(getString(R.string.pass_not_equal));
					} else {
						mStrCaptcha = mEtCaptcha.getText().toString().trim();
						// Only emptiness is checked here, not the six-character length the watcher
						// expects.
						if (TextUtils.isEmpty(mStrCaptcha)) {
							mEtCaptcha
									.setError(getString(R.string.captcha_cannot_null));
							mEtCaptcha.requestFocus();
						} else {
							mIsCancell = false;
						}
					}
				}
			}
		}
		return mIsCancell;
	}

	/**
	 * 注册操作
	 */
	private void requestRegister() {
		// A passed validation leaves mStrPhone, mStrPassword and mStrCaptcha set for the request
		// and for the result extras.
		if (!prepareForRegister()) {
			showWaitDialog(R.string.progress_register);
			BlzxApi.register(mStrPhone, mStrPassword, mStrCaptcha,
					new GenericsCallback<CommonInfoBean>(
							new JsonGenericsSerializator()) {

						@Override
						public void onError(Call call, Exception e, int id) {
							hideWaitDialog();
							AppContext
									.showToast(getString(R.string.NetWorkException));
						}

						@Override
						public void onResponse(CommonInfoBean response, int id) {
							hideWaitDialog();
							StatusBean mStatusBean = response.mStatusBean;
							LogUtils.log("mStatusBean.err_code:"
									+ mStatusBean.err_code);
							LogUtils.log("mStatusBean.err_msg:"
									+ mStatusBean.err_msg);
							// The server message is shown when present, otherwise a
							// register-specific failure text; the activity stays open either way.
							if (!"0".equals(mStatusBean.err_code)) {
								if (TextUtils.isEmpty(mStatusBean.err_msg)) {
									AppContext
											.showToast(getString(R.string.register_fail));
								} else {
									AppContext.showToast(mStatusBean.err_msg);
								}
							} else {
								AppContext
										.showToast(R.string.register_successful_msg);
								// On success the caller gets the phone and password under
								// "userphone" and "password" with result code 0.
								Intent intent = new Intent();
								intent.putExtra("userphone", mStrPhone);
								intent.putExtra("password", mStrPassword);
								setResult(0, intent);
								finish();
							}
						}
					});
		}
	}

	/**
	 * 重置密码
	 */
	private void requestResetPassword() {
		// Same flow as registration, with its own wait text, failure text and endpoint.
		if (!prepareForRegister()) {
			showWaitDialog(R.string.please_wait);
			BlzxApi.resetPassword(mStrPhone, mStrPassword, mStrCaptcha,
					new GenericsCallback<CommonInfoBean>(
							new JsonGenericsSerializator()) {

						@Override
						public void onError(Call call, Exception e, int id) {
							hideWaitDialog();
							AppContext
									.showToast(getString(R.string.NetWorkException));
						}

						@Override
						public void onResponse(CommonInfoBean response, int id) {
							hideWaitDialog();
							StatusBean mStatusBean = response.mStatusBean;
							LogUtils.log("mStatusBean.err_code:"
									+ mStatusBean.err_code);
							LogUtils.log("mStatusBean.err_msg:"
									+ mStatusBean.err_msg);
							if (!"0".equals(mStatusBean.err_code)) {
								if (TextUtils.isEmpty(mStatusBean.err_msg)) {
									AppContext
											.showToast(getString(R.string.reset_password_fail));
								} else {
									AppContext.showToast(mStatusBean.err_msg);
								}
							} else {
								AppContext
										.showToast(R.string.reset_pwd_successful);
								Intent intent = new Intent();
								intent.putExtra("userphone", mStrPhone);
								intent.putExtra("password", mStrPassword);
								setResult(0, intent);
								finish();
							}
						}
					});
		}
	}

	private void changeBac(boolean myIsOpaque) {
		if (myIsOpaque) {
			// Full alpha with the button selected marks the ready state; 128 makes the background
			// half transparent and clears the selection.
			mLlMain.getBackground().setAlpha(255);
			mBtnRegister.setSelected(true);
		} else {
			mLlMain.getBackground().setAlpha(128);
			mBtnRegister.setSelected(false);
		}
	}

	private void setBacStyle(boolean myIsOpaque) {
		// The first call always paints. Later calls paint only on a change, e.g. going from not
		// ready to ready calls changeBac once, and further edits that keep the form ready do
		// nothing.
		if (mIsFirst) {
			mIsFirst = false;
			mIsOpaque = myIsOpaque;
			changeBac(mIsOpaque);
		} else {
			if (myIsOpaque != mIsOpaque) {
				mIsOpaque = myIsOpaque;
				changeBac(mIsOpaque);
			}
		}
	}

}
