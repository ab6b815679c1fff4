/*
 * Exercises the stores tab hosted by HomeTabTest.host. Each test waits for the first page of five
 * stores, then clicks district and type labels found inside the list's headers. It counts the rows
 * the adapter then reports. Rows are counted and read past the two header positions, so adapter
 * position 2 is the first store. Item clicks, pull-to-refresh, a stopped server and the label
 * colours are checked against what the test server holds.
 */
package com.alvivel.hudong_meidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Stores tab (MeidianFragment): job J9 and its district and type filters. */
public class StoresTabTest extends AppTestCase {

	/**
	 * The pull-to-refresh widget wraps the ListView that holds the adapter and the headers;
	 * getRefreshableView unwraps it.
	 */
	static ListView list(FragmentActivity a) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.listv_meidian_store)).getRefreshableView();
	}

	/** Store rows (the list has two headers). */
	static int rows(FragmentActivity a) {
		// Returning -1 while no adapter is set keeps a wait for 0 rows from passing early; an
		// adapter count of 7 gives 5 store rows.
		return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getCount() - 2;
	}

	static String storeName(FragmentActivity a, int row) {
		// getView with no recycled view builds a fresh row at position row + 2, which skips both
		// headers.
		return HomeTabTest.text(list(a).getAdapter().getView(row + 2, null, list(a)), R.id.tv_sy_storename);
	}

	static TextView label(FragmentActivity a, int group, String text) {
		// The filter groups sit in the list's headers, so they are looked up through the list;
		// every child of the group is cast to TextView.
		LinearLayout ll = (LinearLayout) list(a).findViewById(group);
		for (int i = 0; i < ll.getChildCount(); i++) {
			if (((TextView) ll.getChildAt(i)).getText().toString().equals(text)) {
				return (TextView) ll.getChildAt(i);
			}
		}
		// A label that is not found fails the test with its text as the message.
		throw new AssertionError(text);
	}

	@Test
	public void j9_filterStoresOpenOneAndReload() throws Exception {
		final FragmentActivity a = HomeTabTest.host(new MeidianFragment());
		waitFor(() -> rows(a) == 5);
		assertEquals(View.GONE, a.findViewById(R.id.pgb_mloading).getVisibility());
		label(a, R.id.ll_all_district, "徐汇").performClick();
		waitFor(() -> rows(a) == 3);
		label(a, R.id.ll_all_type, "美发").performClick();
		waitFor(() -> rows(a) == 1);
		assertEquals("剪艺美发沙龙", storeName(a, 0));

		// Position 2 is the first store row after the two headers, and it is the only row the
		// filters leave.
		shadowOf(list(a)).performItemClick(2);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("2", store.getStringExtra("id"));
		assertFalse(store.hasExtra("longitude"));

		// Changing the sold count on the server and dragging down by 400 shows that a refresh
		// fetches again and keeps both filters, since the single row stays and shows the new
		// count.
		server.stores.get(1).addProperty("st_num", "46");
		HomeTabTest.drag(a.findViewById(R.id.listv_meidian_store), 400);
		waitFor(() -> rows(a) == 1
				&& "已售：46".equals(HomeTabTest.text(list(a).getAdapter().getView(2, null, list(a)), R.id.tv_sy_deal)));
	}

	/** The rows stay until a filter's answer replaces them, and two answers never add up. */
	@Test
	public void aFilterAnswerReplacesTheRows() throws Exception {
		final FragmentActivity a = HomeTabTest.host(new MeidianFragment());
		waitFor(() -> rows(a) == 5);
		label(a, R.id.ll_all_district, "徐汇").performClick();
		// The second click on the same district comes after a layout pass, and both answers must
		// still leave 3 rows.
		HomeTabTest.layOut(list(a));
		label(a, R.id.ll_all_district, "徐汇").performClick();
		waitFor(() -> rows(a) == 3);
		// The sleep and the idle main looper let a late answer land; the count still being 3 means
		// an answer replaced the rows rather than appending to them.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(3, rows(a));
	}

	/** Without the server the tab says so and its progress bar stops. */
	@Test
	public void unreachableServerIsSaidAndTheProgressStops() throws Exception {
		// Stopping the server before the tab is hosted makes its first load fail.
		server.stop();
		final FragmentActivity a = HomeTabTest.host(new MeidianFragment());
		waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.pgb_mloading).getVisibility());
	}

	@Test
	public void allEntriesDropTheFilterAndEachTypeHasItsCode() throws Exception {
		final FragmentActivity a = HomeTabTest.host(new MeidianFragment());
		waitFor(() -> rows(a) == 5);
		label(a, R.id.ll_all_district, "徐汇").performClick();
		waitFor(() -> rows(a) == 3);
		label(a, R.id.ll_all_type, "综合").performClick();
		waitFor(() -> rows(a) == 1 && "悦容综合美店".equals(storeName(a, 0)));
		label(a, R.id.ll_all_type, "美容").performClick();
		waitFor(() -> rows(a) == 1 && "美丽时光美容院".equals(storeName(a, 0)));
		// The chosen type label takes one colour, and the label that was chosen before goes back
		// to the other.
		assertEquals(a.getResources().getColor(R.color.wode_jiaoyi), label(a, R.id.ll_all_type, "美容").getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.sy_beauty_type), label(a, R.id.ll_all_type, "综合").getCurrentTextColor());
		// The two all-entries drop the type filter and then the district filter in turn.
		label(a, R.id.ll_all_type, "全部类型").performClick();
		waitFor(() -> rows(a) == 3);
		label(a, R.id.ll_all_district, "宝山").performClick();
		// A district with no stores still sets an adapter, so the count is 0 rather than -1.
		waitFor(() -> rows(a) == 0);
		label(a, R.id.ll_all_district, "全部").performClick();
		waitFor(() -> rows(a) == 5);
	}
}
