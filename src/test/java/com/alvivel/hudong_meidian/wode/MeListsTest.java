/*
 * Drives the account screens' list and web pages under Robolectric. Each test logs a user in,
 * builds the screen with an intent carrying id "1", waits for the view to be filled, then checks
 * rows, toasts, started intents and what the server recorded. Follow-on screens are built from the
 * intent the first screen started, so they receive exactly the extras it passed on. The coupon
 * list sits inside a PullToRefreshListView, so its adapter is unwrapped before rows are read.
 */
package com.alvivel.hudong_meidian.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alvivel.hudong_meidian.AppTestCase;
import com.alvivel.hudong_meidian.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Coupons, points, favourites, invitation, merchant page and feedback (J48–J53). */
public class MeListsTest extends AppTestCase {

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so
	 * onCreate's work has already run when the test looks at views; every screen here gets id "1",
	 * whoever is logged in.
	 */
	private static <T extends Activity> T start(Class<T> c) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", "1");
		return Robolectric.buildActivity(c, intent).setup().get();
	}


	/**
	 * Returns null while the list has no adapter, which the empty-list test uses to show that no
	 * adapter was ever set; otherwise the refreshable ListView wraps the screen's adapter in a
	 * HeaderViewListAdapter, and the wrapped one is returned so row 0 is the first coupon, not the
	 * header.
	 */
	private static ListAdapter coupons(YouHuiJuan a) {
		ListAdapter adapter = ((PullToRefreshListView) a.findViewById(R.id.li_juan_weishiyong)).getRefreshableView().getAdapter();
		return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	@Test
	public void couponsAndUsedCoupons_J48() throws Exception {
		logIn("1", "13800000001", "小美");
		YouHuiJuan a = start(YouHuiJuan.class);
		// The adapter is set only after loading, so rows are read only once coupons() stops
		// returning null.
		waitFor(() -> coupons(a) != null);
		assertEquals(2, coupons(a).getCount());
		// Row 0 is the platform-wide coupon, row 1 the store coupon; a null convertView makes the
		// adapter inflate a fresh row.
		View platform = coupons(a).getView(0, null, null);
		assertEquals("互动美店", text(platform, R.id.tv_storename));
		assertEquals("10", text(platform, R.id.tx_juan_money));
		View store = coupons(a).getView(1, null, null);
		assertEquals("优惠券码：JY150020", text(store, R.id.tv_cpcode));
		assertEquals("有效期：2024.1.1-2030.12.31", text(store, R.id.tx_juan_time2));

		a.findViewById(R.id.bt_yishiyong).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The used-coupon screen is built from the intent the button started, so it sees the same
		// extras the coupon screen passed.
		YiShiYongJuan used = Robolectric.buildActivity(YiShiYongJuan.class, next).setup().get();
		ListView list = used.findViewById(R.id.li_juan_yishishiyong);
		// This list is a plain ListView, so its adapter needs no unwrapping.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("满50减5", text(row, R.id.tx_juan_tishi_shiyong));
		assertEquals("5", text(row, R.id.tx_juan_money_shiyong));
	}

	@Test
	public void points_J49() throws Exception {
		logIn("1", "13800000001", "小美");
		WoDeJiFen a = start(WoDeJiFen.class);
		// The notice dialog is already showing once setup() returns, before the balance of 200 is
		// shown.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("积分相关更新中，敬请期待", text(d.getWindow().getDecorView(), R.id.message));
		waitFor(() -> "200".equals(text(a.getWindow().getDecorView(), R.id.tx_shengyu_jifen)));
	}

	@Test
	public void favouritesOpenAndRemove_J50() throws Exception {
		logIn("1", "13800000001", "小美");
		ShouCangActivity a = start(ShouCangActivity.class);
		ListView list = a.findViewById(R.id.li_shoucang);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("美丽时光美容院", text(list.getAdapter().getView(0, null, list), R.id.tv_sc_storename));

		list.performItemClick(null, 0, 0);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals("com.alvivel.hudong_meidian.StoreDetailActivity", store.getComponent().getClassName());
		assertEquals("1", store.getStringExtra("id"));
		// A delta of 0.0 makes this fail only when latitude is exactly 0, the default returned
		// when the extra is missing.
		assertNotEquals(0.0, store.getDoubleExtra("latitude", 0), 0.0);

		// The long-click listener is called directly; it opens a popup, which is found through the
		// application's latest popup window.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.bt_queren_qx).performClick();
		waitFor(() -> ShadowToast.showedToast("取消收藏成功"));
		// After the confirm button, the user's only favourite is gone from server.collects.
		assertTrue(server.collects.isEmpty());
	}

	@Test
	public void invitationPage_J51() {
		logIn("1", "13800000001", "小美");
		// The code is stored before the screen starts, because the page URL is built from it at
		// start-up.
		prefs().edit()
				.putString("code", "1001").commit();
		PromotionActivity a = start(PromotionActivity.class);
		WebView web = a.findViewById(R.id.webview_promotion);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/activity/welfare.html?code=1001"));
	}

	@Test
	public void feedback_J52() throws Exception {
		logIn("1", "13800000001", "小美");
		YiJianActivity a = start(YiJianActivity.class);
		// With the content empty, the toast is already there without any wait.
		a.findViewById(R.id.bt_yijian).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_content_yijian)).setText("希望多些门店");
		a.findViewById(R.id.bt_yijian).performClick();
		waitFor(a::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.feedback.size());
		assertEquals("1", server.feedback.get(0).get("u_id").getAsString());
		assertEquals("希望多些门店", server.feedback.get(0).get("fb_content").getAsString());
		// The screen finishes without setting a result.
		assertEquals(null, shadowOf(a).getResultIntent());
	}

	@Test
	public void merchantPage_J53() {
		// No user is logged in, yet the merchant page still loads.
		RuZhuActivity a = start(RuZhuActivity.class);
		WebView web = a.findViewById(R.id.webview);
		assertEquals("http://storefront.example/index.php?m=Rzstore&a=addRzStore", shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.im_fanhui_ruzhu).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void emptyListsAndLoggedOutRules() throws Exception {
		// No coupons: the empty view shows; logged out, points show "0" without asking the server.
		logIn("9", "", "");
		YouHuiJuan a = start(YouHuiJuan.class);
		waitFor(() -> a.findViewById(R.id.lin_nojuan).getVisibility() == View.VISIBLE);
		assertEquals(null, coupons(a));
		WoDeJiFen j = start(WoDeJiFen.class);
		// There is no wait here: "0" is shown as soon as setup() returns.
		assertEquals("0", text(j.getWindow().getDecorView(), R.id.tx_shengyu_jifen));
		// No favourites: an empty list and the toast.
		ShouCangActivity s = start(ShouCangActivity.class);
		waitFor(() -> "没有收藏店铺".equals(ShadowToast.getTextOfLatestToast()));
		// Unlike the coupon list, this list does get an adapter, with zero rows.
		assertEquals(0, ((ListView) s.findViewById(R.id.li_shoucang)).getAdapter().getCount());
	}
}
