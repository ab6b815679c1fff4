package com.alvivel.widget;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);
}
