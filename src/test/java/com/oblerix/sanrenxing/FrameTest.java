package com.oblerix.sanrenxing;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.dalretec.miaodou.sdk.MiaodouKeyAgent;
import com.oblerix.sanrenxing.base.BaseFragment;
import com.oblerix.sanrenxing.ui.MainActivity;
import com.oblerix.sanrenxing.ui.activity.ShowInfoActivity;
import com.oblerix.sanrenxing.ui.fragment.DoorFragment;
import com.oblerix.sanrenxing.utils.MyActivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.view.annotation.ContentView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	@Rule
	public ServiceRule service = new ServiceRule();

	@Test
	public void startOpensOnTheDoorTabWithDoorFragmentAsTheLockListener() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServiceRule.settle();
		assertTrue(((RadioButton) activity.findViewById(R.id.main_tab_rb_door)).isChecked());
		ViewPager pager = activity.findViewById(R.id.vp_content);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 1 is the middle of the three pages, the one behind the door tab checked above.
		assertEquals(1, pager.getCurrentItem());
		Fragment door = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
		assertTrue(door instanceof DoorFragment);
		// The private static field is read by reflection; it must be the very instance the adapter
		// returns for page 1, not just another DoorFragment.
		assertSame(door, ReflectionHelpers.getStaticField(MiaodouKeyAgent.class, "listener"));
	}

	@Test
	public void pagerVisibilityDrivesFirstVisibleOnceAndEachChange() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServiceRule.settle();
		Probe probe = new Probe();
		probe.setUserVisibleHint(false);
		activity.getSupportFragmentManager().beginTransaction().add(R.id.vp_content, probe).commitNow();
		assertEquals(new ArrayList<String>(), probe.calls);
		probe.setUserVisibleHint(true);
		probe.setUserVisibleHint(false);
		probe.setUserVisibleHint(true);
		// Only the first change to visible adds "first", and it comes before "visible true". Later
		// changes add only "visible" entries, so true, false, true gives four entries in all.
		assertEquals("[first, visible true, visible false, visible true]", probe.calls.toString());
	}

	@Test
	public void exitAllActivityFinishesEveryOpenScreen() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second, different activity is open, so the check covers more than one screen.
		Activity info = Robolectric.buildActivity(ShowInfoActivity.class, new Intent().putExtra("content", "x")).setup().get();
		ServiceRule.settle();
		// The manager is a singleton, and both activities built in this test must be finishing
		// afterwards.
		MyActivityManager.getMyActivityManager().exitAllActivity();
		assertTrue(main.isFinishing());
		assertTrue(info.isFinishing());
	}

	/**
	 * The xUtils annotation gives the probe a layout; only its callbacks matter here.
	 */
	@ContentView(R.layout.layout_title_bar)
	public static class Probe extends BaseFragment {
		/**
		 * Callbacks are recorded in the order they fire, so order and repeats are both checked.
		 */
		final List<String> calls = new ArrayList<>();

		@Override
		protected void onFragmentFirstVisible() {
			calls.add("first");
		}

		@Override
		protected void onFragmentVisibleChange(boolean isVisible) {
			calls.add("visible " + isVisible);
		}

		@Override
		public void currentShowing() {
		}
	}
}
