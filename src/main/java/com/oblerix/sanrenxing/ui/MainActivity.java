/*
 * Hosts the record, door and manage fragments in a ViewPager switched by a radio group, checks for
 * app updates, and opens doors on a shake through the door SDK. The accelerometer listener is
 * registered between onStart and onStop. A shake counts only when needSensor is set, keys exist
 * and the door tab is showing, and the scan then clears needSensor so that one shake starts one
 * scan. Update results come back as messages on mHandlerSafe.
 */
package com.oblerix.sanrenxing.ui;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.adapter.MainPagerAdapter;
import com.oblerix.sanrenxing.api.remote.BlzxApi;
import com.oblerix.sanrenxing.base.BaseActivity;
import com.oblerix.sanrenxing.base.BaseFragment;
import com.oblerix.sanrenxing.callback.MyBaseCallBack;
import com.oblerix.sanrenxing.dialog.CheckUpdateDialog;
import com.oblerix.sanrenxing.handler.HandlerSafe;
import com.oblerix.sanrenxing.ui.fragment.DoorFragment;
import com.oblerix.sanrenxing.ui.fragment.ManageFragment;
import com.oblerix.sanrenxing.ui.fragment.RecordFragment;
import com.oblerix.sanrenxing.utils.CommonMethod;
import com.oblerix.sanrenxing.utils.LogUtils;
import com.oblerix.sanrenxing.utils.MyActivityManager;
import com.oblerix.sanrenxing.utils.PrefUtil;
import com.dalretec.miaodou.sdk.MiaodouKeyAgent;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	private Activity mActivity;
	@ViewInject(R.id.main_tab)
	RadioGroup mRadioGroup;
	@ViewInject(R.id.main_tab_rb_record)
	RadioButton mRbRecord;
	@ViewInject(R.id.main_tab_rb_door)
	RadioButton mRbDoor;
	@ViewInject(R.id.main_tab_rb_manage)
	RadioButton mRbManage;
	@ViewInject(R.id.main_tab_tip_manage)
	public TextView mTvManage;

	private ManageFragment mManageFragment;
	private RecordFragment mRecordFragment;
	private DoorFragment mDoorFragment;
	private ArrayList<Fragment> fragments;
	@ViewInject(R.id.vp_content)
	private ViewPager vp_content;
	private Vibrator vibrator;
	private int position = 1;
	/**
	 * Uptime of the last back press that showed the exit toast; it is 0 until the first one.
	 */
	private long mBackPressedTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		this.position = savedInstanceState.getInt("position");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putInt("position", this.position);
	}

	@Override
	public void initView() {
		initMiaoDouSDK();
		opendoor=new DoorFragment();
		// The same DoorFragment instance receives SDK actions, sits at pager index 1 and drives
		// the shake flow.
		MiaodouKeyAgent.setMDActionListener(opendoor);
		fragments = new ArrayList<Fragment>();
		// The add order fixes the page indices as record 0, door 1 and manage 2, which
		// onCheckedChanged and the shake check on currentItem depend on.
		fragments.add(new RecordFragment());
		fragments.add(opendoor);
		fragments.add(new ManageFragment());
		vp_content.setAdapter(new MainPagerAdapter(getSupportFragmentManager(),
				fragments));
		vp_content.setOffscreenPageLimit(3);
	}

	private void initMiaoDouSDK() {
		MiaodouKeyAgent.init(this);
		MiaodouKeyAgent.registerBluetooth(this);
		MiaodouKeyAgent.setNeedSensor(false);
		MiaodouKeyAgent.disableToast();
	}

	/**
	 * Gate for shake handling, read by the sensor listener. In this file it is loaded from the
	 * shake preference (default true) on start, in initData and on choosing the door tab, and it
	 * is cleared on the other tabs, on stop and after each accepted shake.
	 */
	public static boolean needSensor;
	/**
	 * Index of the tab last picked in onCheckedChanged; stays 0 until that handler first runs.
	 */
	public int currentItem;
	private SensorManager sensorManager;
	private HandlerSafe mHandlerSafe = new HandlerSafe() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 检查更新结果
			case BlzxApi.CHECK_UPDATE_SUCCESSFUL:
				checkUpdate((JSONObject) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initData() {
		mRbDoor.setChecked(true);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		PrefUtil mPrefUtil = PrefUtil.getInstance(this);
		needSensor = mPrefUtil.get(getString(R.string.sp_switch_shake), true);
		mPrefUtil.close();
		checkUpdate();
	}

	private void checkUpdate() {
		PrefUtil mPrefUtil = PrefUtil.getInstance(this);
		long sp_next_checkupdate_time = mPrefUtil.getLong(getString(R.string.sp_next_checkupdate_time), 0);
		mPrefUtil.close();
		// A missing stored time reads as 0, so the first run always checks; the result arrives
		// later as a message on mHandlerSafe.
		if (System.currentTimeMillis() >= sp_next_checkupdate_time) {
			BlzxApi.checkUpdate(mHandlerSafe);
		}
	}

	private void checkUpdate(JSONObject obj) {
		try {
			// An update value of "0" means nothing to do and any other value opens the dialog; a
			// missing key throws and is caught, so nothing is shown.
			String update = obj.getString("update");
			if(!"0".equals(update)){
				showUpdateWindow(obj);
			}
		} catch (Exception e) {
		}
	}

	private void showUpdateWindow(JSONObject obj) {
		CheckUpdateDialog dialog=new CheckUpdateDialog(MainActivity.this, obj);
		// A forced update ("2") is left only through its own buttons.
		boolean mIsOptional = !"2".equals(obj.optString("update"));
		// Example: an update value of "1" leaves the dialog cancelable by the back key and by
		// outside taps, while "2" turns both off.
		dialog.setCancelable(mIsOptional);
		dialog.setCanceledOnTouchOutside(mIsOptional);
		dialog.show();
		dialog.setCallBack(new MyBaseCallBack() {
			@Override
			public void callBack(String result) {
			}
		});
	}

	@Event(value = { R.id.main_tab }, type = RadioGroup.OnCheckedChangeListener.class)
	private void onCheckedChanged(RadioGroup group, int checkedId) {
		int index = 0;
		switch (checkedId) {
		case R.id.main_tab_rb_record:
			index = 0;
			needSensor = false;
			break;
		case R.id.main_tab_rb_door:
			index = 1;
			PrefUtil mPrefUtil = PrefUtil.getInstance(this);
			needSensor = mPrefUtil.get(getString(R.string.sp_switch_shake), true);
			mPrefUtil.close();
			break;
		case R.id.main_tab_rb_manage:
			index = 2;
			needSensor = false;
			break;
		}
		vp_content.setCurrentItem(index);
		// currentItem follows the pager so the shake listener can tell the door page is showing;
		// the currentShowing call needs every page to be a BaseFragment.
		currentItem = index;
		((BaseFragment) fragments.get(index)).currentShowing();
	}

	public SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x, y, z;
			float[] values = event.values;
			x = values[0];
			y = values[1];
			z = values[2];
			// Accelerometer values are in m/s² and gravity is near 9.8, so a phone at rest never
			// passes; for example, (2, 21, 9) passes because |y| is 21.
			int medumValue = 19;
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {
				if (!needSensor) {
					return;
				}
				if (MiaodouKeyAgent.keyList == null
						|| MiaodouKeyAgent.keyList.size() <= 0) {
					return;
				}
				// 1表示门禁模块
				if (currentItem != 1) {
					return;
				}
				// 判断是否是门禁界面
				if (mRadioGroup.getCheckedRadioButtonId() != R.id.main_tab_rb_door) {
					return;
				}
				// 判断是否开启蓝牙
				if (!CommonMethod.isBlueToothOpen(MainActivity.this)) {
					// needSensor stays true here, so each shake while Bluetooth is off repeats the
					// toast.
					AppContext
							.showToast(getString(R.string.please_open_bluetooth));
					return;
				}
				opendoor.playMusic(MainActivity.this, R.raw.shake);
				LogUtils.log(TAG, "needSensor : " + needSensor
						+ "\tcurrentItem : " + currentItem);
				// Cleared before scanning so that further shakes during the scan are ignored until
				// needSensor is loaded again.
				needSensor = false;
				opendoor.showOpenSurprisedDialog();
				MiaodouKeyAgent.scanDevices();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}


	};
	private DoorFragment opendoor;

	@Override
	protected void onStart() {
		super.onStart();
		PrefUtil mPrefUtil = PrefUtil.getInstance(this);
		// Reloads the preference on each start because onStop cleared the flag; sensorManager
		// comes from initData, which must have run before this registration.
		needSensor = mPrefUtil.get(getString(R.string.sp_switch_shake), true);
		mPrefUtil.close();
		sensorManager.registerListener(sensorEventListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onStop() {
		super.onStop();
		needSensor=false;
		sensorManager.unregisterListener(sensorEventListener);
	}


	@Override
	public void onBackPressed() {

		long curTime = SystemClock.uptimeMillis();
		// Example: a press at 10000 ms shows the toast, and a second press at 12500 is within 3000
		// ms and exits all activities; a press at 13500 would instead show the toast again and
		// reset the time.
		if (curTime - mBackPressedTime < 3000) {
			MyActivityManager.getMyActivityManager().exitAllActivity();
		} else {
			mBackPressedTime = curTime;
			Toast.makeText(MainActivity.this, R.string.again_click_exit,
					Toast.LENGTH_LONG).show();
		}
	}

}
