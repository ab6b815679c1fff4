/* Stand-in for Android-PullToRefresh's PullToRefreshBase (library not served by Maven Central): a LinearLayout
 * holding the real scrolling view T, which fills it; children declared inside it in a layout go into T.
 * A touch dragged down while T is at its top (or up while T is at its end), released more than 60dp from
 * where it went down, calls onPullDownToRefresh (onPullUpToRefresh) as the Mode allows. The Mode comes from
 * setMode or from the layout attribute ptrMode (disabled 0x0, pullFromStart 0x1, pullFromEnd 0x2, both 0x3,
 * manualOnly 0x4); without either it is PULL_FROM_START. Until onRefreshComplete() no new pull is taken. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final int REFRESH_DISTANCE_DP = 60;

	public static enum Mode {
		DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3), MANUAL_REFRESH_ONLY(0x4);

		final int value;

		Mode(int value) {
			this.value = value;
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final int mTouchSlop;
	private final float mRefreshDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownY;
	/** PULL_FROM_START or PULL_FROM_END while a pull is under way, else null. */
	private Mode mPull;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("ptrMode".equals(attrs.getAttributeName(i))) {
				int value = attrs.getAttributeIntValue(i, mMode.value);
				for (Mode mode : Mode.values()) {
					if (mode.value == value) {
						mMode = mode;
					}
				}
			}
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the inner view; it gets this view's layout attributes (e.g. a GridView's numColumns). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether T cannot scroll further in the direction (negative: up, positive: down). */
	protected boolean isReadyForPull(int direction) {
		return !mRefreshableView.canScrollVertically(direction);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/**
	 * Only clears the flag; the library also hides its loading header.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		return mPull != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPull != null) {
			Mode pull = mPull;
			mPull = null;
			if (Math.abs(ev.getY() - mDownY) > mRefreshDistance) {
				// Only a flag here; the library also shows its loading header until
				// onRefreshComplete.
				mRefreshing = true;
				if (mListener != null) {
					if (pull == Mode.PULL_FROM_START) {
						mListener.onPullDownToRefresh(this);
					} else {
						mListener.onPullUpToRefresh(this);
					}
				}
			}
		}
		return true;
	}

	private void track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			mPull = null;
			if (!mRefreshing && dy > mTouchSlop && (mMode.value & Mode.PULL_FROM_START.value) != 0
					&& isReadyForPull(-1)) {
				mPull = Mode.PULL_FROM_START;
			} else if (!mRefreshing && dy < -mTouchSlop && (mMode.value & Mode.PULL_FROM_END.value) != 0
					&& isReadyForPull(1)) {
				mPull = Mode.PULL_FROM_END;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPull = null;
			break;
		}
	}
}
