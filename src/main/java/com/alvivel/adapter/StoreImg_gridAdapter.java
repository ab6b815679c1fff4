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
 * 店铺全部图片：每格一张图片，点击由网格自己的监听处理
 */
public class StoreImg_gridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;
	private LayoutInflater mInflater;

	public StoreImg_gridAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(this.context);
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
			convertView = mInflater.inflate(R.layout.storeimg_grid_item, null);
		}
		ImageView imgbtn_st_griditem = (ImageView) convertView.findViewById(R.id.imgbtn_st_griditem);
		// 异步加载图片
		new BitmapUtils(context).display(imgbtn_st_griditem, list.get(position));
		return convertView;
	}
}
