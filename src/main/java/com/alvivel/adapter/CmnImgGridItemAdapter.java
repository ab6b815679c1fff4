/*
 * Shows one network image per grid cell for a community post, using the community cell layout and
 * its image view, with loading left to UrlImageGridAdapter.
 */
package com.alvivel.adapter;

import android.content.Context;

import com.alvivel.hudong_meidian.R;

import java.util.ArrayList;

/**
 * 社区帖子的图片九宫格：一张图一格，点击由调用者的 OnItemClickListener 处理
 */
public class CmnImgGridItemAdapter extends UrlImageGridAdapter {

	public CmnImgGridItemAdapter(Context context, ArrayList<String> urls) {
		super(context, urls, R.layout.communitygridimgitem, R.id.img_cmn_griditem);
	}
}
