package com.dalretec.miaodou.sdk.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the lock vendor SDK's key derivation (the vendor library can't be had): the
 * private key of a lock is the hex SHA-256 of its id string.
 */
public class KeyUtil {

	public static String generatePrivateKey(String ssid) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return StringUtil.toHexString(md.digest(ssid.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
