/*
 * Puts one review image URL in each grid cell, using the review cell layout and its image view,
 * with loading left to UrlImageGridAdapter.
 */
package com.alvivel.adapter;

import android.content.Context;

import com.alvivel.hudong_meidian.R;

import java.util.ArrayList;

/**
 * 评论图片grid：一格一张图片，点击由ReviewAdapter处理（查看大图）
 */
public class ReviewImg_gridAdapter extends UrlImageGridAdapter {

	public ReviewImg_gridAdapter(Context context, ArrayList<String> list) {
		super(context, list, R.layout.reviewimg_grid_item, R.id.img_rv_griditem);
	}
}
