/*
 * Clips the canvas to a rounded rectangle the size of the view before ImageView draws, so the
 * image's corners are cut.
 */
package com.alvivel.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A thumbnail with rounded corners.
 */
public class CornerRoundImageView extends ImageView {
	private final Path clip = new Path();
	private final RectF bounds = new RectF();

	public CornerRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 8 dp converted to pixels; on a screen with density 2.0 the radius is 16 px.
		float radius = 8 * getResources().getDisplayMetrics().density;
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
