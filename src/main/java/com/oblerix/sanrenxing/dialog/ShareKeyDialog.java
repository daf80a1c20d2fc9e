/*
 * Builds and immediately shows a full-screen dialog where the user picks when sharing a key ends,
 * as a day, an hour and a minute. The day choices come from the key's deadline, capped at seven
 * days. Today's hour list begins at the next hour. Choosing a day swaps the hour picker's labels
 * between today's list and the full 24-hour list. The chosen picker indexes are kept in fields for
 * the click listener to read, and every button click is passed to that listener by view id.
 */
package com.oblerix.sanrenxing.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.bean.MiaoDouLockKey;
import com.oblerix.sanrenxing.callback.ChooseHeadCallBack;
import com.oblerix.sanrenxing.utils.NumberPickerUtils;
import com.oblerix.sanrenxing.view.CustomNumberPicker;

public class ShareKeyDialog implements View.OnClickListener {
	private Uri origUri;
	private Context mContext;
	public AlertDialog alertDialog;
	private View contentView;
	private ChooseHeadCallBack mChooseHeadCallBack;
	private MiaoDouLockKey mMiaoDouLockKey;

	/**
	 * initData must run before initView, because initView hands the label arrays to the pickers.
	 */
	public ShareKeyDialog(Context context, MiaoDouLockKey myMiaoDouLockKey) {
		this.mContext = context;
		this.mMiaoDouLockKey = myMiaoDouLockKey;
		initData();
		initView();
	}

	public void setCallBack(ChooseHeadCallBack myChooseHeadCallBack) {
		mChooseHeadCallBack = myChooseHeadCallBack;
	}
	
	private NumberPicker mNpStartDay ;
	private NumberPicker mNpStartHour;
	private NumberPicker mNpStartMin ;


	private CustomNumberPicker mNpEndDay;
	private CustomNumberPicker mNpEndHour;
	private CustomNumberPicker mNpEndMin;

	private Button mBtnCancel;
	private Button mBtnConfirm;

	/**
	 * Clears the selection and builds the label arrays; the hour and minute arrays are built only
	 * when the key still has time left.
	 */
	private void initData() {
		shareEndDay = 0;
		shareEndHour = 0;
		shareEndMin = 0;
		
		strDays = getAllDays(mMiaoDouLockKey);
		if (strDays != null) {
			strHours = new String[] { "1点", "2点", "3点", "4点", "5点", "6点", "7点",
					"8点", "9点", "10点", "11点", "12点", "13点", "14点", "15点", "16点",
					"17点", "18点", "19点", "20点", "21点", "22点", "23点", "24点" };
			strHourTodays = getTodayHours();
			// Ten-minute steps, so picker index 3 stands for "30分".
			strMins = new String[] { "0分", "10分", "20分", "30分", "40分", "50分" };
		}
	}
	
	private String[] strDays;
	private String[] strHours;
	private String[] strHourTodays;
	private String[] strMins;

	/**
	 * Picker indexes, not clock values: at 14:xx, hour index 0 means 15 o'clock when today is
	 * chosen but 1 o'clock on any later day.
	 */
	private int shareEndDay = 0;
	private int shareEndHour = 0;
	private int shareEndMin = 0;

	// The chosen end, as picker indexes, for the listener that is told of the confirm click.
	public int getShareEndDay() {
		return shareEndDay;
	}

	public int getShareEndHour() {
		return shareEndHour;
	}

	public int getShareEndMin() {
		return shareEndMin;
	}

