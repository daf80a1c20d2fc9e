/*
 * Gives every screen one lazily built, reusable wait dialog plus the create and destroy
 * bookkeeping. The three hooks are empty, so a subclass overrides only the ones it needs.
 */
package com.oblerix.sanrenxing.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.dialog.DialogControl;
import com.oblerix.sanrenxing.interf.BaseViewInterface;
import com.oblerix.sanrenxing.utils.MyActivityManager;

import org.xutils.x;

/**
 * Every screen: the layout and views are injected by xUtils, then init, initView and initData run
 * in that order. The screen is known to MyActivityManager while it lives.
 */
public abstract class BaseActivity extends FragmentActivity implements BaseViewInterface, DialogControl {

	private ProgressDialog mWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager.getMyActivityManager().pushActivity(this);
		// Injection runs before the hooks, so fields are already bound when init runs.
		x.view().inject(this);
		init(savedInstanceState);
		initView();
		initData();
	}

	protected void init(Bundle savedInstanceState) {
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before destruction so it is not left showing on a finished
		// window.
		hideWaitDialog();
		MyActivityManager.getMyActivityManager().popActivity(this);
		super.onDestroy();
	}

	@Override
	public ProgressDialog showWaitDialog() {
		return showWaitDialog(R.string.please_wait);
	}

	@Override
	public ProgressDialog showWaitDialog(int resid) {
		return showWaitDialog(getString(resid));
	}

	@Override
	public ProgressDialog showWaitDialog(String text) {
		if (mWaitDialog == null) {
			// The dialog is built once and reused; later calls only change its message.
			mWaitDialog = new ProgressDialog(this);
			mWaitDialog.setCanceledOnTouchOutside(false);
		}
		mWaitDialog.setMessage(text);
		// A finishing activity gets the message set but the dialog is not shown, and it is still
		// returned.
		if (!isFinishing()) {
			mWaitDialog.show();
		}
		return mWaitDialog;
	}

	@Override
	public void hideWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}
}
