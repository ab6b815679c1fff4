/*
 * Base for the image grids. Subclasses pass a cell layout and the id of the ImageView inside it,
 * and each cell shows one URL from the list through a single BitmapUtils shared by all cells.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 图片网格：一格一张网络图片，格子布局和其中的ImageView由子类给出；点击由网格自己的监听处理
 */
public class UrlImageGridAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	private int layout, imageId;

	/**
	 * Protected, so only subclasses and this package create it; the layout must contain a view
	 * with imageId.
	 */
	protected UrlImageGridAdapter(Context context, ArrayList<String> list, int layout, int imageId) {
		this.list = list;
		this.layout = layout;
		this.imageId = imageId;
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
			convertView = mInflater.inflate(layout, parent, false);
		}
		// 异步加载图片
		bitmapUtils.display((ImageView) convertView.findViewById(imageId), list.get(position));
		return convertView;
	}
}
