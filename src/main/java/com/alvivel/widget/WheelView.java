/*
 * Draws the current item and its two neighbours centred in three item heights, and turns vertical
 * drags into setCurrentItem steps. The adapter supplies the count and the text. setCurrentItem
 * ignores out-of-range indexes, or wraps them when cyclic, and dragging goes through it too.
 * Scroll listeners hear once when a drag first moves and once when it ends.
 */
package com.alvivel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A number wheel: shows the current item between its neighbours; dragging up by one item height
 * turns it to the next item, dragging down to the previous one (round the ends when cyclic).
 */
public class WheelView extends View {
	/**
	 * Sets only the measured height; onDraw always draws offsets -1..1, so raising this alone
	 * draws no more rows.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelAdapter adapter;
	private int currentItem;
	private String label;
	private boolean cyclic;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float itemHeight;
	private float lastY;
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 40 dp per row and 18 dp text, scaled by screen density.
		itemHeight = 40 * density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A smaller adapter moves the selection to its last item.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Example with count 12: index -1 gives (-1%12+12)%12 = 11, and 12 gives 0.
			index = (index % count + count) % count;
		}
		currentItem = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wants three rows, 120 dp, unless the parent's spec allows less.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float middle = getHeight() / 2f;
		for (int i = -1; i <= 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				if (!cyclic) {
					continue;
				}
				index = (index % count + count) % count;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			String text = adapter.getItem(index) + (i == 0 && label != null ? label : "");
			// Subtracting half of ascent+descent centres the text vertically on its row's middle.
			canvas.drawText(text, getWidth() / 2f, middle + i * itemHeight - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			// Example with itemHeight 40 px: an upward drag of 100 px makes two steps to later
			// items. lastY moves by 80, and the remaining 20 px carries into the next move event.
			while (lastY - event.getY() >= itemHeight) {
				setCurrentItem(currentItem + 1);
				lastY -= itemHeight;
			}
			while (event.getY() - lastY >= itemHeight) {
				setCurrentItem(currentItem - 1);
				lastY += itemHeight;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap without movement never notified start, so finish is skipped too.
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		// Always true so the view keeps receiving the rest of the gesture.
		return true;
	}
}
