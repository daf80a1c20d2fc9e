/*
 * Drives the door tab of MainActivity under Robolectric against the fake service from ServiceRule.
 * Each test seeds or edits the service's key list for the test phone, signs in and opens the app
 * through start(), then checks rows, dialogs, toasts and what the service recorded. The helpers
 * read through the fragment view kept in page, so start() must run before row, menu or
 * pullToRefresh. Each action that talks to the service is followed by settle() so its reply lands
 * before the asserts. RedirectingWebView stands in for the WebView engine in the banner test so
 * that a redirect from a page reaches the page's client.
 */
package com.oblerix.sanrenxing.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.ServiceRule;
import com.oblerix.sanrenxing.bean.LoginInfoBean;
import com.oblerix.sanrenxing.bean.MyUser;
import com.oblerix.sanrenxing.dialog.ProlongKeyDialog;
import com.oblerix.sanrenxing.ui.MainActivity;
import com.oblerix.sanrenxing.ui.web.WebActivity;
import com.oblerix.sanrenxing.view.banner.Banner;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static com.oblerix.sanrenxing.ServiceRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 9, 10, 11 and 12: the door tab's key list, sharing, renaming, renewing and banners, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DoorFragmentTest {

	/**
	 * Used both to log in and to index the service's key list.
	 */
	private static final String TEL = "13800000001";
	/**
	 * Milliseconds in a day: 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Rule
	public ServiceRule service = new ServiceRule();

	private MainActivity activity;
	private View page;

	/** Logs in, starts the app and waits until the door tab has shown what the service sent. */
	private RecyclerView start() throws Exception {
		LoginInfoBean bean = new LoginInfoBean();
		// Gson maps the service's login reply into MyUser; saving it makes MainActivity start
		// already signed in.
		bean.mData = new Gson().fromJson(service.get().login(TEL, "123456"), MyUser.class);
		AppContext.getInstance().saveLoginInfo(bean);
		// setup() runs create, start and resume.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// The last DoorFragment found wins; if none is found, page keeps its earlier value.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof DoorFragment) {
				page = f.getView();
			}
		}
		return (RecyclerView) page.findViewById(R.id.fragment_door_rv_key);
	}

	private View row(int position) {
		// Binds a fresh holder instead of reading an attached child, so it works whether or not
		// the list has been laid out.
		RecyclerView list = (RecyclerView) page.findViewById(R.id.fragment_door_rv_key);
		// View type 0 is used for every position.
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(holder, position);
		return holder.itemView;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int background(View row) {
		// The resource id the row's background drawable was inflated from.
		return shadowOf(row.findViewById(R.id.item_keylist_ll_bg).getBackground()).getCreatedFromResId();
	}

	private void pullToRefresh() throws Exception {
		// The refresh listener sits in a private field, so it is read by reflection and called the
		// way a swipe would call it.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.fragment_door_srl_keylist))).onRefresh();
		settle();
	}

	/** Opens a key's menu and picks share or rename; returns the dialog that comes up. */
	private Dialog menu(int position, int item) {
		RecyclerView list = (RecyclerView) page.findViewById(R.id.fragment_door_rv_key);
		// The row at position must already be attached to the list, or
		// findViewHolderForAdapterPosition gives null.
		list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_keylist_ll_key_show).performClick();
		// The key menu is a popup window; item picks the share or rename entry inside it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** What the user's scroll does: the picker moves and tells its listener. */
	private static void pick(Dialog dialog, int id, int value) {
		NumberPicker picker = (NumberPicker) dialog.findViewById(id);
		int old = picker.getValue();
		// NumberPicker.setValue does not notify the listener, so the next line calls it with the
		// old and new values.
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	private static List<Dialog> renewalOffers() {
		List<Dialog> offers = new ArrayList<>();
		// Robolectric keeps every dialog shown in the test, including closed ones, so the list
		// grows with each offer and keeps its order.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProlongKeyDialog) {
				offers.add(dialog);
			}
		}
		return offers;
	}

	private String str(int id) {
		return activity.getString(id);
	}

	@Test
	public void keysAreListedAndPullToRefreshReadsThemAgain() throws Exception {
		RecyclerView list = start();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getItemCount());
		View east = row(0);
		assertEquals("East gate", text(east, R.id.item_keylist_tv_key));
		assertEquals("Green Court", text(east, R.id.item_keylist_tv_name));
		// Read from the service's seed so the expected date follows whatever deadline the seed
		// holds.
		long deadline = service.get().keys(TEL).get(0).get("deadline").getAsLong();
		assertEquals(DateFormat.format("yyyy-MM-dd", deadline).toString(), text(east, R.id.item_keylist_tv_date));
		// Expected frames: row 0 default, row 1 expired.
		assertEquals(R.drawable.frame_keylist_default, background(east));
		assertEquals(R.drawable.frame_keylist_expired, background(row(1)));

		// Only the service side changes; the new name can only appear if the refresh fetches
		// again.
		service.get().keys(TEL).get(0).addProperty("key_name", "Front gate");
		pullToRefresh();
		assertEquals("Front gate", text(row(0), R.id.item_keylist_tv_key));

		// Null active network info is what the app sees as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		service.get().keys(TEL).get(0).addProperty("key_name", "Back gate");
		pullToRefresh(); // offline: the stored list stays
		assertEquals(str(R.string.NetWorkException), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Front gate", text(row(0), R.id.item_keylist_tv_key));
	}

	@Test
	public void noKeysShowsTheNoKeyView() throws Exception {
		// Emptied before start so the first load already finds no keys.
		service.get().keys(TEL).clear();
		RecyclerView list = start();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_door_no_key).getVisibility());
		assertEquals(str(R.string.just_has_no_key), text(page, R.id.no_open_door_tv_info));
	}

	@Test
	public void aStaleSessionLogsOut() throws Exception {
		start();
		service.get().login(TEL, "123456"); // a login elsewhere makes the app's token stale
		pullToRefresh();
		// The app treats the rejected token by logging out, and the tab falls back to the no-key
		// view.
		assertFalse(AppContext.getInstance().isLogin());
		assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_door_no_key).getVisibility());
	}

	@Test
	public void shareChecksThePeriodAndHandsTheLinkToWeChat() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// a zone where it is now about noon, so the picked times below fall where the test means
		int offset = 720 - (int) (now / 60000 % 1440);
		// Minutes past midnight UTC set the zone. E.g. at 03:00 UTC: 180 minutes, offset 720 - 180
		// = 540, zone GMT+09:00, local 12:00; at 20:00 UTC: 1200 minutes, offset -480, GMT-08:00,
		// local 12:00 again.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
		try {
			service.get().keys(TEL).get(1).addProperty("deadline", now + DAY + 60000); // tomorrow 12:01
			start();
			final List<Object> sent = new ArrayList<>();
			// The proxy records each sendReq argument and forwards every call to the real api, so
			// the app behaves as before.
			final IWXAPI wx = AppContext.api;
			AppContext.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, args) -> {
				if (m.getName().equals("sendReq")) {
					sent.add(args[0]);
				}
				return m.invoke(wx, args);
			});
			Dialog share = menu(1, R.id.pop_key_show_ll_share_key);
			share.findViewById(R.id.dialog_share_key_btn_confirm).performClick(); // end = start
			assertEquals(str(R.string.key_shre_time_hint), ShadowToast.getTextOfLatestToast());
			// 23:00 tomorrow lies past the key's 12:01 deadline, so the second hint is expected.
			pick(share, R.id.dialog_share_key_np_end_day, 1);
			pick(share, R.id.dialog_share_key_np_end_hour, 23);
			share.findViewById(R.id.dialog_share_key_btn_confirm).performClick(); // tomorrow 23:00
			assertEquals(str(R.string.key_shre_time_hint2), ShadowToast.getTextOfLatestToast());
			pick(share, R.id.dialog_share_key_np_end_hour, 0);
			pick(share, R.id.dialog_share_key_np_end_min, 30);
			share.findViewById(R.id.dialog_share_key_btn_confirm).performClick(); // tomorrow 00:30
			settle();

			assertEquals(1, service.get().shares().size());
			JsonObject made = service.get().shares().get(0);
			assertEquals("9002", made.get("key_id").getAsString());
			// expire_time has the form yyyyMMddHHmmss: tomorrow's date followed by 003000 for
			// 00:30:00.
			assertEquals(DateFormat.format("yyyyMMdd", now + DAY) + "003000", made.get("expire_time").getAsString());
			SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
			// The link handed over must point at the fake service's share path.
			assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith(service.get().baseUrl() + "/share/"));
			assertEquals(str(R.string.share_key_fail), ShadowToast.getTextOfLatestToast()); // WeChat is not installed
		} finally {
			// Restored even when an assert fails, so later tests keep the host zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void renameRefusesAnEmptyNameAndShowsTheNewOne() throws Exception {
		start();
		Dialog rename = menu(0, R.id.pop_key_show_ll_rename);
		EditText name = (EditText) rename.findViewById(R.id.dialog_edit_keyname_et_password);
		// A name of spaces only must count as empty; the dialog stays open after the refusal.
		name.setText("  ");
		rename.findViewById(R.id.dialog_edit_keyname_btn_confirm).performClick();
		assertEquals(str(R.string.keyname_cannot_null), ShadowToast.getTextOfLatestToast());
		assertTrue(rename.isShowing());
		name.setText("Front door");
		rename.findViewById(R.id.dialog_edit_keyname_btn_confirm).performClick();
		settle();
		assertEquals("Front door", service.get().keys(TEL).get(0).get("key_name").getAsString());
		List<String> names = new ArrayList<>();
		// Both rows are read because the renamed key's position can change.
		for (int i = 0; i < 2; i++) {
			names.add(text(row(i), R.id.item_keylist_tv_key));
		}
		assertTrue(names.toString(), names.contains("Front door")); // a saved row goes to the end
	}

	@Test
	public void keysNearTheirEndAreOfferedForRenewalOnceADay() throws Exception {
		// Three days left puts East gate near its end.
		service.get().keys(TEL).get(0).addProperty("deadline", System.currentTimeMillis() + 3 * DAY);
		start();
		List<Dialog> offers = renewalOffers();
		assertEquals(1, offers.size());
		assertTrue(text(offers.get(0).getWindow().getDecorView(), R.id.dialog_prolong_key_tv_password).contains("East gate"));
		offers.get(0).findViewById(R.id.dialog_prolong_key_btn_cancel).performClick(); // not now: the next key follows
		offers = renewalOffers();
		assertEquals(2, offers.size());
		assertTrue(text(offers.get(1).getWindow().getDecorView(), R.id.dialog_prolong_key_tv_password).contains("West gate"));
		long deadline = service.get().keys(TEL).get(1).get("deadline").getAsLong();
		// Confirms the offer for West gate, the second key.
		offers.get(1).findViewById(R.id.dialog_prolong_key_btn_confirm).performClick();
		settle();
		// Renewal adds 30 days to the deadline the key had before.
		assertEquals(deadline + 30 * DAY, service.get().keys(TEL).get(1).get("deadline").getAsLong());
		assertEquals("West gate renewed", ShadowToast.getTextOfLatestToast());

		pullToRefresh(); // East gate is still near its end, but was answered today
		// No third offer: the count stays at the two already shown.
		assertEquals(2, renewalOffers().size());
	}

	@Test
	public void backgroundAndRenewalFollowTheKeysTimes() throws Exception {
		List<JsonObject> keys = service.get().keys(TEL);
		keys.clear();
		long now = System.currentTimeMillis();
		// start and deadline in days from now: long key near its end, long key far from it, short key
		// within a day of it, short key with two days left, expired key, key not yet active
		double[][] times = {{-30, 7}, {-300, 60}, {-2, 0.5}, {-1, 2}, {-30, -1}, {1, 5}};
		// Expected per key: frames only where a key is near its end, with the expired key and the
		// not-yet-active key keeping the default frame.
		int[] backgrounds = {R.drawable.frame_keylist_expired, R.drawable.frame_keylist_default, R.drawable.frame_keylist_expired,
				R.drawable.frame_keylist_default, R.drawable.frame_keylist_default, R.drawable.frame_keylist_default};
		for (int i = 0; i < times.length; i++) {
			// Each key gets its own lock, a copy of MD00A1 stored under pid P0 to P5, so every
			// key's pid finds a lock.
			JsonObject lock = service.get().locks().get("MD00A1").deepCopy();
			lock.addProperty("pid", "P" + i);
			service.get().locks().put("P" + i, lock);
			JsonObject key = new JsonObject();
			key.addProperty("lock_id", "K" + i);
			key.addProperty("key_name", "Key " + i);
			key.addProperty("pid", "P" + i);
			// Fractional days are scaled before the cast: 0.5 days gives 43,200,000 ms.
			key.addProperty("start_time", now + (long) (times[i][0] * DAY));
			key.addProperty("deadline", now + (long) (times[i][1] * DAY));
			keys.add(key);
		}
		start();
		for (int i = 0; i < times.length; i++) {
			// The message names the key index when a frame is wrong.
			assertEquals("key " + i, backgrounds[i], background(row(i)));
		}
		List<Dialog> offers = renewalOffers();
		// Only key 0, the long key with 7 days left, is offered.
		assertEquals(1, offers.size());
		assertTrue(text(offers.get(0).getWindow().getDecorView(), R.id.dialog_prolong_key_tv_password).contains("Key 0"));
	}

	@Test
	@Config(shadows = RedirectingWebView.class)
	public void bannersShowTheirPicturesAndOpenTheirPagesCountingTheClicks() throws Exception {
		start();
		// The banner's first child is its ViewPager.
		ViewPager pages = (ViewPager) ((Banner) page.findViewById(R.id.fragment_open_door_banner)).getChildAt(0);
		assertEquals(2, pages.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			ImageView image = (ImageView) pages.getChildAt(i);
			// Waits until each picture has finished loading through Glide.
			ServiceRule.waitFor(() -> {
				Drawable shown = image.getDrawable();
				// During the fade, layer 1 of the TransitionDrawable is the loaded picture.
				shown = shown instanceof TransitionDrawable ? ((TransitionDrawable) shown).getDrawable(1) : shown; // a fade from the placeholder
				return shown instanceof GlideBitmapDrawable;
			});
		}
		((View) pages.getAdapter().instantiateItem(pages, 0)).performClick();
		// The banner click opens WebActivity with the page's address as the url extra.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(service.get().baseUrl() + "/page/news", web.getStringExtra("url"));
		// The page really answers on the fake service.
		assertEquals(200, ServiceRule.fetch(web.getStringExtra("url")).getResponseCode());
		settle();
		// The click is counted once for banner R1.
		assertEquals(1, service.get().bannerClicks("R1"));

		((View) pages.getAdapter().instantiateItem(pages, 1)).performClick(); // type "2": the page's redirect
		// The second banner ends on the page its address redirects to.
		web = shadowOf(activity).getNextStartedActivity();
		assertEquals(service.get().baseUrl() + "/page/offer", web.getStringExtra("url"));
		settle();
		assertEquals(1, service.get().bannerClicks("R2"));
	}

	/** The host's web engine: it fetches the page and hands a redirect to the page's client. */
	@Implements(WebView.class)
	public static class RedirectingWebView extends ShadowWebView {
		/**
		 * The WebView being shadowed, passed on to its client.
		 */
		@RealObject
		private WebView real;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// The parent keeps Robolectric's record of the last loaded URL.
			super.loadUrl(url);
			try {
				HttpURLConnection connection = ServiceRule.fetch(url);
				// Dividing by 100 catches any 3xx status, e.g. 302.
				if (connection.getResponseCode() / 100 == 3) {
					// Location is resolved against the requested URL, so a relative redirect
					// becomes an absolute address.
					getWebViewClient().shouldOverrideUrlLoading(real, new URL(new URL(url), connection.getHeaderField("Location")).toString());
				}
			} catch (IOException e) {
				// loadUrl cannot declare IOException, so it is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
	}
}
