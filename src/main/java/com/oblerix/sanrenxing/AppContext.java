/*
 * Starts the app-wide services once at launch and keeps the login state in memory, backed by two
 * cache files. The static toast helpers and getInstance depend on the instance that onCreate sets,
 * so they work only after it has run. The session (MyUser) is written by saveLoginInfo and the
 * profile (User) by updateUserInfo and its two helpers. logout clears both fields, deletes both
 * files and broadcasts the logout action.
 */
package com.oblerix.sanrenxing;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.oblerix.sanrenxing.bean.LoginInfoBean;
import com.oblerix.sanrenxing.bean.MyUser;
import com.oblerix.sanrenxing.bean.User;
import com.oblerix.sanrenxing.cache.CacheManager;
import com.oblerix.sanrenxing.db.MyDBManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

/**
 * The application: sets up xUtils, the key database, Fresco and the WeChat API, and keeps who is
 * logged in (the login user and the profile are kept as cache files, so they outlive a restart).
 */
public class AppContext extends Application {

	private static final String FILE_LOGIN_MY_USER = "login_my_user";
	private static final String FILE_LOGIN_USER = "login_user";

	private static AppContext instance;
	public static IWXAPI api;

	private MyUser mLoginMyUser;
	private User mLoginUser;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because getInstance returns it and every static toast helper
		// passes it as the Context.
		instance = this;
		x.Ext.init(this);
		MyDBManager.init();
		Fresco.initialize(this);
		api = WXAPIFactory.createWXAPI(this, getString(R.string.appid), true);
		api.registerApp(getString(R.string.appid));
		// A null result from either read leaves that field null, and isLogin then reports false
		// until saveLoginInfo stores a session.
		mLoginMyUser = (MyUser) CacheManager.readObject(this, FILE_LOGIN_MY_USER);
		mLoginUser = (User) CacheManager.readObject(this, FILE_LOGIN_USER);
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static void showToast(String message) {
		Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
	}

	public static void showToast(int message) {
		Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
	}

	public static void showToastShort(String message) {
		Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToastShort(int message) {
		Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
	}

	public void saveLoginInfo(LoginInfoBean mLoginInfoBean) {
		mLoginMyUser = mLoginInfoBean.getData();
		CacheManager.saveObject(this, mLoginMyUser, FILE_LOGIN_MY_USER);
	}

	public boolean isLogin() {
		return mLoginMyUser != null;
	}

	public MyUser getLoginMyUser() {
		return mLoginMyUser;
	}

	public String getLoginUserID() {
		// Returns "" rather than null when nobody is logged in.
		return isLogin() ? mLoginMyUser.getUserid() : "";
	}

	public String getTel() {
		return isLogin() ? mLoginMyUser.getTel() : "";
	}

	public User getLoginUser() {
		return mLoginUser;
	}

	public void updateUserInfo(User user) {
		mLoginUser = user;
		CacheManager.saveObject(this, mLoginUser, FILE_LOGIN_USER);
	}

	public void updateNickName(String nickname) {
		// With no cached profile a fresh User is made, so the other field stays null. For example,
		// calling updateNickName with no cached profile saves a profile that holds only the
		// nickname.
		User user = mLoginUser == null ? new User() : mLoginUser;
		user.setNickname(nickname);
		updateUserInfo(user);
	}

	public void updateHead(String head) {
		User user = mLoginUser == null ? new User() : mLoginUser;
		user.setHead(head);
		updateUserInfo(user);
	}

	public void logout() {
		mLoginMyUser = null;
		mLoginUser = null;
		// Files are deleted under the same names the saves used.
		deleteFile(FILE_LOGIN_MY_USER);
		deleteFile(FILE_LOGIN_USER);
		sendBroadcast(new Intent("com.oblerix.action.LOGOUT"));
	}

	public String getAndroidId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
