/*
 * Wraps a full-size ViewPager that moves to the next page every PLAY_DELAY ms once an adapter is
 * set. setAdapter restarts one runnable on the Handler; the runnable reposts itself each time it
 * runs and is removed when the view leaves the window. setAnimationDurtion swaps ViewPager's
 * private scroller by reflection so each page change takes the given time.
 */
package com.alvivel.myview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 顶部轮播图：自动翻页的ViewPager
 */
public class RollPagerView extends RelativeLayout {

	/** 自动翻页的间隔时间 */
	private static final int PLAY_DELAY = 3000;
	private ViewPager mViewPager;
	private Handler mHandler = new Handler();
	private Runnable mPlay = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = mViewPager.getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// With 3 pages the items go 0, 1, 2, 0. With fewer than 2 pages the runnable only
				// reposts.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount());
			}
			mHandler.postDelayed(this, PLAY_DELAY);
		}
	};

	public RollPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(PagerAdapter adapter) {
		mViewPager.setAdapter(adapter);
		// Removing first keeps just one pending runnable when setAdapter is called again.
		mHandler.removeCallbacks(mPlay);
		mHandler.postDelayed(mPlay, PLAY_DELAY);
	}

	/**
	 * 设置切换动画时长：替换ViewPager的Scroller
	 */
	public void setAnimationDurtion(final int during) {
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mField.set(mViewPager, new Scroller(getContext(), new AccelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					// The duration ViewPager asks for is replaced by the fixed value.
					super.startScroll(startX, startY, dx, dy, during);
				}
			});
		} catch (Exception e) {
			// If the field can't be found or set, the default scroll speed stays.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mPlay);
		super.onDetachedFromWindow();
	}
}
