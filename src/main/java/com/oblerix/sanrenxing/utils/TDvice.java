/*
 * Reports whether the device is online and whether through Wi-Fi. Both answers come from the
 * system's active network, and a missing service or network counts as offline.
 */
package com.oblerix.sanrenxing.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblerix.sanrenxing.AppContext;

/**
 * The device's network state.
 */
public class TDvice {

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service the info is null, which both callers read as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean hasInternet() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 0 no network, 1 Wi-Fi, 2 any other network.
	 */
	public static int getNetworkType() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, such as mobile data, counts as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
