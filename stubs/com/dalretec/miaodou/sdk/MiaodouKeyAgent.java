package com.dalretec.miaodou.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalretec.miaodou.sdk.common.util.LogUtil;
import com.dalretec.miaodou.sdk.core.bluetooth.MDActionListener;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;
import com.dalretec.miaodou.sdk.core.protocol.MDKeyProtocol;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Stand-in for the lock vendor SDK's entry point (the vendor library can't be had). It reads keys
 * from their lock data, opens a lock in range (LockDevice) with the open data MDKeyProtocol
 * builds, reads the lock's answer with MDKeyProtocol, and reports to the listener on the main
 * thread.
 */
public class MiaodouKeyAgent {

	public static final int ACTION_OPEN_DOOR = 1;
	public static final int ACTION_SCAN = 2;
	public static final int ERROR_NO_DEVICE = 4;
	public static final int ERROR_INVALID_KEY = 5;
	public static final int ERROR_BAD_ANSWER = 9;
	static final String CMD_OPEN = "1C";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static ArrayList<MDVirtualKey> keyList;
	private static MDActionListener listener;
	private static Context appContext;
	private static boolean needSensor;
	private static boolean showToast = true;
	private static BroadcastReceiver bluetoothReceiver;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Tells the listener when Bluetooth is switched off. */
	public static void registerBluetooth(Context context) {
		bluetoothReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF && listener != null) {
					listener.onDisconnect();
				}
			}
		};
		appContext = context.getApplicationContext();
		appContext.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	public static void unregisterMiaodouAgent() {
		if (bluetoothReceiver != null) {
			appContext.unregisterReceiver(bluetoothReceiver);
			bluetoothReceiver = null;
		}
		listener = null;
	}

	/** The SDK's own shake detection; this stand-in has none, the app listens itself. */
	public static void setNeedSensor(boolean need) {
		needSensor = need;
	}

	public static void disableToast() {
		showToast = false;
	}

	public static void setMDActionListener(MDActionListener l) {
		listener = l;
	}

	/** Reads keyId, the lock data "pid,server_id,id2,server_ssid,dataPassword,time,type". */
	public static MDVirtualKey makeVirtualKey(Context context, String userId, String keyName, String community, String keyId) {
		MDVirtualKey key = new MDVirtualKey();
		key.userId = userId;
		key.name = keyName;
		key.community = community;
		key.keyId = keyId;
		String[] f = keyId == null ? new String[0] : keyId.split(",");
		try {
			key.pid = f[0];
			key.server_id = f[1];
			key.id2 = f[2];
			key.server_ssid = f[3];
			key.dataPassword = f[4];
			key.time = Long.parseLong(f[5].trim());
			key.type = Integer.parseInt(f[6].trim());
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
			key.invalid = true;
			LogUtil.error("MiaodouKeyAgent", "bad lock data: " + keyId);
		}
		return key;
	}

	/** Looks for a lock in range that a key in keyList is for. */
	public static void scanDevices() {
		final MDActionListener l = listener;
		if (l == null) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				l.scaningDevices();
			}
		});
		if (keyList != null) {
			for (final MDVirtualKey key : keyList) {
				if (LockDevice.find(key.pid) != null) {
					post(new Runnable() {
						@Override
						public void run() {
							l.findAvaliableKey(key);
						}
					});
					return;
				}
			}
		}
		fail(l, ACTION_SCAN, ERROR_NO_DEVICE, null);
	}

	public static void openDoor(final MDVirtualKey key) {
		final MDActionListener l = listener;
		if (l == null) {
			return;
		}
		LockDevice lock = key.invalid ? null : LockDevice.find(key.pid);
		if (lock == null) {
			fail(l, ACTION_OPEN_DOOR, key.invalid ? ERROR_INVALID_KEY : ERROR_NO_DEVICE, key);
			return;
		}
		MDKeyProtocol protocol = MDKeyProtocol.getInstance();
		byte[] answer = lock.answer(protocol.encryptOpenData(key, CMD_OPEN, RANDOM.nextInt() & 0xFFFFFFFFL));
		String status = protocol.parseStatusChar(answer, key);
		if ("0".equals(status)) {
			post(new Runnable() {
				@Override
				public void run() {
					l.onComplete(ACTION_OPEN_DOOR, key);
				}
			});
		} else {
			fail(l, ACTION_OPEN_DOOR, status == null ? ERROR_BAD_ANSWER : Character.digit(status.charAt(0), 10), key);
		}
	}

	private static void fail(final MDActionListener l, final int action, final int code, final MDVirtualKey key) {
		LogUtil.debug("MiaodouKeyAgent", "action " + action + " failed: " + code);
		if (showToast && appContext != null) {
			Toast.makeText(appContext, "Lock error " + code, Toast.LENGTH_SHORT).show();
		}
		post(new Runnable() {
			@Override
			public void run() {
				l.onError(action, code, key);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
