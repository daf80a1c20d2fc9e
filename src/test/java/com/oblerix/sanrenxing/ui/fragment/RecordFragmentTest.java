/*
 * Checks the record tab: records written straight into the local table by opened() appear grouped
 * by day in an ExpandableListView, a day can be ticked and deleted, and an empty tab shows an info
 * view, with an add-device button when the user has no keys. openRecordTab starts MainActivity,
 * waits for the keys if logged in, switches to the tab and keeps the RecordFragment view in page.
 * The helpers then read through that view and the adapter. click() clears xUtils' click debounce
 * so back-to-back clicks in one test all count.
 */
package com.oblerix.sanrenxing.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.ServiceRule;
import com.oblerix.sanrenxing.adapter.OpenDoorRecordExpandableAdapter;
import com.oblerix.sanrenxing.api.remote.BlzxApi;
import com.oblerix.sanrenxing.bean.LoginInfoBean;
import com.oblerix.sanrenxing.bean.MiaoDouLockKey;
import com.oblerix.sanrenxing.bean.MyUser;
import com.oblerix.sanrenxing.bean.OpenDoorRecord;
import com.oblerix.sanrenxing.db.MyDBManager;
import com.oblerix.sanrenxing.ui.MainActivity;
import com.oblerix.sanrenxing.ui.web.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

	@Rule
	public ServiceRule service = new ServiceRule();

	private MainActivity activity;
	private View page;

	/**
	 * Keeps the current seconds and milliseconds; e.g. at(1, 20, 5) is yesterday at 20:05 with the
	 * present second.
	 */
	private static long at(int daysAgo, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTimeInMillis();
	}

	/** Saves a record as the door tab does after an open. */
	private static void opened(String lock, long time, int result, String userId) throws Exception {
		OpenDoorRecord record = new OpenDoorRecord();
		record.lockName = lock;
		// Times are stored as decimal strings of milliseconds.
		record.startTime = "" + time;
		record.endTime = "" + time;
		record.openResult = result;
		// bak1 holds the id of the user who opened the door.
		record.bak1 = userId;
		MyDBManager.keysDBDao.save(record);
	}

	private void login() {
		LoginInfoBean bean = new LoginInfoBean();
		bean.mData = new Gson().fromJson(service.get().login("13800000001", "123456"), MyUser.class);
		AppContext.getInstance().saveLoginInfo(bean);
	}

	/** Starts the app and opens the record tab. */
	private ExpandableListView openRecordTab() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Keys only arrive when logged in; whether the user has keys decides whether the
		// add-device button shows.
		if (AppContext.getInstance().isLogin()) {
			ServiceRule.waitFor(() -> MyDBManager.keysDBDao.selector(MiaoDouLockKey.class).count() > 0);
		}
		activity.findViewById(R.id.main_tab_rb_record).performClick();
		// Runs the queued main-thread work so the fragment switch completes.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof RecordFragment) {
				page = f.getView();
			}
		}
		return (ExpandableListView) page.findViewById(R.id.fragment_record_lv_opendate);
	}

	private static String day(long time) {
		return DateFormat.format("yyyy年MM月dd日", time).toString();
	}

	/** xUtils drops a click that comes within 300 ms (real time) of the last one: as if a user paused. */
	private static void click(View view) throws Exception {
		// The time is a static field in xUtils' handler, so it is reset by reflection.
		ReflectionHelpers.setStaticField(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
		view.performClick();
	}

	private void tickDayAndConfirm(ExpandableListView list, int group) throws Exception {
		TextView title = (TextView) page.findViewById(R.id.title_righttv);
		click(title);
		OpenDoorRecordExpandableAdapter adapter = (OpenDoorRecordExpandableAdapter) list.getExpandableListAdapter();
		// The first title click enters select mode.
		assertTrue(adapter.isSelectState);
		CheckBox tick = (CheckBox) adapter.getGroupView(group, false, null, list).findViewById(R.id.item_record_group_cb_check);
		assertEquals(View.VISIBLE, tick.getVisibility());
		tick.performClick();
		// Ticking a day also expands that day's group.
		assertTrue(list.isGroupExpanded(group));
		// The second title click deletes the ticked days.
		click(title);
	}

	@Test
	public void recordsOfTwoDaysAreListedAndATickedDayIsDeleted() throws Exception {
		login();
		String user = AppContext.getInstance().getLoginUserID();
		opened("East gate", at(2, 9, 0), 1, user);
		opened("East gate", at(1, 9, 0), 1, user);
		opened("West gate", at(1, 20, 5), 1, user);
		ExpandableListView list = openRecordTab();

		OpenDoorRecordExpandableAdapter adapter = (OpenDoorRecordExpandableAdapter) list.getExpandableListAdapter();
		// Two days: yesterday is group 0.
		assertEquals(2, adapter.getGroupCount());
		View group = adapter.getGroupView(0, false, null, list);
		assertEquals(day(at(1, 0, 0)), ((TextView) group.findViewById(R.id.item_record_group_tv_date)).getText().toString());
		assertEquals(2, adapter.getChildrenCount(0));
		View child = adapter.getChildView(0, 0, false, null, list);
		// The later open of yesterday comes first in the group.
		assertEquals("West gate", ((TextView) child.findViewById(R.id.item_record_child_tv_name)).getText().toString());
		assertEquals("20:05", ((TextView) child.findViewById(R.id.item_record_child_tv_time)).getText().toString());

		// Group 1 is two days ago.
		tickDayAndConfirm(list, 1);
		adapter = (OpenDoorRecordExpandableAdapter) list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertEquals(day(at(1, 0, 0)), day(Long.parseLong(adapter.getChild(0, 0).startTime)));
		// Yesterday's two records remain in the table.
		assertEquals(2, MyDBManager.keysDBDao.selector(OpenDoorRecord.class).count());

		// the last day gone: the empty view, without the add-device button as the user has keys
		tickDayAndConfirm(list, 0);
		assertNull(MyDBManager.keysDBDao.selector(OpenDoorRecord.class).findFirst());
		assertEquals(View.VISIBLE, page.findViewById(R.id.frgament_record_ll_no_record).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.frgament_record_ll_no_record_btn).getVisibility());
	}

	@Test
	public void recordsGroupByCalendarDayAndOnlyTheUsersOpenedDoorsShow() throws Exception {
		login();
		String user = AppContext.getInstance().getLoginUserID();
		opened("East gate", at(1, 0, 0), 1, user);
		// Both ends of yesterday fall in one group.
		opened("East gate", at(1, 23, 59), 1, user);
		opened("West gate", at(2, 23, 59), 1, user);
		// A failed open is left out, and so is another user's record on the next line.
		opened("West gate", at(3, 12, 0), 0, user);
		opened("West gate", at(4, 12, 0), 1, "10002");
		opened("West gate", at(5, 12, 0), 0, ""); // failed while logged out
		ExpandableListView list = openRecordTab();

		OpenDoorRecordExpandableAdapter adapter = (OpenDoorRecordExpandableAdapter) list.getExpandableListAdapter();
		// Groups: yesterday with 2 records and two days ago with 1.
		assertEquals(2, adapter.getGroupCount());
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		assertEquals(day(at(2, 0, 0)), day(Long.parseLong(adapter.getChild(1, 0).startTime)));
	}

	@Test
	public void withoutRecordsOrKeysTheAddDeviceButtonOpensTheLockManager() throws Exception {
		// Run without login, so there are neither records nor keys.
		openRecordTab();
		assertEquals(View.VISIBLE, page.findViewById(R.id.frgament_record_ll_no_record).getVisibility());
		assertEquals(activity.getString(R.string.no_opne_door_record),
				((TextView) page.findViewById(R.id.frgament_record_ll_no_record_info)).getText().toString());
		View add = page.findViewById(R.id.frgament_record_ll_no_record_btn);
		assertEquals(View.VISIBLE, add.getVisibility());
		// Drains the activities started during startup so the next one read comes from the click.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		click(add);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The button opens the lock manager page on the API base URL.
		assertEquals(BlzxApi.API_BASE_URL + BlzxApi.url_lock_manager, web.getStringExtra("url"));
		assertEquals(200, ServiceRule.fetch(web.getStringExtra("url")).getResponseCode());
	}
}
