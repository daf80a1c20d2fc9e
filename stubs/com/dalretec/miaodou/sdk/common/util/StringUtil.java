package com.dalretec.miaodou.sdk.common.util;

/**
 * Stand-in for the lock vendor SDK's string helpers (the vendor library can't be had).
 */
public class StringUtil {

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/** Two uppercase hex digits per byte; null gives "". */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			for (byte b : data) {
				sb.append(String.format("%02X", b & 0xFF));
			}
		}
		return sb.toString();
	}
}
