package com.dalretec.miaodou.sdk.core.cipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the lock vendor SDK's open-data cipher (the vendor library can't be had): AES/CBC
 * from javax.crypto under a key derived from the SDK key and the lock's encoded ssid. The clear
 * text is "command,id2,time,dataPassword,random,privateKey" (time is 0 when the key type carries
 * none); the result is the random 16-byte IV followed by the cipher text. LockDevice reads it.
 */
public class OpenDataCipher {

	public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private final SecretKeySpec secretKey;
	private final boolean withTime;

	public OpenDataCipher(byte[] key, byte[] encodedSsid, boolean withTime) {
		this.secretKey = secretKey(key, encodedSsid);
		this.withTime = withTime;
	}

	/** The AES key: the first 16 bytes of SHA-256(key, encodedSsid). */
	public static SecretKeySpec secretKey(byte[] key, byte[] encodedSsid) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(key);
			md.update(encodedSsid);
			return new SecretKeySpec(Arrays.copyOf(md.digest(), 16), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] encrypt(String privateKey, String id2, long time, String dataPassword, String command, long random) {
		String clear = command + "," + id2 + "," + (withTime ? time : 0) + "," + dataPassword + "," + random + "," + privateKey;
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, iv.length + body.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
