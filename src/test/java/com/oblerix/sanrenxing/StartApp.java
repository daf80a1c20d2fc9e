package com.oblerix.sanrenxing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblerix.sanrenxing.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (README: mvn -B test -Dtest=StartApp). Only the host's part: the service
 * stand-in on loopback with the seed (ServiceRule), then Robolectric creates the application and
 * the launcher activity from the manifest, and the first screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Rule
	public ServiceRule service = new ServiceRule();

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServiceRule.settle();
		System.out.println("Service stand-in: " + service.get().baseUrl());
		for (int id : new int[] { R.id.main_tab_rb_record, R.id.main_tab_rb_door, R.id.main_tab_rb_manage }) {
			RadioButton tab = activity.findViewById(id);
			System.out.println("Tab: " + tab.getText() + (tab.isChecked() ? "  (shown)" : ""));
		}
		View noKey = activity.findViewById(R.id.fragment_door_no_key);
		if (noKey.getVisibility() == View.VISIBLE) {
			System.out.println("Door tab: " + ((TextView) activity.findViewById(R.id.no_open_door_tv_info)).getText());
		} else {
			RecyclerView keys = activity.findViewById(R.id.fragment_door_rv_key);
			System.out.println("Door tab: " + keys.getAdapter().getItemCount() + " keys");
		}
	}
}
