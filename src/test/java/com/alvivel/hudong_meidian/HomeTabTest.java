/*
 * Drives the home tab (ShouyeFragment) and the screens it starts against StubServer: update dialog
 * and download service, banners, nearby stores, recommended store, promotion, category service
 * grid and activities list. The location is set with the baidu.location.district system property,
 * which locate sets before calling MyApplication.initLocation; resetLocation clears it after each
 * test. host places the fragment in a bare FragmentActivity, drag sends a touch gesture to the
 * pull-to-refresh views, and waitFor polls until background answers have reached the views. count
 * gives -1 when no adapter is set yet, so "not loaded" differs from "loaded empty".
 */
package com.alvivel.hudong_meidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvivel.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Home tab (ShouyeFragment) and the screens it opens: jobs J2 to J8. */
public class HomeTabTest extends AppTestCase {

	@After
	public void resetLocation() {
		// Clears the district so no later test starts with a location set here.
		System.clearProperty("baidu.location.district");
	}

	/** Moves the location device to a district of Shanghai and lets the app take the new fix. */
	static void locate(String district) {
		System.setProperty("baidu.location.district", district);
		MyApplication.initLocation();
		// Idles the main looper so callbacks posted by initLocation run before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Hosts the fragment in a plain FragmentActivity the way MainActivity adds its tabs. */
	static FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// content1 is the container the fragment is added to; setContentView replaces the
		// activity's empty default content with it.
		FrameLayout content = new FrameLayout(activity);
		content.setId(R.id.content1);
		activity.setContentView(content);
		activity.getSupportFragmentManager().beginTransaction().add(R.id.content1, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** A finger dragged down (dy > 0) or up across the view. */
	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// A drag down starts at y 50, a drag up at 600; e.g. dy -400 moves 600 → 400 → 200 in two
		// MOVE steps 50 ms apart.
		float y0 = dy > 0 ? 50 : 600;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y0 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y0 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y0 + dy, 0));
	}


	/** Lays the view out at a new size, as when a pull-to-refresh header moves it. */
	static void layOut(View v) {
		// Width 480, and the height grows by 800 on each call.
		v.layout(0, 0, 480, v.getHeight() + 800);
	}

	static ListView nearList(Activity a) {
		return (ListView) a.findViewById(R.id.listv_sy_nearstore);
	}

	static int count(AdapterView<?> v) {
		// -1 means no adapter yet, which noNetworkShowsToastAndLoadsNothing asserts; 0 would be an
		// empty adapter.
		return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	@Test
	public void j2_olderVersionOffersUpdateAndDownloads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Lowers the installed versionName to "0.9" before the fragment starts, so its version
		// check offers an update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		final FragmentActivity a = host(new ShouyeFragment());
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本啦！亲，又可以更新啦...", text(dialog.getWindow().getDecorView(), R.id.message));
		dialog.findViewById(R.id.positiveButton).performClick();
		// The positive button starts UpdateService with the app name and the download URL as
		// extras.
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("互动美店", service.getStringExtra("Key_App_Name"));
		assertEquals(server.base() + "/files/hudong_meidian.apk", service.getStringExtra("Key_Down_Url"));

		// Robolectric only records a started service, so it is created and started here with the
		// recorded intent.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls until the first notification's title ends with 下载完成.
		waitFor(() -> notificationTitle(nm).endsWith("下载完成"));
		// The package is saved in the external files dir under the app name given as Key_App_Name,
		// plus .apk.
		File apk = new File(app.getExternalFilesDir(null), "互动美店.apk");
		assertTrue(new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("Stand-in for the app release package"));
	}

	static String notificationTitle(NotificationManager nm) {
		// An empty string keeps endsWith false, so waitFor keeps polling until a notification
		// exists.
		if (shadowOf(nm).getAllNotifications().isEmpty()) {
			return "";
		}
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// contentView is a RemoteViews; apply inflates it into a real view so its title TextView
		// can be read.
		View v = shadowOf(nm).getAllNotifications().get(0).contentView.apply(RuntimeEnvironment.getApplication(), parent);
		return text(v, R.id.notificationTitle);
	}

	@Test
	public void j3_bannersShowAndOpenTheirStore() throws Exception {
		FragmentActivity a = host(new ShouyeFragment());
		// roll_view_pager's first child is the ViewPager holding the banners.
		final ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.roll_view_pager)).getChildAt(0);
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("1", store.getStringExtra("id"));

		// While a pull-down waits for its answer, the shown banner still opens its store.
		server.stop();
		drag(a.findViewById(R.id.prsv_sy), 400);
		pager.getChildAt(0).performClick();
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void j4_nearbyStoresListOpenAndReload() throws Exception {
		// With 徐汇区 the server returns three nearby stores.
		locate("徐汇区");
		final FragmentActivity a = host(new ShouyeFragment());
		waitFor(() -> count(nearList(a)) == 3);
		assertEquals("上海市", text(a.getWindow().getDecorView(), R.id.tv_sy_locate));
		View row = nearList(a).getAdapter().getView(0, null, nearList(a));
		assertEquals("悦容综合美店", text(row, R.id.tv_sy_storename));
		assertEquals("已售：21", text(row, R.id.tv_sy_deal));
		assertEquals("评论：0", text(row, R.id.tv_sy_review));
		// Only the km suffix is checked, since the number comes from the computed distance.
		assertTrue(text(row, R.id.tv_sy_distance).endsWith("km"));
		assertEquals(5.0f, ((RatingBar) row.findViewById(R.id.rtb_sy_stitle)).getRating(), 0.01);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_sy_first).getVisibility());

		shadowOf(nearList(a)).performItemClick(0);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("3", store.getStringExtra("id"));
		// The store intent carries the current fix's latitude.
		assertEquals(MyApplication.bdLocation.getLatitude(), store.getDoubleExtra("latitude", 0), 1e-9);

		// Removing the first server store and pulling down reloads the list with 2 rows.
		server.stores.remove(0);
		drag(a.findViewById(R.id.prsv_sy), 400);
		waitFor(() -> count(nearList(a)) == 2);
	}

	@Test
	public void j5_recommendedStoreOpens() throws Exception {
		locate("徐汇区");
		final FragmentActivity a = host(new ShouyeFragment());
		waitFor(() -> count(nearList(a)) == 3);
		// The ad image has to be set before tapping it opens store 3.
		waitFor(() -> ((android.widget.ImageButton) a.findViewById(R.id.imgbtn_ad)).getDrawable() != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_adInfoAddress).getVisibility());
		a.findViewById(R.id.imgbtn_ad).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("3", store.getStringExtra("id"));
	}

	@Test
	public void j6_promotionOpensDetailPicture() throws Exception {
		final FragmentActivity a = host(new ShouyeFragment());
		a.findViewById(R.id.img_sycp).performClick();
		Intent cp = shadowOf(a).getNextStartedActivity();
		assertEquals(CouponActivity3.class.getName(), cp.getComponent().getClassName());
		final CouponActivity3 c = Robolectric.buildActivity(CouponActivity3.class, cp).setup().get();
		// Waits until the view in_par is hidden.
		waitFor(() -> c.findViewById(R.id.in_par).getVisibility() == View.GONE);
	}

	@Test
	public void j7_servicesByCategoryPageAndOpen() throws Exception {
		locate("徐汇区");
		final FragmentActivity a = host(new ShouyeFragment());
		waitFor(() -> count(nearList(a)) == 3);
		a.findViewById(R.id.rl_sy_zaoxing).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals("造型", intent.getStringExtra("typeName"));
		assertEquals(0, intent.getIntExtra("type", -1));
		// The address passed on is city plus district, 上海市 + 徐汇区.
		assertEquals("上海市徐汇区", intent.getStringExtra("address"));
		final GridViewGoodsType g = Robolectric.buildActivity(GridViewGoodsType.class, intent).setup().get();
		final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) g.findViewById(R.id.pull_refresh_grid);
		final GridView grid = (GridView) ptr.getRefreshableView();
		waitFor(() -> count(grid) == 2);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("精剪造型", text(cell, R.id.tv_gi_name));
		assertEquals("¥58", text(cell, R.id.tv_gv_nowprice));
		assertEquals("¥88", text(cell, R.id.tv_gi_priced));
		assertEquals("已售：30", text(cell, R.id.tv_gi_review));

		// A drag up asks for the next page; the wait ends once the screen's noMore flag is set.
		drag(ptr, -400);
		waitFor(() -> g.noMore);
		// A further pull-up after noMore gives the toast.
		drag(ptr, -400);
		assertEquals("真的没有更多数据啦！", ShadowToast.getTextOfLatestToast());

		shadowOf(grid).performItemClick(1);
		Intent detail = shadowOf(g).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Grid item 1 opens service 6.
		assertEquals(6, detail.getIntExtra("id", 0));
	}

	@Test
	public void j8_activitiesListAndOpen() throws Exception {
		locate("徐汇区");
		final FragmentActivity a = host(new ShouyeFragment());
		waitFor(() -> count(nearList(a)) == 3);
		a.findViewById(R.id.rl_sy_huodong).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		final HuoDongActivity h = Robolectric.buildActivity(HuoDongActivity.class, intent).setup().get();
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) h.findViewById(R.id.plistv_activity);
		final ListView list = (ListView) ptr.getRefreshableView();
		waitFor(() -> count(list) == 3);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("肩颈护理五折起", text(row, R.id.tv_new_act));
		assertEquals("¥99", text(row, R.id.rtv_price));
		shadowOf(list).performItemClick(2);
		Intent detail = shadowOf(h).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getIntExtra("id", 0));
		// The activities screen passes on the longitude it was started with.
		assertEquals(intent.getDoubleExtra("longitude", 0), detail.getDoubleExtra("longitude", 1), 1e-9);
	}
	/** Before the first fix the entries that pass on the location wait for it, and the stores come with the fix. */
	@Test
	public void beforeTheFirstFixEntriesWaitAndStoresFollowTheFix() throws Exception {
		// Idling first lets any queued location callback run before bdLocation is cleared, so it
		// cannot refill it afterwards.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MyApplication.bdLocation = null;
		final FragmentActivity a = host(new ShouyeFragment());
		a.findViewById(R.id.rl_sy_zaoxing).performClick();
		a.findViewById(R.id.rl_sy_huodong).performClick();
		// Neither tile started an activity without a fix; only the toast appeared.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1500);
		locate("徐汇区");
		waitFor(() -> count(nearList(a)) == 3);
	}

	/** A pull-down empties the lists shown (home, activities, services of a category) with their adapters told. */
	@Test
	public void pullDownEmptiesTheShownListsWithTheirAdaptersTold() throws Exception {
		locate("徐汇区");
		final FragmentActivity a = host(new ShouyeFragment());
		waitFor(() -> count(nearList(a)) == 3);
		drag(a.findViewById(R.id.prsv_sy), 400);
		// ListView throws during layout when its adapter's data changed without a notification, so
		// this layout checks that the emptied adapter was told.
		layOut(nearList(a));
		waitFor(() -> count(nearList(a)) == 3);

		a.findViewById(R.id.rl_sy_huodong).performClick();
		final HuoDongActivity h = Robolectric.buildActivity(HuoDongActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) h.findViewById(R.id.plistv_activity);
		final ListView list = (ListView) ptr.getRefreshableView();
		waitFor(() -> count(list) == 3);
		drag(ptr, 400);
		layOut(list);
		waitFor(() -> count(list) == 3);

		a.findViewById(R.id.rl_sy_zaoxing).performClick();
		final GridViewGoodsType g = Robolectric.buildActivity(GridViewGoodsType.class, shadowOf(a).getNextStartedActivity()).setup().get();
		PullToRefreshBase<?> gptr = (PullToRefreshBase<?>) g.findViewById(R.id.pull_refresh_grid);
		final GridView grid = (GridView) gptr.getRefreshableView();
		waitFor(() -> count(grid) == 2);
		drag(gptr, 400);
		layOut(grid);
		waitFor(() -> count(grid) == 2);
	}

	@Test
	public void districtWithoutStoresOrAdAndUpToDateApp() throws Exception {
		final FragmentActivity a = host(new ShouyeFragment());
		final LinearLayout ll = (LinearLayout) a.findViewById(R.id.ll_shouye);
		// The last child is remembered; the wait ends once a new last child, the note, has been
		// added and the ad block is hidden.
		final View last = ll.getChildAt(ll.getChildCount() - 1);
		waitFor(() -> ll.getChildAt(ll.getChildCount() - 1) != last
				&& a.findViewById(R.id.ll_adInfoAddress).getVisibility() == View.GONE);
		assertEquals("该区域暂时没有数据", ((TextView) ll.getChildAt(ll.getChildCount() - 1)).getText().toString());
		assertEquals(View.GONE, nearList(a).getVisibility());
		assertFalse(a.findViewById(R.id.imgbtn_ad).isClickable());
		// No update dialog appeared, unlike j2 where the installed version was lowered.
		assertNull(ShadowDialog.getLatestDialog());

		// The tangran tile still opens the grid screen, whose empty answer gives the toast.
		a.findViewById(R.id.rl_sy_tangran).performClick();
		Robolectric.buildActivity(GridViewGoodsType.class, shadowOf(a).getNextStartedActivity()).setup();
		waitFor(() -> "暂时没有数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void firstOrderBadgeFollowsLoginAndFirstOrderRight() throws Exception {
		locate("徐汇区");
		logIn("1", "13800000001", "小美");
		// u_is "1" is stored before the fragment starts, and the first row's badge is then hidden.
		prefs().edit().putString("u_is", "1").commit();
		final FragmentActivity a = host(new ShouyeFragment());
		waitFor(() -> count(nearList(a)) == 3);
		assertEquals(View.GONE, nearList(a).getAdapter().getView(0, null, nearList(a)).findViewById(R.id.iv_sy_first).getVisibility());
		prefs().edit().putString("u_is", "0").commit();
		// Only prefs change, with no reload; a newly bound row shows the badge, so the adapter
		// reads u_is whenever it binds a row.
		assertEquals(View.VISIBLE, nearList(a).getAdapter().getView(0, null, nearList(a)).findViewById(R.id.iv_sy_first).getVisibility());
	}

	@Test
	public void noNetworkShowsToastAndLoadsNothing() throws Exception {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: both fragments show their toast while being added, and the two texts
		// differ only in the comma.
		shadowOf(cm).setActiveNetworkInfo(null);
		FragmentActivity a = host(new ShouyeFragment());
		assertEquals("网络不给力,请检查网络", ShadowToast.getTextOfLatestToast());
		host(new MeidianFragment());
		assertEquals("网络不给力，请检查网络", ShadowToast.getTextOfLatestToast());
		// After waiting and idling, nothing loaded: the store list has no adapter and the banner
		// pager has no pages.
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(-1, count(nearList(a)));
		assertEquals(0, ((ViewPager) ((ViewGroup) a.findViewById(R.id.roll_view_pager)).getChildAt(0)).getChildCount());
	}
}
