package com.dalretec.miaodou.sdk;

import com.dalretec.miaodou.sdk.common.util.CryptoUtil;
import com.dalretec.miaodou.sdk.common.util.KeyUtil;
import com.dalretec.miaodou.sdk.common.util.LogUtil;
import com.dalretec.miaodou.sdk.core.cipher.OpenDataCipher;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stand-in for the vendor's Bluetooth door lock (no device here). Which locks are in range is a
 * setting: putInRange(lockData) with the lock's secrets in the form of a key's lock data
 * ("pid,server_id,id2,server_ssid,dataPassword,time,type"); clear() takes them all away. A lock
 * decrypts the open data sent to it and answers 17 bytes: byte 0 the status character ('0'
 * opened, '2' refused), bytes 1-2 the low bytes of the request's random, the rest zero.
 */
public class LockDevice {

	private static final Map<String, LockDevice> IN_RANGE = new ConcurrentHashMap<>();
	private final MDVirtualKey secrets;

	private LockDevice(MDVirtualKey secrets) {
		this.secrets = secrets;
	}

	public static void putInRange(String lockData) {
		MDVirtualKey s = MiaodouKeyAgent.makeVirtualKey(null, null, null, null, lockData);
		IN_RANGE.put(s.pid, new LockDevice(s));
	}

	public static void clear() {
		IN_RANGE.clear();
	}

	static LockDevice find(String pid) {
		return pid == null ? null : IN_RANGE.get(pid);
	}

	byte[] answer(byte[] openData) {
		MDVirtualKey s = secrets;
		byte[] answer = new byte[17];
		answer[0] = '2';
		try {
			Cipher cipher = Cipher.getInstance(OpenDataCipher.TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, OpenDataCipher.secretKey(CryptoUtil.getKey(), CryptoUtil.encodeSsid(s.server_ssid)),
					new IvParameterSpec(openData, 0, 16));
			String[] f = new String(cipher.doFinal(openData, 16, openData.length - 16), StandardCharsets.UTF_8).split(",");
			long random = Long.parseLong(f[4]);
			answer[1] = (byte) (random >> 8);
			answer[2] = (byte) random;
			long time = (s.type != 0 && s.type != 3) ? s.time : 0;
			if (f.length == 6 && MiaodouKeyAgent.CMD_OPEN.equals(f[0]) && s.id2.equals(f[1]) && Long.parseLong(f[2]) == time
					&& s.dataPassword.equals(f[3]) && KeyUtil.generatePrivateKey(s.server_id + s.id2).equals(f[5])) {
				answer[0] = '0';
			}
		} catch (Exception e) {
			LogUtil.error("LockDevice", "refused open data: " + e);
		}
		return answer;
	}
}
