/*
 * Robolectric tests for a service's detail screen, its paged review list, the booking screen's
 * price rules and date and time wheels, and the payment screen. Each is checked against the test
 * server's goods, reviews, users, coupons and orders lists. The helpers give an activity a fixed
 * 480 by 800 layout so list children and touches have positions, fake drags that trigger
 * pull-to-refresh or turn wheels, find an order by code, start AddOrderActivity with the extras
 * ServiceDetailActivity sends, and submit a booking and return the payment intent. Booking tests
 * write u_is and u_discount to the preferences before they build the screen, because the price
 * shown depends on them.
 */
package com.alvivel.hudong_meidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.alvivel.hudong_meidian.wode.DengLuActivity;
import com.alvivel.hudongmeidian.zhifu.PayDemoActivity;
import com.alvivel.widget.WheelView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** J15–J18: a service's detail, its reviews, booking and paying, against the server stand-in. */
public class ServiceOrderTest extends AppTestCase {



	/**
	 * Measures and lays out the decor view at exactly 480 by 800 pixels, so that list children
	 * exist at real positions for getChildAt and the fake drags have an area to act on.
	 */
	private static void layout(Activity a) {
		View d = a.getWindow().getDecorView();
		d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 480, 800);
	}

	/** A finger down, moved by dy pixels (negative: up) and lifted. */
	private static void drag(View v, float dy) {
		// All four events share the down time t and advance 10 ms each, at x 10 starting from y
		// 400; the move comes in two halves, so drag(v, -200) passes 400, 300 and then 200.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 400 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
	}

	/** Turns a wheel by n items (negative: back). */
	private static void turn(WheelView w, int n) {
		// One wheel item is taken as 40 dp turned into pixels and rounded by adding 0.5; forward
		// items need an upward, negative drag, so four items at density 1 drag by -4 * 40.5 = -162
		// pixels.
		drag(w, -n * (40 * w.getResources().getDisplayMetrics().density + 0.5f));
	}

	private JsonObject order(String code) {
		// Linear search by o_code over the server's orders; it returns null when no order matches.
		for (JsonObject o : server.orders) {
			if (code.equals(o.get("o_code").getAsString())) {
				return o;
			}
		}
		return null;
	}

	/** The booking screen as ServiceDetailActivity starts it for a goods item of the seed. */
	private AddOrderActivity book(String gsId, String gsName, String price, String stId, String stName) throws Exception {
		// gs_pic points at the test server's base URL, and user is read from the stored
		// preferences, as ServiceDetailActivity passes the logged-in phone.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddOrderActivity.class).putExtra("gs_name", gsName)
				.putExtra("o_price", price).putExtra("user", prefs().getString("user", "")).putExtra("gs_id", gsId)
				.putExtra("gs_pic", server.base() + "/img/goods.png").putExtra("st_id", stId).putExtra("st_name", stName);
		return Robolectric.buildActivity(AddOrderActivity.class, i).setup().get();
	}

	/** Submits the booking; answers the started payment intent after checking the screen closed. */
	private Intent submit(final AddOrderActivity a) throws Exception {
		// The screen finishes only after the order has been accepted, as the refused-order test
		// shows, so waiting for isFinishing also covers the server round trip.
		a.findViewById(R.id.btn_submit_order).performClick();
		waitFor(() -> a.isFinishing());
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayDemoActivity.class.getName(), pay.getComponent().getClassName());
		return pay;
	}

	@Test
	public void serviceDetailShowsTheGoodsAndOpensReviewsAndBooking() throws Exception {
		// The given coordinates match the store's own, which is why the distance asserted below is
		// 0.0m.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class).putExtra("id", 3)
				.putExtra("longitude", 121.4400).putExtra("latitude", 31.1950);
		final ServiceDetailActivity a = Robolectric.buildActivity(ServiceDetailActivity.class, i).setup().get();
		// The goods name arriving marks the end of the detail load; the assertions that follow
		// read the other fields filled by that same answer.
		waitFor(() -> "精剪造型".equals(text(a, R.id.tv_svd_name)));
		assertEquals("¥58", text(a, R.id.tv_service_nowprice));
		assertEquals("¥88", text(a, R.id.tv_svd_priced));
		assertEquals("剪艺美发沙龙", text(a, R.id.tv_svd_storename));
		assertEquals("上海市徐汇区天钥桥路100号", text(a, R.id.tv_sd_address));
		assertEquals("0.0m", text(a, R.id.tv_service_distance));
		assertEquals("2", text(a, R.id.tv_svd_rvnum));

		a.findViewById(R.id.rl_browse_review).performClick();
		Intent reviews = shadowOf(a).getNextStartedActivity();
		assertEquals(ReviewServiceActivity.class.getName(), reviews.getComponent().getClassName());
		// The review screen receives the goods id as a string, although the detail screen was
		// given it as an int extra.
		assertEquals("3", reviews.getStringExtra("gs_id"));

		// While logged out, the booking entry starts the login screen instead of AddOrderActivity.
		a.findViewById(R.id.ll_consult_order).performClick();
		assertEquals(DengLuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// After logIn, the same click starts AddOrderActivity with the extras that book()
		// reproduces for the other tests.
		logIn("1", "13800000001", "小美");
		a.findViewById(R.id.ll_consult_order).performClick();
		Intent book = shadowOf(a).getNextStartedActivity();
		assertEquals(AddOrderActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("精剪造型", book.getStringExtra("gs_name"));
		assertEquals("58", book.getStringExtra("o_price"));
		assertEquals("13800000001", book.getStringExtra("user"));
		assertEquals("3", book.getStringExtra("gs_id"));
		assertEquals("2", book.getStringExtra("st_id"));
		assertEquals("剪艺美发沙龙", book.getStringExtra("st_name"));
		assertEquals(server.base() + "/img/goods.png", book.getStringExtra("gs_pic"));
	}

	@Test
	public void reviewsPageByPullUpAndAPictureOpensFullScreen() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReviewServiceActivity.class).putExtra("gs_id", "3");
		final ReviewServiceActivity a = Robolectric.buildActivity(ReviewServiceActivity.class, i).setup().get();
		final PullToRefreshListView plist = (PullToRefreshListView) a.findViewById(R.id.plistv_review);
		final ListView list = plist.getRefreshableView();
		// Three adapter rows for goods 3 are the list header plus the two reviews counted on the
		// detail screen, so review rows start at child 1.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		layout(a);
		View first = list.getChildAt(1);
		assertEquals("小美", text(first, R.id.tv_review_tell));
		assertEquals("剪得很满意，师傅很耐心", text(first, R.id.tv_review_text));
		// The second review has no pictures, so its picture grid is GONE.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.gdv_review).getVisibility());

		GridView pics = (GridView) first.findViewById(R.id.gdv_review);
		// Clicking the first picture opens the pager at position 0 with that review's picture
		// list.
		pics.performItemClick(pics.getChildAt(0), 0, 0);
		Intent full = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(0, full.getIntExtra("position", -1));
		assertEquals(Arrays.asList(server.base() + "/img/review.png"), full.getSerializableExtra("storeImgsList2"));
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, full).setup().get();
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
		// The indicator reads the current position plus one over the total, which is 1/1 for a
		// single picture.
		assertEquals("1/1", text(pager, R.id.indicator));

		// A 200-pixel upward drag asks for the next page; goods 3 has no third review, so
		// noMoreData is set and the count stays at 3.
		drag(plist, -200);
		waitFor(() -> a.noMoreData);
		assertEquals(3, list.getAdapter().getCount());
		// Advancing the main looper clock by 600 ms lets the earlier pull's delayed work run
		// before the next drag, which then only shows the no-more-data toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		drag(plist, -200);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reviewsPullDownAfterAnEmptyFirstPageAndPullUpAgainAfterAFailedPage() throws Exception {
		// Goods 9 starts with no reviews, so the first load ends with the empty-data toast.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReviewServiceActivity.class).putExtra("gs_id", "9");
		final ReviewServiceActivity a = Robolectric.buildActivity(ReviewServiceActivity.class, i).setup().get();
		final PullToRefreshListView plist = (PullToRefreshListView) a.findViewById(R.id.plistv_review);
		final ListView list = plist.getRefreshableView();
		waitFor(() -> "暂时没有数据".equals(ShadowToast.getTextOfLatestToast()));
		// Eleven copies of the second review are moved to goods 9; the pull down expects 11 rows,
		// the header plus ten reviews, so a page holds ten and the eleventh is left for the next
		// page.
		for (int n = 0; n < 11; n++) {
			JsonObject r = server.reviews.get(1).deepCopy();
			r.addProperty("gs_id", "9");
			server.reviews.add(r);
		}
		layout(a);
		// A positive dy drags downward, which reloads from the top.
		drag(plist, 200);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);

		// at the end of the list a pull up fails; the next one loads that page, and the list keeps its place
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Scrolling until the list cannot move further down puts its end on screen, so the next
		// pull up starts from the bottom.
		while (list.canScrollVertically(1)) {
			list.scrollListBy(500);
		}
		// A copy of the users is kept so the same records can be put back after the failing
		// request.
		List<JsonObject> users = new ArrayList<JsonObject>(server.users);
		server.users.clear(); // without the reviewers the server answers the next page with an error
		drag(plist, -200);
		// The failed page shows the connection-failure toast and leaves the 11 rows untouched.
		waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
		server.users.addAll(users);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		drag(plist, -200);
		// The retry asks for the page that failed again instead of skipping it, which gives 12
		// rows: the header plus eleven reviews.
		waitFor(() -> list.getAdapter().getCount() == 12);
		// A first visible position above 0 shows that loading the page did not scroll the list
		// back to the top.
		assertTrue(list.getFirstVisiblePosition() > 0);
	}

	@Test
	public void aFirstOrderIsRefusedWhileItsReductionIsUnknown() throws Exception {
		logIn("2", "13800000002", "阿杰");
		// With u_is at 0 the booking counts as a first order, whose reduction comes from the
		// server; stopping the server leaves that reduction unknown.
		prefs().edit().putString("u_is", "0").commit();
		server.stop();
		AddOrderActivity a = book("3", "精剪造型", "58", "2", "剪艺美发沙龙");
		a.findViewById(R.id.btn_submit_order).performClick();
		// The refusal is checked right after the click with no wait; the screen stays open and
		// u_is keeps its 0.
		assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("0", prefs().getString("u_is", ""));
	}

	@Test
	public void bookingWithTheFirstOrderReductionOnChosenDateAndTime() throws Exception {
		logIn("2", "13800000002", "阿杰");
		// A u_discount of 10 charges the full rate (58 * 10 / 10), so the 10.00 taken off comes
		// from the first-order reduction for 58, which gives 48.00.
		prefs().edit().putString("u_is", "0").putString("u_discount", "10").commit();
		final AddOrderActivity a = book("3", "精剪造型", "58", "2", "剪艺美发沙龙");
		waitFor(() -> "¥48.00".equals(text(a, R.id.tv_order_countpri)));
		assertEquals("- ¥10.00", text(a, R.id.tv_free_countpri));
		assertEquals("13800000002", text(a, R.id.tv_order_tel));

		// the date wheels start at this year; February of the next leap year has 29 days
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		// Adds the years missing to the next multiple of four: a year with remainder 1 adds (4 -
		// 1) % 4 = 3, and a year with remainder 0 adds nothing.
		int leap = curYear + (4 - curYear % 4) % 4;
		a.findViewById(R.id.tv_show_time).performClick();
		View date = a.menuWindow.getContentView();
		WheelView year = (WheelView) date.findViewById(R.id.year);
		WheelView day = (WheelView) date.findViewById(R.id.day);
		// The month wheel starts at the current month, so turning by 2 minus the current month
		// number reaches February; from month 5 that is -3, three items back.
		turn((WheelView) date.findViewById(R.id.month), 2 - (c.get(Calendar.MONTH) + 1));
		// The year wheel starts at the current year, so this moves forward to the leap year.
		turn(year, leap - curYear);
		// Day items are zero-based, so item 28 is day 29; the year and month are set first so that
		// February offers a 29th day.
		turn(day, 28 - day.getCurrentItem());
		date.findViewById(R.id.set).performClick();
		// The month is written without zero padding.
		assertEquals(leap + "-2-29", text(a, R.id.tv_show_time));

		a.findViewById(R.id.tv_show_time2).performClick();
		View time = a.menuWindow.getContentView();
		turn((WheelView) time.findViewById(R.id.hour), 4);
		turn((WheelView) time.findViewById(R.id.mins), 5);
		time.findViewById(R.id.set).performClick();
		// From the wheels' starting items, four hour steps and five minute steps give 14:05,
		// written with two-digit minutes.
		assertEquals("14:05", text(a, R.id.tv_show_time2));

		Intent pay = submit(a);
		// The payment intent's dingdanhao extra is the new order's code, used to find the server
		// record.
		String code = pay.getStringExtra("dingdanhao");
		assertEquals("精剪造型", pay.getStringExtra("shangpin"));
		assertEquals("48.00", pay.getStringExtra("money"));
		JsonObject o = order(code);
		assertEquals("2", o.get("u_id").getAsString());
		// A new order is stored in o_state 1; the payment test shows that a successful payment
		// moves it to 2.
		assertEquals("1", o.get("o_state").getAsString());
		assertEquals("48.00", o.get("o_price").getAsString());
		assertEquals("10", o.get("o_discount").getAsString());
		// o_ydt joins the chosen date and time with a single space.
		assertEquals(leap + "-2-29 14:05", o.get("o_ydt").getAsString());
		// Placing the first order sets u_is to 1, so the reduction is not given again.
		assertEquals("1", prefs().getString("u_is", ""));
	}

	@Test
	public void bookingPriceTakesTheBestCouponElseTheMemberDiscountAndNoReductionBelowTheTiers() throws Exception {
		logIn("1", "13800000001", "小美");
		// With u_is at 1 there is no first-order reduction; a u_discount of 9.5 is the member
		// rate, charged as price * 9.5 / 10.
		prefs().edit().putString("u_is", "1").putString("u_discount", "9.5").commit();
		final AddOrderActivity coupon = book("2", "美白嫩肤", "198", "1", "美丽时光美容院");
		// For 198 the coupon takes 20.00 off, giving 178.00, which beats the member rate's 198 *
		// 0.95 = 188.10, so the coupon is used instead.
		waitFor(() -> "- ¥20.00".equals(text(coupon, R.id.tv_free_countpri)));
		Intent pay = submit(coupon);
		assertEquals("178.00", pay.getStringExtra("money"));
		JsonObject o = order(pay.getStringExtra("dingdanhao"));
		assertEquals("178.00", o.get("o_price").getAsString());
		assertEquals("20.00", o.get("o_discount").getAsString());
		// The order records the id of the coupon it used, and the server's second coupon changes
		// to uc_state 1.
		assertEquals("2", o.get("uc_id").getAsString());
		assertEquals("1", server.coupons.get(1).get("uc_state").getAsString());

		// no usable coupon under 100: the member discount 9.5 is charged
		final AddOrderActivity member = book("3", "精剪造型", "58", "2", "剪艺美发沙龙");
		// No coupon applies to 58, so the member rate gives 58 * 9.5 / 10 = 55.10.
		waitFor(() -> "¥55.10".equals(text(member, R.id.tv_order_countpri)));
		pay = submit(member);
		assertEquals("55.10", pay.getStringExtra("money"));
		o = order(pay.getStringExtra("dingdanhao"));
		assertEquals("55.10", o.get("o_price").getAsString());
		assertEquals("0", o.get("o_discount").getAsString());
		// With no coupon, uc_id is an empty string and o_discount is 0 even though the member rate
		// lowered the price.
		assertEquals("", o.get("uc_id").getAsString());

		// no discount stored (an SMS log-in): the plain price is shown and charged
		prefs().edit().remove("u_discount").commit();
		final AddOrderActivity plain = book("3", "精剪造型", "58", "2", "剪艺美发沙龙");
		// With u_discount removed, the price is neither reduced nor discounted.
		waitFor(() -> "¥58.00".equals(text(plain, R.id.tv_order_countpri)));
		pay = submit(plain);
		assertEquals("58.00", pay.getStringExtra("money"));
		assertEquals("58.00", order(pay.getStringExtra("dingdanhao")).get("o_price").getAsString());

		// a first order below the lowest tier gets no reduction
		logIn("2", "13800000002", "阿杰");
		prefs().edit().putString("u_is", "0").commit();
		// Goods 9 costs 38, below the lowest reduction tier.
		final AddOrderActivity first = book("9", "男士快剪", "38", "5", "发现造型");
		waitFor(() -> "¥38.00".equals(text(first, R.id.tv_order_countpri)));
		// With no reduction, the reduction row rl_freepri is hidden.
		assertEquals(View.GONE, first.findViewById(R.id.rl_freepri).getVisibility());
		pay = submit(first);
		o = order(pay.getStringExtra("dingdanhao"));
		assertEquals("38.00", o.get("o_price").getAsString());
		assertEquals("0", o.get("o_discount").getAsString());
	}

	@Test
	public void payingIsRefusedUntilTheStandInIsSetPaidThenTheOrderAwaitsConsumption() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PayDemoActivity.class).putExtra("shangpin", "精剪造型")
				.putExtra("dingdanhao", "20240501100001").putExtra("money", "58.00");
		// The screen shows the money extra with a currency sign in front.
		final PayDemoActivity a = Robolectric.buildActivity(PayDemoActivity.class, i).setup().get();
		assertEquals("¥58.00", text(a, R.id.tx_shifu_jine));
		a.findViewById(R.id.pay).performClick();
		// The first attempt fails, and the server order stays in o_state 1.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", order("20240501100001").get("o_state").getAsString());

		// After PayTask.setPaid(true) the next attempt succeeds: the screen finishes, shows the
		// success toast and the server order moves to o_state 2.
		PayTask.setPaid(true);
		a.findViewById(R.id.pay).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", order("20240501100001").get("o_state").getAsString());

		// started without extras (QuanBuAdapter) it reads the booking prefs
		RuntimeEnvironment.getApplication().getSharedPreferences("xiangmuyuding", Context.MODE_PRIVATE).edit()
				.putString("shangpin", "深层补水护理").putString("dingdanhao", "20240502100002").putString("money", "128.00").commit();
		// An empty intent has none of the three extras, so the goods name and amount come from the
		// xiangmuyuding preferences written just above.
		PayDemoActivity fromPrefs = Robolectric.buildActivity(PayDemoActivity.class, new Intent()).setup().get();
		assertEquals("深层补水护理", text(fromPrefs, R.id.tx_zhifu_fragment));
		assertEquals("¥128.00", text(fromPrefs, R.id.tx_shifu_jine));
	}
}
