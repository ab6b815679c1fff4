/*
 * Binds each activity map to a row of picture, title and price. The row's three views are kept in
 * a ViewHolder stored as the row's tag, so recycled rows skip findViewById.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivel.hudong_meidian.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 最新活动列表：活动图片、活动标题、服务价格
 */
public class HuoDongAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;
	LayoutInflater mInflater;

	public HuoDongAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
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
		// A new row builds and tags its holder; a recycled row already carries a ViewHolder tag,
		// because every row this adapter inflates is given one.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_activity_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img_new_act = (ImageView) convertView.findViewById(R.id.img_new_act);
			viewHolder.rtv_price = (TextView) convertView.findViewById(R.id.rtv_price);
			viewHolder.tv_new_act = (TextView) convertView.findViewById(R.id.tv_new_act);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each map needs ac_pic, ac_title and gs_price entries; the price gets a yen sign in
		// front, so "99" shows as "¥99".
		new BitmapUtils(context).display(viewHolder.img_new_act, list.get(position).get("ac_pic").toString());
		viewHolder.tv_new_act.setText(list.get(position).get("ac_title").toString());
		viewHolder.rtv_price.setText("¥" + list.get(position).get("gs_price").toString());
		return convertView;
	}

	/**
	 * Holds the inflated views of one row, so rebinding only sets new content.
	 */
	class ViewHolder {
		ImageView img_new_act;
		TextView rtv_price, tv_new_act;
	}
}
