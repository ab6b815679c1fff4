package com.alvivel.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Video surface of the video rows; the rows show a thumbnail instead and never create one.
 */
public class ScalableVideoView extends TextureView {

	public ScalableVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
