/*
 * Robolectric tests that start MainActivity with the app's launcher intent and drive its bottom
 * tabs, the Me tab header and the flow that consumes a paid order through DaiXFActivity and
 * ShanChu_XF. They check views, started intents, popups and the test server's order records. The
 * three static helpers build the launcher intent, read which drawable resource an ImageView was
 * created from, and click a tab and then drain the main looper so the switch is applied before the
 * assertions. Tests that read user data call the inherited logIn first, and they use waitFor
 * wherever an answer from the server has to arrive.
 */
package com.alvivel.hudong_meidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvivel.hudong_meidian.wode.DaiXFActivity;
import com.alvivel.hudong_meidian.wode.DengLuActivity;
import com.alvivel.hudong_meidian.wode.SheZhiActivity;
import com.alvivel.hudong_meidian.wode.ShanChu_XF;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J1, J29, J43, J44: MainActivity as the launcher starts it, the Me tab, consuming an order. */
public class MainTest extends AppTestCase {

	/**
	 * Asks the package manager for the launcher intent of the app's own package, so every test
	 * starts the activity the way the manifest declares it.
	 */
	private static Intent launch() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private static int icon(Activity a, int id) {
		// The shadow of the ImageView's drawable reports the resource id it was created from, so
		// selected and unselected tab icons can be compared with R.drawable constants; the view
		// must be an ImageView that has a drawable.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void tab(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, such as a fragment transaction,
		// before the caller asserts on the tab's views.
		ShadowLooper.idleMainLooper();
	}


