/*
 * Robolectric tests for StoreDetailActivity: its loaded details and service list, the photo grid
 * and pager, the call dialog, the map and route screen, the favourite heart and sharing. Each is
 * checked against the test server's stores, collects, points and users lists. open() starts the
 * screen with the extras the store lists send and stores the controller in a field, so a test can
 * pause and resume the same activity; it returns once the in_par view is GONE, which marks the
 * details as loaded. heartOf reads which drawable the favourite button was created from, heart
 * when filled and heart0 when empty, and collect finds a server favourite record for a user and a
 * store.
 */
package com.alvivel.hudong_meidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvivel.hudong_meidian.wode.DengLuActivity;
import com.alvivel.myview.CustomDialog;
import com.alvivel.utils.MyApplication;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10–J14 and the store share of J28, through StoreDetailActivity and the screens it opens. */
public class StoreDetailActivityTest extends AppTestCase {

	/**
	 * Set by open(); the tests that call controller.pause().resume() depend on open() having run
	 * first.
	 */
	private ActivityController<StoreDetailActivity> controller;

	/** Opens a store as the store lists do and waits for its details. */
	private StoreDetailActivity open(String stId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class);
		intent.putExtra("id", stId);
		intent.putExtra("longitude", 121.4737);
		intent.putExtra("latitude", 31.2304);
		controller = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup();
		final StoreDetailActivity a = controller.get();
		waitFor(() -> a.findViewById(R.id.in_par).getVisibility() == View.GONE);
		return a;
	}

	private static int heartOf(StoreDetailActivity a) {
		// Same shadow lookup as an icon check: the resource id the favourite button's drawable
		// came from.
		return shadowOf(((ImageView) a.findViewById(R.id.imgbtn_rv_collect)).getDrawable()).getCreatedFromResId();
	}

	private JsonObject collect(String uId, String stId) {
		// Linear search that matches u_id and st_id together; it returns null when the user does
		// not keep that store.
		for (JsonObject c : server.collects) {
			if (c.get("u_id").getAsString().equals(uId) && c.get("st_id").getAsString().equals(stId)) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void j10_showsStoreAndItsServicesAndOpensAService() throws Exception {
		logIn("1", "13800000001", "小美");
		StoreDetailActivity a = open("1");
		assertEquals("美丽时光美容院", text(a, R.id.tv_sd_name));
		assertEquals("上海市徐汇区漕溪北路88号", text(a, R.id.tv_sd_address));
		assertEquals("2张", text(a, R.id.tv_stimg_num));
		assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.store_rt)).getRating(), 0.01);
		// User 1 already keeps store 1 on the server, so the heart loads filled.
		assertEquals(R.drawable.heart, heartOf(a));

		ListView list = (ListView) a.findViewById(R.id.listview__storeservdetail);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("深层补水护理", text(row, R.id.tv_sdi_name));
		assertEquals("成单量：18", text(row, R.id.tv_sdi_deal));
		assertEquals("¥198", text(row, R.id.tv_sdi_priced));
		assertEquals("¥128", text(row, R.id.tv_sdi_nowpri));

		// Clicking the first service opens ServiceDetailActivity with its int id, the store's id
		// and phone, and the user's coordinates passed on from open().
		list.performItemClick(row, 0, 0);
		Intent service = shadowOf(a).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), service.getComponent().getClassName());
		assertEquals(1, service.getIntExtra("id", 0));
		assertEquals("1", service.getStringExtra("stId"));
		assertEquals("021-64000001", service.getStringExtra("storeTel"));
		assertEquals(121.4737, service.getDoubleExtra("longitude", 0), 1e-9);
	}

	@Test
	public void j11_photoGridOpensAPhotoAndBackReturns() throws Exception {
		StoreDetailActivity a = open("1");
		a.findViewById(R.id.img_storeimgs).performClick();
		Intent all = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreImgs_Gridview.class.getName(), all.getComponent().getClassName());

		StoreImgs_Gridview grid = Robolectric.buildActivity(StoreImgs_Gridview.class, all).setup().get();
		GridView gv = (GridView) grid.findViewById(R.id.gv_st_imgs);
		assertEquals(2, gv.getAdapter().getCount());
		// A null view and position 1 open the pager at the second photo.
		gv.performItemClick(null, 1, 1);
		Intent pager = shadowOf(grid).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("position", -1));
		// The pager receives full image URLs on the test server, not bare file names.
		assertEquals(server.base() + "/img/goods.png", pager.getStringArrayListExtra("storeImgsList2").get(1));

		grid.findViewById(R.id.img_return_stgrid).performClick();
		assertTrue(grid.isFinishing());
		// The return button finishes the grid without starting any screen.
		assertNull(shadowOf(grid).getNextStartedActivity());
	}

	@Test
	public void j12_callDialogDialsTheStore() throws Exception {
		StoreDetailActivity a = open("2");
		a.findViewById(R.id.img_sd_docall).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog);
		// The dialog's message is the store's phone number.
		assertEquals("021-64000002", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The positive button dials straight away with ACTION_CALL and a tel: URI of that number.
		assertEquals("tel:021-64000002", call.getDataString());
	}

	@Test
	public void j13_mapShowsTheStoreAndAsksForARoute() throws Exception {
		StoreDetailActivity a = open("1");
		a.findViewById(R.id.tv_route).performClick();
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(GoShopActivity.class.getName(), route.getComponent().getClassName());
		// The route intent carries the store's latitude, not the 31.2304 given to open().
		assertEquals(31.188, route.getDoubleExtra("latitude", 0), 1e-9);

		GoShopActivity map = Robolectric.buildActivity(GoShopActivity.class, route).setup().get();
		// The map waits for a location fix in MyApplication.bdLocation before the route can have a
		// start.
		waitFor(() -> MyApplication.bdLocation != null);
		MapView mapView = (MapView) map.findViewById(R.id.bmapview);
		// The marker is taken as the map view's first child; each click toggles the popup's parent
		// between VISIBLE and INVISIBLE.
		View marker = mapView.getChildAt(0);
		TextView pop = (TextView) mapView.findViewById(R.id.tv_pop);
		marker.performClick();
		assertEquals(View.VISIBLE, ((View) pop.getParent()).getVisibility());
		assertEquals("美丽时光美容院", pop.getText().toString());
		marker.performClick();
		assertEquals(View.INVISIBLE, ((View) pop.getParent()).getVisibility());

		map.findViewById(R.id.btn_toshop).performClick();
		// lastTransitRoute holds the last transit request: it ends at the store's address and
		// position and starts at the located address, using the recommended bus strategy.
		RouteParaOption asked = BaiduMapRoutePlan.lastTransitRoute;
		assertEquals("上海市徐汇区漕溪北路88号", asked.endName);
		assertEquals(121.4365, asked.endPoint.longitude, 1e-9);
		assertEquals("黄浦区人民大道200号", asked.startName);
		assertEquals(RouteParaOption.EBusStrategyType.bus_recommend_way, asked.busStrategyType);

		map.findViewById(R.id.ll_return_shopinmap).performClick();
		// The return row finishes the map screen.
		assertTrue(map.isFinishing());
	}

	@Test
	public void j14_favouriteLoggedOutGoesToLoginThenFollowsTheServer() throws Exception {
		StoreDetailActivity a = open("1");
		a.findViewById(R.id.imgbtn_rv_collect).performClick();
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DengLuActivity.class.getName(), login.intent.getComponent().getClassName());
		// While logged out, the heart starts the login screen for a result with REQUEST_CODE and
		// stays empty.
		assertEquals(StoreDetailActivity.REQUEST_CODE, login.requestCode);
		assertEquals(R.drawable.heart0, heartOf(a));

		// Back from the login screen, isCollect fills the heart of a store the user keeps.
		logIn("1", "13800000001", "小美");
		// Pausing and resuming the same activity replays the return from the login screen without
		// delivering any result.
		controller.pause().resume();
		waitFor(() -> heartOf(a) == R.drawable.heart);

		a.findViewById(R.id.imgbtn_rv_collect).performClick();
		// A tap on the filled heart cancels: after the success toast the heart is empty and the
		// server record is gone.
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.heart0, heartOf(a));
		assertNull(collect("1", "1"));

		// A second tap adds the favourite back, filling the heart and creating a new server
		// record.
		a.findViewById(R.id.imgbtn_rv_collect).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.heart, heartOf(a));
		assertTrue(collect("1", "1") != null);
	}

	@Test
	public void j28_storeShareSucceedsAndAddsPoints() throws Exception {
		logIn("1", "13800000001", "小美");
		StoreDetailActivity a = open("1");
		a.findViewById(R.id.imgbtn_share_st).performClick();
		// The shared link is the store page with st_id 1, and the text joins name, a hyphen, the
		// address, a comma and a fixed line.
		assertEquals("http://shop.example/storedetail.html?st_id=1", ShareAction.lastTargetUrl);
		assertEquals("美丽时光美容院-上海市徐汇区漕溪北路88号,你想要的好店，尽在互动美店", ShareAction.lastText);
		waitFor(() -> "分享成功，已获得积分".equals(ShadowToast.getTextOfLatestToast()));
		// The newest points record carries the user's phone, 10 points and the share label;
		// u_surplus rising to 210 means the seed held 200.
		JsonObject log = server.points.get(server.points.size() - 1);
		assertEquals("13800000001", log.get("u_phone").getAsString());
		assertEquals("10", log.get("gold").getAsString());
		assertEquals("分享", log.get("doing").getAsString());
		assertEquals("210", server.users.get(0).get("u_surplus").getAsString());
	}

	/** A store without pictures shows its details and is shared without a picture. */
	@Test
	public void storeWithoutPicturesShowsAndShares() throws Exception {
		// Replacing st_pic with an empty array leaves the store without pictures, so the count
		// shows 0 and the share text is unchanged.
		server.stores.get(0).add("st_pic", new JsonArray());
		StoreDetailActivity a = open("1");
		assertEquals("美丽时光美容院", text(a, R.id.tv_sd_name));
		assertEquals("0张", text(a, R.id.tv_stimg_num));
		a.findViewById(R.id.imgbtn_share_st).performClick();
		assertEquals("美丽时光美容院-上海市徐汇区漕溪北路88号,你想要的好店，尽在互动美店", ShareAction.lastText);
	}

	/** With the server away: share waits for the store details, the route row opens the map without them. */
	@Test
	public void shareWaitsAndRouteOpensBeforeTheDetails() throws Exception {
		server.stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("id", "1");
		// The server is stopped first, so the detail request fails and in_par is never hidden.
		StoreDetailActivity a = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
		// The real sleep gives the failing request time, and idling the main looper then runs its
		// callbacks before the clicks.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		a.findViewById(R.id.imgbtn_share_st).performClick();
		// Share does nothing while the details are missing, so in_par stays visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.in_par).getVisibility());
		a.findViewById(R.id.tv_route).performClick();
		// The route row starts GoShopActivity even though no store details were loaded.
		assertEquals(GoShopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The heart is locked while a request is out, and a cancel needs the server's exact answer; a resume asks again. */
	@Test
	public void favouriteFollowsTheServersAnswers() throws Exception {
		logIn("1", "13800000001", "小美");
		StoreDetailActivity a = open("1");
		assertEquals(R.drawable.heart, heartOf(a));
		// The record went away elsewhere: the cancel is refused and the heart stays filled.
		server.collects.remove(collect("1", "1"));
		View heart = a.findViewById(R.id.imgbtn_rv_collect);
		heart.performClick();
		// The heart is unclickable right after the click with no wait, so the lock is set at once;
		// waiting for it to clear waits for the server's answer.
		assertFalse(heart.isClickable());
		waitFor(() -> heart.isClickable());
		assertEquals(R.drawable.heart, heartOf(a));
		// A refused cancel shows no toast at all, and the filled heart is kept.
		assertNull(ShadowToast.getTextOfLatestToast());
		// Coming back to the screen asks isCollect, which empties the heart.
		controller.pause().resume();
		// Only the resumed isCollect call notices that the record is gone and empties the heart.
		waitFor(() -> heartOf(a) == R.drawable.heart0);
	}
}
