/*
 * Puts one store image URL in each grid cell, using the store cell layout and its image view id,
 * with loading left to UrlImageGridAdapter.
 */
package com.alvivel.adapter;

import android.content.Context;

import com.alvivel.hudong_meidian.R;

import java.util.ArrayList;

/**
 * 店铺全部图片：每格一张图片，点击由网格自己的监听处理
 */
public class StoreImg_gridAdapter extends UrlImageGridAdapter {

	public StoreImg_gridAdapter(Context context, ArrayList<String> list) {
		super(context, list, R.layout.storeimg_grid_item, R.id.imgbtn_st_griditem);
	}
}
