/*
 * Lets the user pick a start and an end time for sharing a lock key. Each time is a day offset, an
 * hour and a minute chosen on three NumberPickerView wheels, and the days are limited to those
 * left before the key's deadline, at most seven. Construction inflates the layout and wires the
 * wheels to two listeners, then initData builds the day labels from the key and presets both wheel
 * sets to the current hour and minute. The listeners copy each scrolled value into the share*
 * fields, which handleTime turns into two yyyyMMddHHmmss strings on confirm. Only when
 * MyTimeZoneUtil.timeCompare accepts the start before the end, and the end before the key's
 * deadline, are both strings passed to the MyBaseDoubleCallBack and the dialog dismissed.
 */
package com.oblerix.sanrenxing.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.bean.MiaoDouLockKey;
import com.oblerix.sanrenxing.callback.MyBaseDoubleCallBack;
import com.oblerix.sanrenxing.utils.LogUtils;
import com.oblerix.sanrenxing.utils.MyTimeZoneUtil;
import com.oblerix.sanrenxing.utils.NumberPickerUtils;

/**
 * 共享 密码 dialog
 * 
 */
public class MyShareKeyDialog extends Dialog implements
		View.OnClickListener {

	private View contentView;
	private Uri origUri;
	private OnQuickOptionformClick mListener;
	private Context mContext;
	private MiaoDouLockKey mMiaoDouLockKey;
	private NumberPickerView mNpStartDay;
	private NumberPickerView mNpStartHour;
	private NumberPickerView mNpStartMin;
	private NumberPickerView mNpEndDay;
	private NumberPickerView mNpEndHour;
	private NumberPickerView mNpEndMin;
	private Button mBtnCancel;
	private Button mBtnConfirm;
	private MyBaseDoubleCallBack mBaseCallBack;
	private String[] strStartDays;//开始的天数
	private String[] strStartHours;//开始的小时
	private String[] strStartHourTodays;//如果是今天开始 则可选的小时为 当前的小时 到23点
	private String[] strStartMins;//开始的分钟
	private String[] strStartMinsTodays;
	/**
	 * Current hour and minute captured by initData and passed to
	 * NumberPickerUtils.initNumberMyPickerView for both wheel sets; getTodayMyHours also refreshes
	 * mIntMin.
	 */
	private int mIntHour;
	private int mIntMin;
	private String[] strEndDays;//结束的天数
	private String[] strEndHours;//结束的小时
	private String[] strEndHourTodays;//如果选择的结束天数是今天，则结束时间的小时不能小于已选择的开始小时
	private String[] strEndMins;//结束的分钟
	
	/**
	 * Built by handleTime as 14 digits: the date, then the two-digit hour and minute, then "00"
	 * seconds. Passed to the callback only when both checks succeed.
	 */
	private String mStrStartTime;
	private String mStrEndTime;

	/**
	 * Picker values stored by the value-change listeners. The day fields are offsets in days from
	 * today. The hour and minute fields hold the wheel values and start out as the current time
	 * set by initData.
	 */
	private int shareStartDay = 0;  //开始天
    private int shareStartHour = 0; //开始时
    private int shareStartMin = 0;  //开始分
    private int shareEndDay = 0;    //结束天
    private int shareEndHour = 0;   //结束时
    private int shareEndMin = 0;    //结束分
	
	/**
	 * Must be set before a confirm that passes both checks, since handleTime calls mBaseCallBack
	 * without a null check.
	 */
	public void setCallBack(MyBaseDoubleCallBack myBaseCallBack) {
		mBaseCallBack = myBaseCallBack;
	}

	@SuppressLint("NewApi")
	private MyShareKeyDialog(Context context, int defStyle) {
		super(context, defStyle);
		contentView = View.inflate(context, R.layout.dialog_share_key, null);
		mNpStartDay = (NumberPickerView) contentView.findViewById(R.id.dialog_share_key_np_start_day);
		mNpStartHour = (NumberPickerView) contentView.findViewById(R.id.dialog_share_key_np_start_hour);
		mNpStartMin = (NumberPickerView) contentView.findViewById(R.id.dialog_share_key_np_start_min);
		mNpEndDay = (NumberPickerView) contentView.findViewById(R.id.dialog_share_key_np_end_day);
		mNpEndHour = (NumberPickerView) contentView.findViewById(R.id.dialog_share_key_np_end_hour);
		mNpEndMin = (NumberPickerView) contentView.findViewById(R.id.dialog_share_key_np_end_min);
		
		mBtnCancel = (Button) contentView.findViewById(R.id.dialog_share_key_btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnConfirm = (Button) contentView.findViewById(R.id.dialog_share_key_btn_confirm);
		mBtnConfirm.setOnClickListener(this);
		
		StartTimeOnValueChangeListener mStartTimeOnValueChangeListener = new StartTimeOnValueChangeListener();
		// Listeners are attached only on Honeycomb or later. Below that the share* fields keep the
		// values initData set, so confirm uses today at the current time for both ends.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mNpStartDay.setOnValueChangedListener(mStartTimeOnValueChangeListener);
			mNpStartHour.setOnValueChangedListener(mStartTimeOnValueChangeListener);
			mNpStartMin.setOnValueChangedListener(mStartTimeOnValueChangeListener);
		}
	    
		EndTimeOnValueChangeListener mEndTimeOnValueChangeListener = new EndTimeOnValueChangeListener();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mNpEndDay.setOnValueChangedListener(mEndTimeOnValueChangeListener);
			mNpEndHour.setOnValueChangedListener(mEndTimeOnValueChangeListener);
			mNpEndMin.setOnValueChangedListener(mEndTimeOnValueChangeListener);
		}
		
		// Requested before setContentView, because Android requires window features to be set
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(contentView);
	}

	public MyShareKeyDialog(Context context,MiaoDouLockKey myMiaoDouLockKey) {
		// Delegates to the private constructor so the pickers exist before initData runs. mContext
		// and mMiaoDouLockKey must be assigned first because initData reads both.
		this(context, R.style.DialogStyleCenter);
		mContext = context;
		mMiaoDouLockKey = myMiaoDouLockKey;
		initData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog to the full width of the default display, in pixels.
		p.width = d.getWidth(); // 宽度设置为屏幕
		getWindow().setAttributes(p);
	}

	private void initData() {
		
		//******************************************************************************************************
		// 最多可以添加7天的密码
		shareStartDay = 0;
		shareStartHour = 0;
		shareStartMin = 0;
		
		// A null result, from an expired key or a failure inside getAllDays, skips all picker
		// setup and leaves both sets of wheels without labels.
		strStartDays = getAllDays(mMiaoDouLockKey);
		if (strStartDays != null) {
			strStartHours = new String[]{"0点","1点","2点","3点","4点","5点","6点","7点","8点","9点","10点","11点","12点","13点","14点","15点","16点","17点","18点","19点","20点","21点","22点","23点"};
			strStartMins = new String[]{"0分","1分","2分","3分","4分","5分","6分","7分","8分","9分","10分","11分","12分","13分","14分","15分","16分","17分","18分","19分","20分","21分","22分","23分","24分","25分","26分","27分","28分","29分","30分","31分","32分","33分","34分","35分","36分","37分","38分","39分","40分","41分","42分","43分","44分","45分","46分","47分","48分","49分","50分","51分","52分","53分","54分","55分","56分","57分","58分","59分"};
			
			//强制设置初始值
			
				long mLongTime = System.currentTimeMillis();
				CharSequence currtHour = DateFormat.format("HH", mLongTime);
				CharSequence currtMin = DateFormat.format("mm", mLongTime);
				mIntHour = Integer.parseInt(currtHour.toString());
				mIntMin = Integer.parseInt(currtMin.toString());
				
				// Start and end both begin at the current hour and minute with day offset 0, so an
				// untouched confirm gives equal start and end strings.
				shareStartHour = mIntHour;
				shareEndHour = shareStartHour;
				
				shareStartMin = mIntMin;
				shareEndMin = shareStartMin;
				
				String[][] mStrStartLabels = {strStartDays,strStartHours,strStartMins};
				NumberPickerUtils.initNumberMyPickerView(mContext, new NumberPickerView[] {mNpStartDay,mNpStartHour,mNpStartMin}, mStrStartLabels,mIntHour,mIntMin);
			
				// 开始时间hour min==============
			
			//*******************************************************************************************************
			
			shareEndDay = 0;
			
			// The end day labels are the same array instance as the start day labels, so both day
			// wheels offer the same range.
			strEndDays = strStartDays;
			if (strEndDays != null) {
				strEndHours = new String[]{"0点","1点","2点","3点","4点","5点","6点","7点","8点","9点","10点","11点","12点","13点","14点","15点","16点","17点","18点","19点","20点","21点","22点","23点"};
				strEndMins = new String[]{"0分","1分","2分","3分","4分","5分","6分","7分","8分","9分","10分","11分","12分","13分","14分","15分","16分","17分","18分","19分","20分","21分","22分","23分","24分","25分","26分","27分","28分","29分","30分","31分","32分","33分","34分","35分","36分","37分","38分","39分","40分","41分","42分","43分","44分","45分","46分","47分","48分","49分","50分","51分","52分","53分","54分","55分","56分","57分","58分","59分"};
				
				
				//强制设置初始值
				
					String[][] mStrEndLabels = {strEndDays,strEndHours,strEndMins};
					NumberPickerUtils.initNumberMyPickerView(mContext, new NumberPickerView[] {mNpEndDay,mNpEndHour,mNpEndMin}, mStrEndLabels,mIntHour,mIntMin);
				
					// 结束时间hour min====================
			}
		}
	}
	
	public void setOnQuickOptionformClickListener(
			OnQuickOptionformClick lis) {
		this.mListener = lis;
	}

	/**
	 * 获取从今天到删除（钥匙失效）时间点
	 * @return
	 */
	private String[] getAllDays(MiaoDouLockKey mKey) {
		
		String[] Alldays = null;
		try {
			// Days left until the deadline as a fraction, capped at 7 and later rounded up. A
			// deadline 2.5 days away gives 3 entries (今天, 明天, 后天); one 10 days away gives 7.
			double i = (mKey.deadline - System.currentTimeMillis()) / (24 * 60 * 60 * 1000.0);
			if (i > 7) {
				i = 7;
			}
			String[] days = new String[7];
			days[0] = "今天";
			days[1] = "明天";
			days[2] = "后天";
			// A deadline at or before now shows the key-invalid toast and returns null, which
			// initData treats as nothing to offer.
			if (i <= 0) {
				AppContext.showToast(AppContext.getInstance().getString(R.string.key_is_invalid));
				Alldays = null;
			}else {
				
				int j = (int) i;
				if ((i - j) != 0) {
					i = (int)i + 1;
				}
				
				//动态时间截取
				Alldays = new String[(int)i];
				
				// Entries from index 3 on are labelled with the month and day of today plus that
				// many days, so index 3 is three days ahead. The first three keep their fixed
				// words.
				for (int a = 0; a < 7; a++) {
					if (a >2 ) {
						days[a] = DateFormat.format("MM月dd日", System.currentTimeMillis() + (24*60*60*1000*a)).toString();
					}
				}
				
				//动态数组赋值给静态数组
				for (int a = 0; a < Alldays.length; a++) {
					Alldays[a] = days[a];
				}
				
			}
		} catch (Exception e) {
			// Any exception, such as one from a null key, is printed and leaves the result null.
			e.printStackTrace();
		}
		return Alldays;
	}
	
	/**
	 * 获取 今天的有效时间
	 * @return
	 */
	private String[] getTodayHours() {
		String[] str = null;
		// Labels each hour after the current one: at hour 21 there are 24 - 21 = 3 labels,
		// starting at 22点.
		CharSequence currtHour = DateFormat.format("HH", System.currentTimeMillis());
		int hours = 24 - Integer.parseInt(currtHour.toString());
		if (hours < 0 || hours > 24) {
			return str;
		}
		str = new String[hours];
		for (int i = 0; i < str.length; i++) {
			str[i] = Integer.parseInt(currtHour.toString()) + i + 1 + "点";
		}
		return str;
	}
	
	/**
	 * 获取 当前时刻的 hour -24 的数组
	 * @return
	 */
	private String[] getTodayMyHours() {
		// Unlike getTodayHours, this also resets the start and end hour and minute to now as a
		// side effect. Its labels start at the current hour, so at 21 they are 21点, 22点 and 23点.
		String[] str = null;
		
		long mLongTime = System.currentTimeMillis();
		CharSequence currtHour = DateFormat.format("HH", mLongTime);
		CharSequence currtMin = DateFormat.format("mm", mLongTime);
		mIntMin = Integer.parseInt(currtMin.toString());
		
		shareStartHour = Integer.parseInt(currtHour.toString());
		shareEndHour = shareStartHour;
		
		shareStartMin = mIntMin;
		shareEndMin = shareStartMin;
		
		int hours = 24 - Integer.parseInt(currtHour.toString());
		if (hours < 0 || hours > 24) {
			return str;
		}
		str = new String[hours];
		for (int i = 0; i < str.length; i++) {
			str[i] = Integer.parseInt(currtHour.toString()) + i + "点";
		}
		return str;
	}
	
	/**
	 * 获取 当前时刻的 min -60 的数组
	 * @return
	 */
	private String[] getTodayMyMin() {
		String[] str = null;
		CharSequence currtMin = DateFormat.format("mm", System.currentTimeMillis());
		// Labels run from the current minute up to 59: at minute 57 the result is 57分, 58分, 59分.
		int mins = 60 - Integer.parseInt(currtMin.toString());
		if (mins < 0 || mins > 60) {
			return str;
		}
		str = new String[mins];
		for (int i = 0; i < str.length; i++) {
			str[i] = Integer.parseInt(currtMin.toString()) + i + "分";
		}
		return str;
	}

	public interface OnQuickOptionformClick {
		void onQuickOptionClick(int viewId);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id. Any other id reaches only the optional listener.
		int id = v.getId();
		switch (id) {
		case R.id.dialog_share_key_btn_cancel:
			dismiss();
			break;

		case R.id.dialog_share_key_btn_confirm:
			handleTime();
			break;
		default:
			break;
		}

		// Runs after either button's own handling. The listener therefore hears of a confirm even
		// when handleTime rejected the times and the dialog stays open, and hears of a cancel
		// after dismiss.
		if (mListener != null) {
			mListener.onQuickOptionClick(id);
		}
		
	}
	
	private void handleTime() {
		
		// Each end is built from the current time plus its day offset, formatted as yyyyMMdd, then
		// the two-digit hour and minute and fixed seconds "00". Day offset 1, hour 9, minute 5
		// gives tomorrow's date followed by 090500.
		long mLongStartTime = System.currentTimeMillis();
		LogUtils.log("shareStartDay=" + shareStartDay);
		if (shareStartDay == 0) {
			mStrStartTime = DateFormat.format("yyyyMMdd", mLongStartTime).toString() + (shareStartHour < 10 ? ("0" + shareStartHour):shareStartHour) + (shareStartMin<10 ? ("0" + shareStartMin):shareStartMin) + "00";
		}else {
			mLongStartTime += shareStartDay * 24 * 60 * 60 * 1000;
			mStrStartTime = DateFormat.format("yyyyMMdd", mLongStartTime).toString() + (shareStartHour < 10 ? ("0" + shareStartHour):shareStartHour) + (shareStartMin<10 ? ("0" + shareStartMin):shareStartMin) + "00";
		}
		LogUtils.log("mStrStartTime","mStrStartTime=" + mStrStartTime);
		
		long mLongEndTime = System.currentTimeMillis();
		
		if (shareEndDay ==0) {
			mStrEndTime = DateFormat.format("yyyyMMdd", mLongEndTime).toString() + (shareEndHour < 10 ? ("0" + shareEndHour):shareEndHour) + (shareEndMin<10 ? ("0" + shareEndMin):shareEndMin) + "00";
		}else {
			mLongEndTime += shareEndDay * 24 * 60 * 60 * 1000;
			mStrEndTime = DateFormat.format("yyyyMMdd", mLongEndTime).toString() + (shareEndHour < 10 ? ("0" + shareEndHour):shareEndHour) + (shareEndMin<10 ? ("0" + shareEndMin):shareEndMin) + "00";
		}
		LogUtils.log("mStrEndTime","mStrEndTime=" + mStrEndTime);
		
		LogUtils.log("start:", "start:"+"day=" + shareStartDay + ";startHour=" + shareStartHour + ";startMin=" + shareStartMin);
		LogUtils.log("End:", "End:"+"day=" + shareEndDay + ";startHour=" + shareEndHour + ";startMin=" + shareEndMin);
		
		//1、结束时间必须大于开始时间
		if (!MyTimeZoneUtil.timeCompare(mStrStartTime,mStrEndTime)) {
			AppContext.showToast(mContext.getString(R.string.key_shre_time_hint));
		}else {
		//2、结束时间必须小于钥匙的有效时间
			String mStrDeadTime = MyTimeZoneUtil.times(mMiaoDouLockKey.getDeadline() + "", "yyyyMMddHHmmss");
			if (!MyTimeZoneUtil.timeCompare(mStrEndTime,mStrDeadTime)) {
				AppContext.showToast(mContext.getString(R.string.key_shre_time_hint2));
			}else {
				mBaseCallBack.callBack(mStrStartTime,mStrEndTime);
				dismiss();
			}
		}
		
	}
	
	/**
	 * 开始 时间的 滚动 选中监听器
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private final class StartTimeOnValueChangeListener implements
			NumberPickerView.OnValueChangeListener {

		@Override
		public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
			
			// newVal is stored as-is. The hour and minute labels start at 0, and the day value is
			// the index into the getAllDays labels, which handleTime uses as the offset in days.
			switch (picker.getId()) {
			case R.id.dialog_share_key_np_start_day:
				shareStartDay = newVal;
				
			break;
			case R.id.dialog_share_key_np_start_hour:
				shareStartHour = newVal;
				LogUtils.log("滚动shareStartHour=" + shareStartHour);
				
				break;
			case R.id.dialog_share_key_np_start_min:
				shareStartMin = newVal;
				LogUtils.log("滚动shareStartMin=" + shareStartMin);
				
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * 结束 时间选中监听器
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private final class EndTimeOnValueChangeListener implements
			NumberPickerView.OnValueChangeListener {

		@Override
		public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
			
			// Mirrors the start listener for the end wheels; these values are read only when
			// handleTime runs.
			switch (picker.getId()) {
			case R.id.dialog_share_key_np_end_day:
				shareEndDay = newVal;
			break;
			
			case R.id.dialog_share_key_np_end_hour:
				shareEndHour = newVal;
				
				LogUtils.log("滚动shareEndHour=" + shareEndHour);
				break;
				
			case R.id.dialog_share_key_np_end_min:
				shareEndMin = newVal;
				break;
			default:
				break;
			}
			
		}
	}

	
}
