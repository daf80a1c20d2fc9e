package com.dalretec.miaodou.sdk.common.util;

import android.util.Log;

/**
 * Stand-in for the lock vendor SDK's logger (the vendor library can't be had): hands on to
 * android.util.Log.
 */
public class LogUtil {

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
