/*
 * Shows a full-screen, non-cancelable dialog as soon as it is built, then reports a door-opening
 * result in it. showResult reloads the shake-sensor preference into MainActivity.needSensor and
 * re-shows the dialog. It sets the success or failure images, shows a close button and starts a
 * three-second auto-dismiss. The close button and the timer share the handler's message 0, so
 * either one closes the dialog.
 */
package com.oblerix.sanrenxing.dialog;

import android.app.Activity;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.callback.ChooseHeadCallBack;
import com.oblerix.sanrenxing.handler.HandlerSafe;
import com.oblerix.sanrenxing.ui.MainActivity;
import com.oblerix.sanrenxing.utils.PrefUtil;

public class SurpriseDialog {

	public AlertDialog alertDialog;
	private View contentView;
	private ImageView iv_content;
	private ImageView iv_lock_state;
	private TextView tv_lock_name;
	private ImageView iv_close;
	private ChooseHeadCallBack mChooseHeadCallBack;
	/**
	 * Message 0 is the auto-dismiss timer posted by showResult.
	 */
	private HandlerSafe mHandlerSafe=new HandlerSafe() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(alertDialog!=null){
					alertDialog.dismiss();
				}
				break;
			}
		}
	};
	private LinearLayout ll_root;
	MainActivity mActivity;

	public SurpriseDialog(Activity context) {
		// The cast throws unless the activity passed in is a MainActivity.
		mActivity=(MainActivity)context;
		initView();
	}

	public void setCallBack(ChooseHeadCallBack myChooseHeadCallBack) {
		mChooseHeadCallBack = myChooseHeadCallBack;
	}

	private void initView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,
				R.style.Dialog_Fullscreen);

		contentView = View.inflate(mActivity, R.layout.dialog_surprised2, null);

		iv_content = (ImageView) contentView
				.findViewById(R.id.dialog_surprise_iv_content);

		ll_root = (LinearLayout) contentView
				.findViewById(R.id.dialog_surprise_ll_root);
		iv_close = (ImageView) contentView
				.findViewById(R.id.dialog_surprise_iv_close);

		builder.setView(contentView);
		alertDialog = builder.create();
		// Back and outside touches do nothing, so only the close button or the timer closes the
		// dialog.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	public void showResult(String msg, boolean isSuccess) {
		PrefUtil mPrefUtil = PrefUtil.getInstance(mActivity);
		// If the preference was never stored, the sensor is on.
		MainActivity.needSensor = mPrefUtil.get(
				mActivity.getString(R.string.sp_switch_shake), true);
		mPrefUtil.close();

		if (contentView != null) {
			if (alertDialog != null) {
				alertDialog.show();
			}
			if(isSuccess){
				ll_root.setBackgroundResource(R.mipmap.open_door_sucess);
				iv_content.setImageResource(R.mipmap.icon_open_door_sucess);
			}else{
				ll_root.setBackgroundResource(R.mipmap.open_door_fail);
				iv_content.setImageResource(R.mipmap.icon_open_door_fail);
			}
			if (iv_close != null) {
				iv_close.setVisibility(View.VISIBLE);
				iv_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Drops the pending timer so it does not fire after a manual close.
						mHandlerSafe.removeMessages(0);
						alertDialog.dismiss();
					}
				});
			}
			// Clears any earlier timer first, so a repeated result restarts the three-second
			// countdown instead of adding a second one.
			mHandlerSafe.removeMessages(0);
			mHandlerSafe.sendEmptyMessageDelayed(0, 3000);
		}
	}
}
