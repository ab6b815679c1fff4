/*
 * Creates a video thumbnail by decoding a frame of the given kind from the path, then
 * center-cropping it to width by height.
 */
package com.alvivel.adapter;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * 获取视频缩略图工具类
 * 
 *
 */
public class VideoUtil {

	public static Bitmap createVideoThumbnail(String vidioPath, int width,
			int height, int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(vidioPath, kind);
		// OPTIONS_RECYCLE_INPUT frees the decoded frame once cropped; a null frame yields null.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width,
				height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;

	}
}
