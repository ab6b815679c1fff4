/* Stand-in for support-v4's SwipeRefreshLayout (r19.1+, newer than the r7 jar on Maven Central): a FrameLayout
 * holding one child; keeps only the refreshing state and the listener type the app uses. */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private boolean mRefreshing;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Only stores the flag; the library also shows or hides its spinner.
	 */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
	}
}
