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

	/**
	 * The constructor does not call open(). Until open() runs, reads return fallbacks and writes
	 * do nothing.
	 */
	public PrefUtil(Context paramContext){
		mContext = paramContext;
	}

	/**
	 * The first caller's application context is cached, so an Activity is not held. Every later
	 * call returns the same instance until close().
	 */
	public static PrefUtil getInstance(Context paramContext){
		if (mPrefUtil == null){
			mPrefUtil = new PrefUtil(paramContext.getApplicationContext());
			mPrefUtil.open();
		}
		return mPrefUtil;
	}

	public void open(){
		mSharedPreferences = mContext.getSharedPreferences("setting_data", Context.MODE_PRIVATE);
	}

	public void close(){
		// After close() this instance reads as empty: getString returns null, getInt and getLong
		// return 0, and get returns true. The next getInstance makes a new instance.
		mPrefUtil = null;
		mSharedPreferences = null;
	}

	public boolean save(String paramString1, String paramString2){
		boolean result = false;
		if(mSharedPreferences != null){
			result = true;
			mEditor = mSharedPreferences.edit();
			mEditor.putString(paramString1, paramString2);
			// commit writes synchronously before returning.
			mEditor.commit();
		}
		return result;
	}

	public void saveAll(String mStrPayPhone, int limitDay, int limitMonth, int limitTimes){
		if(mSharedPreferences != null){
			mEditor = mSharedPreferences.edit();
			// An empty phone leaves any stored payPhone as it is.
			if(!TextUtils.isEmpty(mStrPayPhone)) {
				mEditor.putString("payPhone", mStrPayPhone);
			}
			mEditor.putInt("limit_day", limitDay);
			mEditor.putInt("limit_month", limitMonth);
			mEditor.putInt("limit_times", limitTimes);
			mEditor.commit();
		}
	}

	public String getString(String paramString1, String paramString2){
		String result = null;
		if(mSharedPreferences != null){
			result = mSharedPreferences.getString(paramString1, paramString2);
		}
		return result;
	}

	public int getInt(String paramString, int paramInt){
		int result = 0;
		if(mSharedPreferences != null){
			result = mSharedPreferences.getInt(paramString, paramInt);
		}
		return result;
	}

	public long getLong(String paramString, long paramLong)
	{
		long result = 0;
		if(mSharedPreferences != null){
			result = mSharedPreferences.getLong(paramString, paramLong);
		}
		return result;
	}

	public boolean get(String paramString, boolean paramBoolean){
		// This returns true, not paramBoolean, when preferences are not open.
		boolean mBoolean = true;
		if(mSharedPreferences != null){
			mBoolean = mSharedPreferences.getBoolean(paramString, paramBoolean);
		}
		return mBoolean;
	}

	public void set(String paramString, boolean paramBoolean){
		if(mSharedPreferences != null){
			mEditor = mSharedPreferences.edit();
			mEditor.putBoolean(paramString, paramBoolean);
			mEditor.commit();
		}
	}

	public void set(String paramString, int paramInt){
		if(mSharedPreferences != null){
			mEditor = mSharedPreferences.edit();
			mEditor.putInt(paramString, paramInt);
			mEditor.commit();
		}
	}

	public void set(String paramString, long paramLong){
		if(mSharedPreferences != null){
			mEditor = mSharedPreferences.edit();
			mEditor.putLong(paramString, paramLong);
			mEditor.commit();
		}
	}

	public void set(String paramString1, String paramString2){
		if(mSharedPreferences != null){
			mEditor = mSharedPreferences.edit();
			mEditor.putString(paramString1, paramString2);
			mEditor.commit();
		}
	}

	/**
	 * Keeps a secret, such as the remembered password, sealed with AES-GCM under a key that never
	 * leaves the Android Keystore, as "iv:ciphertext" in Base64. What can't be sealed is not kept.
	 */
	public void setSecret(String paramString1, String paramString2){
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey());
			byte[] sealed = cipher.doFinal(paramString2.getBytes("UTF-8"));
			set(paramString1, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP));
		} catch (Exception e) {
			set(paramString1, "");
		}
	}

	/** The secret setSecret kept, or paramString2 when none can be read. */
	public String getSecret(String paramString1, String paramString2){
		try {
			String[] parts = getString(paramString1, "").split(":");
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
			return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return paramString2;
		}
	}

	private static SecretKey secretKey() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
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
