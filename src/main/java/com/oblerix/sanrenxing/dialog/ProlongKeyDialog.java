/*
 * Asks whether to extend the validity of the first key in a given list, showing its name between
 * two hint strings. Either button reports the choice to the ProlongKeyCallBack, 0 for cancel and 1
 * for confirm, together with that key's id. The dialog then dismisses itself and finally notifies
 * the optional OnQuickOptionformClick listener.
 */
package com.oblerix.sanrenxing.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.bean.MiaoDouLockKey;
import com.oblerix.sanrenxing.callback.ProlongKeyCallBack;

import java.util.List;

/**
 * 有效期 续期 选择 dialog
 * 
 */
public class ProlongKeyDialog extends Dialog implements
		View.OnClickListener {

	private Uri origUri;
	private OnQuickOptionformClick mListener;
	private Context mContext;
	private List<MiaoDouLockKey> mListProlongKeys;
	private ProlongKeyCallBack mMyBaseCallBack;
	private TextView mTvContent;
	private boolean mIsException;
	private String mStrKeyID;
	private String mStrNickName;
	/**
	 * Must be set before any button is clicked, as onClick calls mMyBaseCallBack without a null
	 * check.
	 */
	public void setCallBack(ProlongKeyCallBack myBaseCallBack) {
		mMyBaseCallBack = myBaseCallBack;
	}


	private ProlongKeyDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@SuppressLint("NewApi")
	private ProlongKeyDialog(Context context,int defStyle) {
		super(context, defStyle);
		View contentView = View.inflate(context, R.layout.dialog_prolong_key, null);
		mTvContent = (TextView) contentView.findViewById(R.id.dialog_prolong_key_tv_password);
		contentView.findViewById(R.id.dialog_prolong_key_btn_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.dialog_prolong_key_btn_confirm).setOnClickListener(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(contentView);
	}

	public ProlongKeyDialog(Context context,List<MiaoDouLockKey> myListProlongKeys) {
		// The private constructor builds the views first, because initData writes to mTvContent.
		this(context, R.style.DialogStyleCenter);
		mContext = context;
		mListProlongKeys = myListProlongKeys;
		initData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog to the full display width, the same as MyShareKeyDialog.
		p.width = d.getWidth(); // 宽度设置为屏幕
		getWindow().setAttributes(p);
	}

	private void initData() {
		// Only element 0 is read, so the list must hold at least one key; later entries are
		// ignored.
		mTvContent.setText(AppContext.getInstance().getString(R.string.prolong_key_hint_one) + 
					mListProlongKeys.get(0).getKey_name() +
					AppContext.getInstance().getString(R.string.prolong_key_hint_two)
				);
		mStrKeyID = mListProlongKeys.get(0).getKeyId();
	}
	
	public void setOnQuickOptionformClickListener(
			OnQuickOptionformClick lis) {
		this.mListener = lis;
	}



	public interface OnQuickOptionformClick {
		void onQuickOptionClick(int viewId);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.dialog_prolong_key_btn_cancel:
			mMyBaseCallBack.myXuanZeResult(0,mStrKeyID);
			dismiss();
			break;

		case R.id.dialog_prolong_key_btn_confirm:
			mMyBaseCallBack.myXuanZeResult(1,mStrKeyID);
			dismiss();
			break;

		default:
			break;
		}

		// Called after dismiss for both buttons, and also for any other clicked view id.
		if (mListener != null) {
			mListener.onQuickOptionClick(id);
		}
		
	}
}
