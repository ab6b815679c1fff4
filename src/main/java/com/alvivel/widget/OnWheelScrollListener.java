package com.alvivel.widget;

/**
 * Told when the user starts and ends turning a WheelView.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
