package com.oblerix.sanrenxing.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens, so that the app can be left from any of them.
 */
public class MyActivityManager {

	private static MyActivityManager instance;
	private final List<Activity> activities = new ArrayList<>();

	public static MyActivityManager getMyActivityManager() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exitAllActivity() {
		for (Activity activity : new ArrayList<>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
