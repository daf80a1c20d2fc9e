/*
 * Builds encrypted open-data commands for a virtual key and decodes the device's replies through a
 * native routine. encryptOpenData derives a private key from the key's server id and id2, then
 * hands the command to OpenDataCipher. parseResponse runs the native decoder, and when the decoder
 * yields nothing it falls back to matching markers in the raw hex. parseStatusChar wraps
 * parseResponse with the fixed type "1C" and keeps only the first character. The shared instance
 * holds parseOk, which only the fallback path updates, so callers read isParseOk after a parse
 * that decoded nothing.
 */
package com.dalretec.miaodou.sdk.core.protocol;

import android.util.Log;

import com.dalretec.miaodou.sdk.common.util.StringUtil;
import com.dalretec.miaodou.sdk.common.util.CryptoUtil;
import com.dalretec.miaodou.sdk.common.util.LogUtil;
import com.dalretec.miaodou.sdk.common.util.KeyUtil;
import com.dalretec.miaodou.sdk.core.cipher.OpenDataCipher;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;

public class MDKeyProtocol {

	private static MDKeyProtocol instance = null;
	/**
	 * Changed only when the native decoder returns null. A successful decode or a null reply
	 * leaves the previous value in place.
	 */
	private boolean parseOk = false;
	/**
	 * These markers are searched anywhere in the hex of a reply that the native decoder could not
	 * decode.
	 */
	private String code0Marker = "30000000000000000000000000000000";
	private String code7Marker = "37000000000000000000000000000000";
	private String code2Marker = "32000000000000000000000000000000";
	
	private MDKeyProtocol(){
	}
	
	public boolean isParseOk(){
		return parseOk;
	}

	public static MDKeyProtocol getInstance() {

		if (instance != null) {

		} else {
			instance = new MDKeyProtocol();
		}

		return instance;
	}

	public byte[] encryptOpenData(MDVirtualKey k, String command, long random) {
		LogUtil.debug("KeyProtocol", "key.server_id: " + k.server_id + " key.id2: " + k.id2);
		// The two ids are joined as text before the key is derived, so server_id "AB" and id2 "12"
		// give "AB12".
		String ssid = k.server_id + k.id2; 
		String privateKey = KeyUtil.generatePrivateKey(ssid);

		LogUtil.debug("KeyProtocol", "server_ssid: " + k.server_ssid);

		OpenDataCipher algorithm;
		// The last argument is true for every key type except 3 and 0.
		algorithm = new OpenDataCipher(CryptoUtil.getKey(), CryptoUtil.encodeSsid(k.server_ssid), 
				(k.type != 3) && (k.type != 0));
		return algorithm.encrypt(privateKey, k.id2, k.time, k.dataPassword, command, random);
	}

	public String parseStatusChar(byte[] data, MDVirtualKey key) {
		
		// Zeroes bytes 1 and 2 of the caller's array before parsing. The array must hold at least
		// three bytes, and it is changed in place.
		data[1] = 0;
		data[2] = 0;
		
		String s = parseResponse(data, key.server_ssid, "1C", key.dataPassword);
		String statusChar = null;
		// A null or empty reply gives a null status.
		if (StringUtil.isNotEmpty(s)) {
			statusChar = s.substring(0, 1);
		} else {
			Log.e("KeyProtocol", "string err");
		}
		return statusChar;
	}

	public String parseResponse(byte[] data, String ssid, String t, String dataPassword) {
		String s = null;
		if (data == null) {
			LogUtil.error("KeyProtocol", "target device response null");
		} else {
			LogUtil.debug("KeyProtocol", "Parse data: " + StringUtil.toHexString(data));
			byte[] decoded = parseNativeOpenData(data, data.length, ssid, t,	dataPassword);
			
			if (decoded != null) {
				s = new String(decoded);
				LogUtil.verbose("KeyProtocol", "NativeParseOpenData = |" + s + "|");
			} else {
				LogUtil.debug("KeyProtocol", "parseNativeOpenData got null response");
				String hex = StringUtil.toHexString(data);
				// Offset 2 in the hex string is the second byte. The check therefore holds only
				// for a 17-byte reply (34 hex characters) whose second byte is zero.
				if(hex.startsWith("00", 2) && hex.length() == 34) {
					parseOk = true;
				} else {
					parseOk =  false;
				}
				// The checks run 7, then 0, then 2, so a reply holding several markers reports the
				// first in that order. With no marker, s is still null and is returned.
				if (hex.contains(code7Marker)) {
					return "7";
				} else if (hex.contains(code0Marker)) {
					return "0";
				} else if (hex.contains(code2Marker)) {
					return "2";
				} 
			}
		}
		return s;
	}
	
	public static String bytesToHex(byte[] bytes) {
		StringBuilder result = new StringBuilder("");
		// Null or empty input gives null, not an empty string. Otherwise each byte becomes two
		// lowercase hex digits, so {0x0A, (byte)0xFF} gives "0aff".
		if (bytes == null || bytes.length <= 0) {
	        return null;
	    }
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps negative bytes to 0..255, so (byte)0xFF gives "ff" rather
			// than "ffffffff".
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() < 2) {
				result.append(0);
			}
			result.append(hex);
		}
		return result.toString();
	}
	
	private native byte[] parseNativeOpenData(byte[] data, int length,	String ssid, String t, String dataPassword);
}
