/*
 * Items are computed rather than stored: index i maps to minValue + i.
 */
package com.alvivel.widget;

/**
 * The numbers minValue..maxValue, as text in the given format (plain numbers without one).
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Inclusive range, so 1..12 gives 12 items; max below min gives zero or less.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		int value = minValue + index;
		// With format "%02d", index 0 of 0..59 reads "00".
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