	private void initView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.Dialog_Fullscreen);

		contentView = View.inflate(mContext, R.layout.dialog_share_key, null);
		mNpStartDay = (NumberPicker) contentView
				.findViewById(R.id.dialog_share_key_np_start_day);
		mNpStartHour = (NumberPicker) contentView
				.findViewById(R.id.dialog_share_key_np_start_hour);
		mNpStartMin = (NumberPicker) contentView
				.findViewById(R.id.dialog_share_key_np_start_min);
		mNpEndDay = (CustomNumberPicker) contentView
				.findViewById(R.id.dialog_share_key_np_end_day);
		mNpEndHour = (CustomNumberPicker) contentView
				.findViewById(R.id.dialog_share_key_np_end_hour);
		mNpEndMin = (CustomNumberPicker) contentView
				.findViewById(R.id.dialog_share_key_np_end_min);
		mBtnCancel = (Button) contentView
				.findViewById(R.id.dialog_share_key_btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnConfirm = (Button) contentView
				.findViewById(R.id.dialog_share_key_btn_confirm);
		mBtnConfirm.setOnClickListener(this);
		
		EndTimeOnValueChangeListener mEndTimeOnValueChangeListener=new EndTimeOnValueChangeListener();
		// Below API 11 no listener is set, so the three end fields stay 0 whatever the user picks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 变化监听仅在3.0及以上设置
			mNpEndDay.setOnValueChangedListener(mEndTimeOnValueChangeListener);
			mNpEndHour.setOnValueChangedListener(mEndTimeOnValueChangeListener);
			mNpEndMin.setOnValueChangedListener(mEndTimeOnValueChangeListener);
		}
		
		// The hour picker starts on today's labels, matching day index 0.
		String[][] mStrEndLabels=new String[][]{strDays, strHourTodays, strMins};
		NumberPickerUtils.initNumberPicker(mContext,  new NumberPicker[]{mNpEndDay,mNpEndHour,mNpEndMin}, mStrEndLabels);
		
		
		alertDialog = builder.create();
		alertDialog.show();
		// The window's content is replaced after show(), so the inflated layout fills the dialog
		// in place of the builder's default layout.
		alertDialog.getWindow().setContentView(contentView);
	}
	
	/**
	 * 结束时间选择滑轮变化监听
	 *
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private final class EndTimeOnValueChangeListener implements
			NumberPicker.OnValueChangeListener {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			switch (picker.getId()) {
			case R.id.dialog_share_key_np_end_day:
				shareEndDay = newVal;
				// The hour labels change length, so the old index could fall out of range or name
				// another hour; it is reset to 0.
				shareEndHour = 0;
				if (newVal == 0) {//为今天 
					// NumberPicker rejects displayed values shorter than its range, so the maximum
					// is lowered before the shorter today list is set.
					mNpEndHour.setMaxValue(strHourTodays.length - 1);
					mNpEndHour.setDisplayedValues(strHourTodays);
					mNpEndHour.setMinValue(0);
					mNpEndHour.setValue(0);
				} else {
					// Here the longer list is set first and the maximum raised afterwards, for the
					// same length rule.
					mNpEndHour.setDisplayedValues(strHours);
					mNpEndHour.setMinValue(0);
					mNpEndHour.setMaxValue(strHours.length - 1);
					mNpEndHour.setValue(0);
				}
				break;
			case R.id.dialog_share_key_np_end_hour:
				shareEndHour = newVal;
				break;
			case R.id.dialog_share_key_np_end_min:
				shareEndMin = newVal;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 一些快速操作
	 */
	public interface OnQuickOptionformClick {
		/**
		 * Receives the id of the clicked button.
		 */
		public void onQuickOptionClick(int id);
	}
	
	private OnQuickOptionformClick mListener;
	
	public void setOnQuickOptionformClickListener(OnQuickOptionformClick lis) {
		mListener=lis;
	}

	/**
	 * Gives one label per remaining day of the key, counting partial days. A deadline 2.3 days
	 * away gives 3 labels (today, tomorrow, the day after), and one 10 days away gives 7. An
	 * expired key shows a toast and returns null, and an exception is printed and also yields
	 * null.
	 */
	private String[] getAllDays(MiaoDouLockKey mKey) {
		String[] Alldays = null;
		try {
			// deadline is read as epoch milliseconds, since it is compared with currentTimeMillis.
			double i = ((mKey.deadline - System.currentTimeMillis()) / (1000.0 * 60 * 60 * 24));
			if (i > 7) {
				i = 7;
			}
			String[] days = new String[7];
			days[0] = "今天";
			days[1] = "明天";
			days[2] = "后天";

			if (i <= 0) {
				AppContext.getInstance().showToast(
						AppContext.getInstance().getString(
								R.string.key_is_invalid));
				Alldays = null;
			} else {

				int j = (int) i;
				// Rounds a partial day up, so 2.3 becomes 3.
				if (i - j != 0) {
					i = (int) i + 1;
				}

				Alldays = new String[(int) i];
				for (int a = 0; a < 7; a++) {
					if (a > 2) {
						// Day 3 onward is shown as month and day. The largest offset,
						// 24*60*60*1000*7 = 604,800,000 ms, still fits in an int.
						days[a] = DateFormat.format("MM月dd日",
								System.currentTimeMillis() + 24 * 60 * 60
										* 1000 * a).toString();
					}
				}
				for (int a = 0; a < Alldays.length; a++) {
					Alldays[a] = days[a];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Alldays;
	}
	
	/**
	 * 初始化今天的小时值
	 */
	private String[] getTodayHours() {
		CharSequence currtHour = DateFormat.format("HH",
				System.currentTimeMillis());
		int hours = 24 - Integer.parseInt(currtHour.toString());
		String[] str = null;
		if (hours >= 0 && hours <= 24) {
			str = new String[hours];
			for (int i = 0; i < str.length; i++) {
				str[i] = Integer.parseInt(currtHour.toString()) + i + 1 + "点";
			}
		}
		return str;
	}


	/**
	 * Cancel also dismisses the dialog, but confirm does not; the listener gets every id and reads
	 * the getShareEnd values itself.
	 */
	@Override
	public void onClick(View v) {
		final int id=v.getId();
		switch(id){
		case R.id.dialog_share_key_btn_cancel:
			if(alertDialog!=null){
				alertDialog.dismiss();
			}
			break;
		}
		
		if(mListener!=null){
			mListener.onQuickOptionClick(id);
		}
	}



}
