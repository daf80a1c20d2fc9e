/*
 * Drives door opening through MainActivity, with LockDevice deciding which lock data is in range,
 * and checks the result dialog, the sounds played, the local OpenDoorRecord table and the uploads
 * the fake service received. setUp clears the devices and the record table, counts sounds, turns
 * Bluetooth on and logs in. start() then waits until the lock SDK holds both seeded keys. tapKey
 * and shake are the two ways to trigger an open, and each settles afterwards. The last test calls
 * the record upload directly to check its batching.
 */
package com.oblerix.sanrenxing.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretec.miaodou.sdk.LockDevice;
import com.dalretec.miaodou.sdk.MiaodouKeyAgent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.ServiceRule;
import com.oblerix.sanrenxing.api.remote.BlzxApi;
import com.oblerix.sanrenxing.bean.LoginInfoBean;
import com.oblerix.sanrenxing.bean.MyUser;
import com.oblerix.sanrenxing.bean.OpenDoorRecord;
import com.oblerix.sanrenxing.db.MyDBManager;
import com.oblerix.sanrenxing.handler.HandlerSafe;
import com.oblerix.sanrenxing.ui.MainActivity;
import com.oblerix.sanrenxing.utils.PrefUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a door by tapping a key or by shaking, and the upload of the open records. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorTest {

	private static final String TEL = "13800000001";

	@Rule
	public ServiceRule service = new ServiceRule();

	/**
	 * Raised each time a MediaPlayer is given a source, i.e. each sound the app plays.
	 */
	private int sounds;

	@Before
	public void setUp() throws Exception {
		LockDevice.clear();
		// Every test starts with an empty record table.
		MyDBManager.keysDBDao.delete(OpenDoorRecord.class);
		// MediaInfo(100, 0): a 100 ms sound prepared without delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds++;
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		// On by default so taps reach the SDK unless a test turns Bluetooth off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LoginInfoBean bean = new LoginInfoBean();
		bean.mData = new Gson().fromJson(service.get().login(TEL, "123456"), MyUser.class);
		AppContext.getInstance().saveLoginInfo(bean);
	}

	/** Starts the app and waits for the two keys of the seed to reach the SDK. */
	private ActivityController<MainActivity> start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// keyList is the SDK's static key list; two entries means both seeded keys arrived.
		ServiceRule.waitFor(() -> MiaodouKeyAgent.keyList != null && MiaodouKeyAgent.keyList.size() == 2);
		ServiceRule.settle();
		return controller;
	}

	/** Taps the open button of the key row named name, then lets the SDK and the upload answer. */
	private void tapKey(MainActivity activity, String name) throws Exception {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_door_rv_key);
		// A laid-out size makes RecyclerView create and attach its rows; before layout
		// getChildCount is 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.item_keylist_tv_key)).getText().toString())) {
				row.findViewById(R.id.item_keylist_ll_open_door).performClick();
				ServiceRule.settle();
				return;
			}
		}
		throw new AssertionError("no key row " + name);
	}

	/** The result dialog is up and shows the success or the failure icon. */
	private static void assertResult(MainActivity activity, boolean success) {
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The icon tells success from failure by the resource it was made from.
		ImageView icon = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_surprise_iv_content);
		int res = success ? R.mipmap.icon_open_door_sucess : R.mipmap.icon_open_door_fail;
		assertEquals(res, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	private static List<OpenDoorRecord> records() throws Exception {
		// Ordered by record_id so index 0 is the first open in the test.
		List<OpenDoorRecord> records = MyDBManager.keysDBDao.selector(OpenDoorRecord.class).orderBy("record_id").findAll();
		// A null result is turned into an empty list.
		return records == null ? new ArrayList<OpenDoorRecord>() : records;
	}

	@Test
	public void tappingAKeyOpensTheLockInRangeAndUploadsTheRecord() throws Exception {
		LockDevice.putInRange(service.get().lockData("MD00A1"));
		MainActivity activity = start().get();
		tapKey(activity, "East gate");

		assertResult(activity, true);
		// A successful open plays one sound.
		assertEquals(1, sounds);
		OpenDoorRecord record = records().get(0);
		assertEquals(1, record.openResult);
		assertEquals("9001", record.keyId);
		// 1 once the record has been uploaded.
		assertEquals(1, record.isUpdate);
		JsonObject uploaded = service.get().records().get(0);
		assertEquals("9001", uploaded.get("key_id").getAsString());
		assertEquals(1, uploaded.get("result").getAsInt());
	}

	@Test
	public void lockOutOfRangeOrRefusingTheKeyFailsAndIsRecorded() throws Exception {
		String[] data = service.get().lockData("MD00A1").split(",");
		// The fifth field of the lock data is replaced before the lock is put in range.
		data[4] = "00000000";
		LockDevice.putInRange(String.join(",", data));
		MainActivity activity = start().get();

		tapKey(activity, "East gate");
		assertResult(activity, false);
		tapKey(activity, "West gate");
		assertResult(activity, false);

		List<OpenDoorRecord> records = records();
		assertEquals(2, records.size());
		assertEquals(0, records.get(0).openResult);
		// Expected error codes: 2 for East gate, whose lock is in range with the altered data, and
		// ERROR_NO_DEVICE for West gate.
		assertEquals(2, records.get(0).errorCode);
		assertEquals(MiaodouKeyAgent.ERROR_NO_DEVICE, records.get(1).errorCode);
		assertEquals(2, service.get().records().size());
		// Failures play no sound.
		assertEquals(0, sounds);
	}

	@Test
	public void bluetoothOffAndExpiredKeysOnlyGiveHints() throws Exception {
		LockDevice.putInRange(service.get().lockData("MD00A1"));
		// West gate's deadline is one second in the past.
		service.get().keys(TEL).get(1).addProperty("deadline", System.currentTimeMillis() - 1000);
		MainActivity activity = start().get();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		tapKey(activity, "East gate");
		assertEquals(activity.getString(R.string.please_open_bluetooth), ShadowToast.getTextOfLatestToast());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		tapKey(activity, "West gate");
		assertEquals(activity.getString(R.string.key_expired_hint), ShadowToast.getTextOfLatestToast());
		// Neither hint writes a record.
		assertTrue(records().isEmpty());
	}

	@Test
	public void shakeOpensTheLockInRangeOnlyWithTheShakeSwitchOn() throws Exception {
		LockDevice.putInRange(service.get().lockData("MD00B2"));
		shakeSwitch(false);
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		// Clears the dialogs from startup so the assertNull below only sees what the shake did.
		ShadowDialog.reset();
		shake(activity);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(records().isEmpty());

		shakeSwitch(true);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Pausing and stopping must remove the sensor listener, and resuming must add it again.
		controller.pause().stop();
		assertFalse(shadowOf(sensors).hasListener(activity.sensorEventListener));
		controller.restart().start().resume();
		assertTrue(shadowOf(sensors).hasListener(activity.sensorEventListener));
		shake(activity);
		assertResult(activity, true);
		assertEquals(2, sounds);
		// The shake opened with key 9002.
		assertEquals("9002", records().get(0).keyId);
		assertEquals("9002", service.get().records().get(0).get("key_id").getAsString());
	}

	private static void shakeSwitch(boolean on) {
		PrefUtil prefs = PrefUtil.getInstance(AppContext.getInstance());
		// The preference key is the text of the string resource.
		prefs.set(AppContext.getInstance().getString(R.string.sp_switch_shake), on);
		prefs.close();
	}

	/** What a shake of the phone hands the app: one accelerometer reading well over 19 m/s². */
	public static void shake(MainActivity activity) throws Exception {
		// The reading goes straight to the activity's listener, as the sensor service would
		// deliver it.
		activity.sensorEventListener.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 25}).build());
		ServiceRule.settle();
	}

	@Test
	public void moreThanAHundredPendingRecordsGoUpInBatchesOfAHundred() throws Exception {
		for (int i = 0; i < 250; i++) {
			// 250 records saved without being uploaded.
			OpenDoorRecord record = new OpenDoorRecord();
			record.startTime = "1000";
			record.endTime = "1500";
			record.userPhone = TEL;
			record.uuid = "r" + i;
			MyDBManager.keysDBDao.save(record);
		}
		// An empty handler: the result is not acted on.
		BlzxApi.updateOpenRecord(new HandlerSafe() {
		});
		ServiceRule.waitFor(() -> MyDBManager.keysDBDao.selector(OpenDoorRecord.class).where("isupdate", "=", "0").count() == 0);
		ServiceRule.settle();
		// 250 records in batches of 100 make 100, 100 and 50, so three upload requests.
		assertEquals(3, service.get().calls("Key_Open_Record_Upload_Request"));
		assertEquals(250, service.get().records().size());
	}
}