	@Test
	public void opensOnTheHomeTabAndSwitchesTabs() throws Exception {
		// The launcher intent must name MainActivity, or every other test here would start a
		// different screen.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		final MainActivity a = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
		assertEquals(R.drawable.sicon2, icon(a, R.id.img_s_icon));
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content1) instanceof ShouyeFragment);
		// The payment preferences are filled after start-up, so the test waits for the PID key
		// before it reads the seller value from the same file.
		waitFor(() -> a.getSharedPreferences("zhifu_mishi", Context.MODE_PRIVATE).contains("PID"));
		assertEquals("pay@example.com", a.getSharedPreferences("zhifu_mishi", Context.MODE_PRIVATE).getString("seller", ""));

		// Opening the Me tab swaps two icons: the home icon turns to its unselected drawable and
		// the Me icon to its selected one, and the nickname header appears.
		tab(a, R.id.rl_me_tab);
		assertEquals(R.drawable.sicon, icon(a, R.id.img_s_icon));
		assertEquals(R.drawable.wicon2, icon(a, R.id.img_w_icon));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tx_nicheng).getVisibility());
		tab(a, R.id.rl_meidian_tab);
		assertEquals(R.drawable.micon2, icon(a, R.id.img_m_icon));
		tab(a, R.id.rl_zixun_tab);
		assertEquals(R.drawable.bicon2, icon(a, R.id.img_z_icon));
		assertEquals(R.drawable.wicon, icon(a, R.id.img_w_icon));
		// isShown is false when the view or any ancestor is hidden, so this holds whether the
		// nickname itself or the fragment that holds it was hidden.
		assertTrue(a.findViewById(R.id.tx_nicheng).isShown() == false);
	}

	/** A recreated screen (the phone turned) takes its tabs' fragments up again instead of adding new ones. */
	@Test
	public void recreationKeepsOneFragmentPerTab() {
		// The Me tab is opened before recreate so that two tab fragments exist in the saved state.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch()).setup();
		tab(c.get(), R.id.rl_me_tab);
		// recreate destroys the activity and builds a new instance from its saved state, as a
		// configuration change does.
		c.recreate();
		MainActivity a = c.get();
		ShadowLooper.idleMainLooper();
		ViewGroup content = (ViewGroup) a.findViewById(R.id.content1);
		// Exactly two children: the home fragment and the Me fragment are taken back from the
		// fragment manager and not added a second time.
		assertEquals(2, content.getChildCount());
		tab(a, R.id.rl_me_tab);
		// After Me is selected again, only the second child, the Me fragment, is visible and the
		// home fragment is GONE.
		assertEquals(View.GONE, content.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
	}

	@Test
	public void withoutNetworkTheAppSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity check find no connection, and it is set
		// before the activity is built.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class, launch()).setup();
		assertTrue(ShadowToast.showedToast("网络不给力"));
	}

	@Test
	public void meHeaderShowsTheUserAndTheOrderBadges() throws Exception {
		logIn("1", "13800000001", "小美");
		// The id extra 3 opens MainActivity directly on the Me tab, as the header assertions that
		// follow show.
		final MainActivity a = Robolectric.buildActivity(MainActivity.class, launch().putExtra("id", 3)).setup().get();
		assertEquals("小美", text(a, R.id.tx_nicheng));
		// The header masks the middle of the phone number: digits four to seven of 13800000001
		// become four asterisks, which gives 138****0001.
		assertEquals("138****0001", text(a, R.id.tx_phone));
		// The badge counts come from the server after the header is filled, so the test waits for
		// the pending-payment badge to become visible.
		waitFor(() -> a.findViewById(R.id.tx_daifukuang).getVisibility() == View.VISIBLE);
		assertEquals("1", text(a, R.id.tx_daifukuang));
		assertEquals("1", text(a, R.id.tx_daixiaofei));
		assertEquals("1", text(a, R.id.tx_daipingjia));
		a.findViewById(R.id.re_daixiaofei_tab).performClick();
		// getNextStartedActivity removes the recorded intent; its id extra carries the logged-in
		// user's id as a string.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DaiXFActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
	}

	@Test
	public void loggedOutEntriesAskForTheLoginFirst() {
		// No user is stored without logIn, so the header shows the login prompt and the
		// pending-payment badge stays GONE.
		MainActivity a = Robolectric.buildActivity(MainActivity.class, launch().putExtra("id", 3)).setup().get();
		assertEquals("点击登录", text(a, R.id.tx_nicheng));
		assertEquals(View.GONE, a.findViewById(R.id.tx_daifukuang).getVisibility());
		a.findViewById(R.id.re_wode_shehzi).performClick();
		// The settings entry opens without any login check.
		assertEquals(SheZhiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.re_wode_youhuijuan).performClick();
		// The coupon entry starts the login screen for a result; peek leaves the record in place
		// so that receiveResult can match it.
		Intent login = shadowOf(a).peekNextStartedActivityForResult().intent;
		assertEquals(DengLuActivity.class.getName(), login.getComponent().getClassName());

		Intent result = new Intent().putExtra("name", "小美").putExtra("phone", "13800000001").putExtra("pic", "");
		// A RESULT_OK carrying name, phone and pic fills the header; on this path the phone is
		// shown in full, unlike the masked number shown on start-up.
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, result);
		assertEquals("小美", text(a, R.id.tx_nicheng));
		assertEquals("13800000001", text(a, R.id.tx_phone));
	}

	@Test
	public void consumeAnOrderAndGetACoupon() throws Exception {
		logIn("1", "13800000001", "小美");
		// DaiXFActivity gets the user id as a string extra, the same value the Me tab sends.
		ActivityController<DaiXFActivity> c = Robolectric.buildActivity(DaiXFActivity.class,
				new Intent().putExtra("id", "1")).setup();
		final DaiXFActivity list = c.get();
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.li_dingdan)).getRefreshableView();
		// Position 1 is the order row and position 0 is a list header; the end of the test expects
		// the count to drop back to the header count alone.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("深层补水护理", text(row, R.id.tx_dianming_xiaofei));
		row.findViewById(R.id.bt_xiaofei).performClick();
		// The consume button opens a confirmation PopupWindow, which the application shadow
		// records as the latest popup.
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		confirm.getContentView().findViewById(R.id.bt_queren_xf).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		// Confirming starts the next screen with the chosen order's code as the code extra.
		assertEquals("20240502100002", next.getStringExtra("code"));

		// ShanChu_XF is built from the exact intent DaiXFActivity started, so it receives the same
		// code.
		final ShanChu_XF xf = Robolectric.buildActivity(ShanChu_XF.class, next).setup().get();
		// The server's second order, at index 1, must reach o_state 3 once the consumption has
		// been reported.
		waitFor(() -> "3".equals(server.orders.get(1).get("o_state").getAsString()));
		// A popup other than the confirmation is the coupon prompt.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != confirm);
		View coupon = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The test does not fix the amount, so it checks only the trailing unit and requires the
		// message to embed the same amount text.
		String roll = text(coupon, R.id.tx_tishi_money);
		assertTrue(roll.endsWith("元"));
		assertEquals("恭喜您得到" + roll + "优惠卷", text(coupon, R.id.tx_tishi));
		xf.findViewById(R.id.bt_quxiao_xf).performClick();
		// Cancel on the coupon prompt finishes ShanChu_XF.
		assertTrue(xf.isFinishing());

		// Pausing and resuming the list screen makes it load again; with the order consumed, only
		// the header remains and the empty-list view shows.
		c.pause().resume();
		waitFor(() -> list.findViewById(R.id.in_nodingdan).getVisibility() == View.VISIBLE);
		assertEquals(rows.getHeaderViewsCount(), rows.getAdapter().getCount());
	}
}
