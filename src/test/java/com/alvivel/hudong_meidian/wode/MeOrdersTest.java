/*
 * Tests the order screens. Each list screen is opened with a title and an id, the test waits until
 * its row count is reached, and buttons on a row start intents that are fed, unchanged, into the
 * payment, cancel, review or delete screens. While such a follow-on screen runs, the list's
 * controller is paused, and after resume the list is expected to drop the row. Results are checked
 * in server.orders and server.reviews, with orders found by their code.
 */
package com.alvivel.hudong_meidian.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alvivel.hudong_meidian.AppTestCase;
import com.alvivel.hudong_meidian.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My orders: awaiting payment, cancel, awaiting review, review, consumed, delete (J41, J42, J45–J47). */
public class MeOrdersTest extends AppTestCase {

	/** The intent MeFragment builds for an order list. */
	private static <T extends Activity> ActivityController<T> open(Class<T> c, String title) {
		// Returns the controller rather than the activity so a test can pause and resume the list
		// around a follow-on screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("title", title).putExtra("id", "1");
		return Robolectric.buildActivity(c, intent).setup();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.li_dingdan)).getRefreshableView();
	}

	/** The screen's adapter (the pull-to-refresh list wraps it with its header). */
	private static ListAdapter adapter(Activity a) {
		ListAdapter adapter = list(a).getAdapter();
		return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	/**
	 * Gives -1 while no adapter is set, so a wait for 0 rows cannot pass before loading has
	 * finished: an unloaded list reads -1, an empty loaded one 0.
	 */
	private static int rows(Activity a) {
		return adapter(a) == null ? -1 : adapter(a).getCount();
	}

	/**
	 * Row views are built with the real ListView as parent so their layout params resolve as in
	 * the app.
	 */
	private static View row(Activity a, int i) {
		return adapter(a).getView(i, null, list(a));
	}

	/**
	 * Linear scan of server.orders by o_code; every order there must carry o_code, and null means
	 * no such order, which the delete test relies on.
	 */
	private JsonObject order(String code) {
		for (JsonObject o : server.orders) {
			if (code.equals(o.get("o_code").getAsString())) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void unpaidOrdersPayOrCancel_J41_J42() throws Exception {
		logIn("1", "13800000001", "小美");
		ActivityController<DaiFkActivity> c = open(DaiFkActivity.class, "待付款");
		DaiFkActivity a = c.get();
		waitFor(() -> rows(a) == 1);
		View row = row(a, 0);
		// The row shows the total with the "合计:" label, while the pay intent carries the bare
		// amount "58.00".
		assertEquals("合计:58.00", text(row, R.id.tx_money));
		row.findViewById(R.id.bt_zhifu_fukuang).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals("com.alvivel.hudongmeidian.zhifu.PayDemoActivity", pay.getComponent().getClassName());
		assertEquals("20240501100001", pay.getStringExtra("dingdanhao"));
		assertEquals("58.00", pay.getStringExtra("money"));

		// The same row view is reused: its cancel button was bound when the row was built, before
		// the pay click.
		row.findViewById(R.id.bt_quxiao_fukuang).performClick();
		Intent cancel = shadowOf(a).getNextStartedActivity();
		// Paused before the cancel screen is built, as the list would be while covered by another
		// activity.
		c.pause();
		ShanChu_Fk fk = Robolectric.buildActivity(ShanChu_Fk.class, cancel).setup().get();
		fk.findViewById(R.id.bt_queren_fk).performClick();
		waitFor(fk::isFinishing);
		// State "5" is the cancelled state, the same state the delete test's order is in.
		assertEquals("5", order("20240501100001").get("o_state").getAsString());
		// On resume the list must show no rows and its empty view, so the cancelled order has left
		// the unpaid list.
		c.resume();
		waitFor(() -> rows(a) == 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.in_nodingdan).getVisibility());
	}

	@Test
	public void reviewAnOrder_J45() throws Exception {
		logIn("1", "13800000001", "小美");
		ActivityController<DaiPLActivity> c = open(DaiPLActivity.class, "待评价");
		DaiPLActivity a = c.get();
		waitFor(() -> rows(a) == 1);
		row(a, 0).findViewById(R.id.bt_pinglun).performClick();
		Intent write = shadowOf(a).getNextStartedActivity();
		// The review screen gets the order code under "code", not the order id.
		assertEquals("20240503100003", write.getStringExtra("code"));
		c.pause();
		FaBiaoPingJia f = Robolectric.buildActivity(FaBiaoPingJia.class, write).setup().get();
		((RatingBar) f.findViewById(R.id.rtb_pl_stitle)).setRating(4);
		((EditText) f.findViewById(R.id.et_pingjia)).setText("染得很自然");
		f.findViewById(R.id.activity_selectimg_send).performClick();
		waitFor(f::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// A successful review moves the order to state "4"; the newest review is the last one in
		// server.reviews.
		assertEquals("4", order("20240503100003").get("o_state").getAsString());
		JsonObject review = server.reviews.get(server.reviews.size() - 1);
		assertEquals("染得很自然", review.get("ap_text").getAsString());
		assertEquals("4", review.get("ap_level").getAsString());
		assertEquals("5", review.get("gs_id").getAsString());
		c.resume();
		waitFor(() -> rows(a) == 0);
	}

	@Test
	public void consumedOrders_J46() throws Exception {
		logIn("1", "13800000001", "小美");
		// No follow-on screen is opened, so the activity is taken straight from the controller.
		YiXiaoFeiActivity a = open(YiXiaoFeiActivity.class, "已消费").get();
		waitFor(() -> rows(a) == 1);
		assertEquals("精剪造型", text(row(a, 0), R.id.tx_dianming_xiaofei));
		assertEquals("48.00", text(row(a, 0), R.id.tx_money_yixiaofei));
	}

	@Test
	public void deleteAnOrder_J47() throws Exception {
		logIn("1", "13800000001", "小美");
		// The intent QuanBuAdapter builds for a cancelled (state 5) row: s_code is the order id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShanChuDingDan.class).putExtra("s_code", "5");
		ShanChuDingDan a = Robolectric.buildActivity(ShanChuDingDan.class, intent).setup().get();
		a.findViewById(R.id.bt_queren_shanchu).performClick();
		waitFor(a::isFinishing);
		// The order whose id is "5" no longer exists on the server.
		assertNull(order("20240505100005"));
	}

	@Test
	public void orderRules() throws Exception {
		logIn("1", "13800000001", "小美");
		// Only cancelled or finished orders can be deleted: an unpaid one stays, with "删除失败".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShanChuDingDan.class).putExtra("s_code", "1");
		ShanChuDingDan d = Robolectric.buildActivity(ShanChuDingDan.class, intent).setup().get();
		d.findViewById(R.id.bt_queren_shanchu).performClick();
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the order remains and the confirm screen stays open.
		assertTrue(order("20240501100001") != null && !d.isFinishing());
		// A review needs text; an order that is not awaiting review is refused.
		Intent write = new Intent(RuntimeEnvironment.getApplication(), FaBiaoPingJia.class).putExtra("code", "20240501100001");
		FaBiaoPingJia f = Robolectric.buildActivity(FaBiaoPingJia.class, write).setup().get();
		f.findViewById(R.id.activity_selectimg_send).performClick();
		// With the text empty the toast shows at once, with no wait.
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.et_pingjia)).setText("好");
		f.findViewById(R.id.activity_selectimg_send).performClick();
		waitFor(() -> "评价失败".equals(ShadowToast.getTextOfLatestToast()));
		// The order is still unpaid (state "1"), so it is not awaiting review and its state is
		// left unchanged.
		assertEquals("1", order("20240501100001").get("o_state").getAsString());
		// A user with no consumed orders sees the empty view.
		logIn("2", "13800000002", "阿杰");
		// Only the id extra is given here, without a title.
		Intent none = new Intent(RuntimeEnvironment.getApplication(), YiXiaoFeiActivity.class).putExtra("id", "2");
		YiXiaoFeiActivity y = Robolectric.buildActivity(YiXiaoFeiActivity.class, none).setup().get();
		waitFor(() -> rows(y) == 0);
		assertEquals(View.VISIBLE, y.findViewById(R.id.in_nodingdan).getVisibility());
	}
}
