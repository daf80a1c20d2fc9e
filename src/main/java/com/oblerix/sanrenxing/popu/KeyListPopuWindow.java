/*
 * Shows a two-option popup beside an arrow image, below it when there is room and above it
 * otherwise. The constructor does all the work: it inflates the layout, makes the host window half
 * transparent, rotates the arrow, shows the popup and binds the option clicks. Tapping an option
 * dismisses the popup and reports 0 or 1 to the callback, and every dismissal restores the window
 * and turns the arrow back. The context must be an Activity, and setCallBack must be called before
 * an option is tapped.
 */
package com.oblerix.sanrenxing.popu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.callback.CommonCallBack;
import com.oblerix.sanrenxing.utils.LogUtils;

public class KeyListPopuWindow {
	public PopupWindow mPopupWindow;
	private LayoutInflater inflater;
	private View mView;
	private Context mContext;
	private ImageView mIvSanJIiao = null;
	private LinearLayout mLlShareKey;
	private LinearLayout mLlReName;
	private CommonCallBack mCommonCallBack;

	public KeyListPopuWindow(Context context, ImageView mIvSanJIiao) {
		mContext = context;
		this.mIvSanJIiao = mIvSanJIiao;
		// Runs first because setData measures mView and onClick binds the two option rows found
		// here.
		initWinDow();
		setData();
		onClick();
	}

	public void setCallBack(CommonCallBack myCommonCallBack) {
		this.mCommonCallBack = myCommonCallBack;
	}

	private void initWinDow() {
		inflater = LayoutInflater.from(mContext);
		mView = inflater.inflate(R.layout.popup_key_show, null);
		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mLlShareKey = (LinearLayout) mView
				.findViewById(R.id.pop_key_show_ll_share_key);
		mLlReName = (LinearLayout) mView.findViewById(R.id.pop_key_show_ll_rename);
	}

	private void setData() {
		ColorDrawable cd = new ColorDrawable(mContext.getResources().getColor(
				R.color.transparent));
		// Sets the activity window's alpha to half while the popup is up; both dismiss listeners
		// set it back to 1.
		setBackgroundAlpha(0.5f);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with unspecified specs gives the content's natural height before the popup is
		// shown, which both the placement test and showAsViewUp rely on.
		mView.measure(w, h);
		LogUtils.logs(this, "view.getHeight:" + mView.getMeasuredHeight()
				+ "getDownHeight()" + getDownHeight(mIvSanJIiao));
		// 下方空间足够时向下弹出，否则在控件上方弹出
		if (getDownHeight(mIvSanJIiao) > mView.getMeasuredHeight() + 120) {
			// Example: 1500 px below the arrow's top and a 300 px menu give 1500 > 420, so the
			// popup drops down and the arrow turns 0 to 90 degrees; with only 400 px it opens
			// above and the arrow turns 0 to -90.
			showRightAnima(mIvSanJIiao, 0, 90);
			// Set before showing, so a dismissal by an outside tap or by an option both undo the
			// alpha and the rotation.
			mPopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					setBackgroundAlpha(1f);
					showLeftAnima(mIvSanJIiao, 90, 0);
				}
			});
			mPopupWindow.showAsDropDown(mIvSanJIiao);
		} else {
			LogUtils.logs(this, "left--start");
			showLeftAnima(mIvSanJIiao, 0, -90);

			mPopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					setBackgroundAlpha(1f);
					showRightAnima(mIvSanJIiao, -90, 0);
				}
			});
			showAsViewUp(mIvSanJIiao, mPopupWindow);

		}
	}

	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	/**
	 * Has the same body as showRightAnima; the turn direction comes only from the from and to
	 * angles, and fillAfter holds the arrow at its end angle after the 300 ms turn.
	 */
	private void showLeftAnima(View view, float x, float y) {
		Animation rotateAnimation = new RotateAnimation(x, y,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setFillAfter(true);
		view.startAnimation(rotateAnimation);
	}

	private void showRightAnima(View view, float x, float y) {
		Animation rotateAnimation = new RotateAnimation(x, y,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setFillAfter(true);
		view.startAnimation(rotateAnimation);
	}

	// 计算指定控件距离屏幕底部的距离
	public int getDownHeight(View v) {
		int location[] = new int[2];
		v.getLocationOnScreen(location);

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();

		LogUtils.logs(this, "height:" + height + " location:" + location[1]);
		LogUtils.logs(this, "" + (height - location[1]));
		// Screen height minus the view's top on screen, so the view's own height is included; for
		// example, a 1920 px display and a top at 400 give 1520.
		return height - location[1];
	}

	public void showAsViewUp(View v, PopupWindow pop) {
		int location[] = new int[2];
		v.getLocationOnScreen(location);

		LogUtils.logs(this, "location:" + location[1] + " pop.getHeight():"
				+ pop.getHeight() + "  ContentView.getHeight():"
				+ pop.getContentView().getMeasuredHeight());

		// Uses the content's measured height because the popup's own height is WRAP_CONTENT; for
		// example, a view top at 1600 and 300 px of content put the popup at y 1300, with its
		// bottom on the view's top.
		pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]
				- pop.getContentView().getMeasuredHeight());

	}

	private void onClick() {
		mLlShareKey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first restores alpha and rotation before the callback runs; 0 here is
				// the share row and 1 below is the rename row.
				mPopupWindow.dismiss();
				mCommonCallBack.myXuanZeResult(0);
			}
		});
		
		mLlReName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				mCommonCallBack.myXuanZeResult(1);
			}
		});
	}
}
