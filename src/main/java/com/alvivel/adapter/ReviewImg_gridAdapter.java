package com.alvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.alvivel.hudong_meidian.R;

import java.util.ArrayList;

/**
 * 评论图片grid：一格一张图片，点击由ReviewAdapter处理（查看大图）
 */
public class ReviewImg_gridAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> list;
	LayoutInflater mInflater;
	BitmapUtils bitmapUtils;

	public ReviewImg_gridAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.reviewimg_grid_item, null);
		}
		ImageView img_rv_griditem = (ImageView) convertView.findViewById(R.id.img_rv_griditem);
		bitmapUtils.display(img_rv_griditem, list.get(position));
		return convertView;
	}
}
