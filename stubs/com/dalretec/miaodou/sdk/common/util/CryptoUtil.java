package com.dalretec.miaodou.sdk.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the lock vendor SDK's crypto helpers (the vendor library can't be had): the SDK's
 * own key, and a lock's ssid encoded (SHA-256) for deriving the per-lock cipher key.
 */
public class CryptoUtil {

	private static final byte[] SDK_KEY = "MDKeyAgentStandIn".getBytes(StandardCharsets.UTF_8);

	public static byte[] getKey() {
		return SDK_KEY.clone();
	}

	public static byte[] encodeSsid(String ssid) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(String.valueOf(ssid).getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
