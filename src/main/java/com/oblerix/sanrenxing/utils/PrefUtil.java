/*
 * Wraps the app-private "setting_data" SharedPreferences behind one lazily built, process-wide
 * instance, and getInstance opens the file on first use. Every setter makes an editor and commits
 * at once, so the value is on disk when the call returns. close drops both the shared instance and
 * the preferences handle. After that, the old object answers reads with fallbacks and ignores
 * writes, and the next getInstance builds a fresh instance. Secrets are sealed with an AES key
 * kept in the Android Keystore.
 */
package com.oblerix.sanrenxing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class PrefUtil
{
	private Context mContext = null;
	private SharedPreferences mSharedPreferences = null;
	private SharedPreferences.Editor mEditor = null;

	private static PrefUtil mPrefUtil = null;

	public PrefUtil(Context context){
		mContext = context;
	}

	public static PrefUtil getInstance(Context context){
		if (mPrefUtil == null){
			// The application context is used so that the shared instance holds no reference to a
			// short-lived activity.
			mPrefUtil = new PrefUtil(context.getApplicationContext());
			mPrefUtil.open();
		}
		return mPrefUtil;
	}

	public void open(){
		mSharedPreferences = mContext.getSharedPreferences("setting_data", Context.MODE_PRIVATE);
	}

	public void close(){
		mPrefUtil = null;
		mSharedPreferences = null;
	}

	public boolean save(String key, String value){
		boolean result = false;
		if(mSharedPreferences != null){
			// true only means the preferences were open. The result of commit is not passed back.
			result = true;
			mEditor = mSharedPreferences.edit();
			mEditor.putString(key, value);
			mEditor.commit();
		}
		return result;
	}

	public void saveAll(String mStrPayPhone, int limitDay, int limitMonth, int limitTimes){
		if(mSharedPreferences != null){
			mEditor = mSharedPreferences.edit();
			// An empty or null phone leaves any stored payPhone unchanged. The three limits are
			// always written, all in the same commit.
			if(!TextUtils.isEmpty(mStrPayPhone)) {
				mEditor.putString("payPhone", mStrPayPhone);
			}
			mEditor.putInt("limit_day", limitDay);
			mEditor.putInt("limit_month", limitMonth);
			mEditor.putInt("limit_times", limitTimes);
			mEditor.commit();
		}
	}

	public String getString(String key, String defValue){
		// When closed, getString gives null, and getInt and getLong give 0, not defValue.
		String result = null;
		if(mSharedPreferences != null){
			result = mSharedPreferences.getString(key, defValue);
		}
		return result;
	}

	public int getInt(String key, int defValue){
		int result = 0;
		if(mSharedPreferences != null){
			result = mSharedPreferences.getInt(key, defValue);
		}
		return result;
	}

	public long getLong(String key, long defValue)
	{
		long result = 0;
		if(mSharedPreferences != null){
			result = mSharedPreferences.getLong(key, defValue);
		}
		return result;
	}

	public boolean get(String key, boolean defValue){
		// This returns true, not defValue, when preferences are not open.
		boolean result = true;
		if(mSharedPreferences != null){
			result = mSharedPreferences.getBoolean(key, defValue);
		}
		return result;
	}

	public void set(String key, boolean value){
		if(mSharedPreferences != null){
			mEditor = mSharedPreferences.edit();
			mEditor.putBoolean(key, value);
			mEditor.commit();
		}
	}

	public void set(String key, int value){
		if(mSharedPreferences != null){
			mEditor = mSharedPreferences.edit();
			mEditor.putInt(key, value);
			mEditor.commit();
		}
	}

	public void set(String key, long value){
		if(mSharedPreferences != null){
			mEditor = mSharedPreferences.edit();
			mEditor.putLong(key, value);
			mEditor.commit();
		}
	}

	public void set(String key, String value){
		if(mSharedPreferences != null){
			mEditor = mSharedPreferences.edit();
			mEditor.putString(key, value);
			mEditor.commit();
		}
	}

	/**
	 * Keeps a secret, such as the remembered password, sealed with AES-GCM under a key that never
	 * leaves the Android Keystore, as "iv:ciphertext" in Base64. What can't be sealed is not kept.
	 */
	public void setSecret(String key, String value){
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// No IV is supplied, so the Keystore picks a fresh random one for each call, and getIV
			// reads it back afterwards.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey());
			byte[] sealed = cipher.doFinal(value.getBytes("UTF-8"));
			set(key, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP));
		} catch (Exception e) {
			set(key, "");
		}
	}

	/** The secret setSecret kept, or defValue when none can be read. */
	public String getSecret(String key, String defValue){
		try {
			// Base64 output never contains ':', so a stored value splits into exactly the IV and
			// the ciphertext. A missing or empty entry gives only one part and fails at parts[1].
			String[] parts = getString(key, "").split(":");
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The 128-bit tag length matches the GCM default used when sealing. A changed
			// ciphertext fails the tag check, and the method returns defValue.
			cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
			return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return defValue;
		}
	}

	private static SecretKey secretKey() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		// The Keystore must be loaded before any lookup. The first call creates the key and later
		// calls reuse it by alias, so stored secrets stay readable only while that key exists.
		keyStore.load(null);
		if (keyStore.containsAlias("setting_data")) {
			return (SecretKey) keyStore.getKey("setting_data", null);
		}
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		generator.init(new KeyGenParameterSpec.Builder("setting_data", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
				.build());
		return generator.generateKey();
	}
}
