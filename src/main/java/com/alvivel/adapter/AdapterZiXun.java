/*
 * Fills each news row from one map in the caller's list: a picture loaded by Picasso from the
 * "img" URL, then title, content, time and read count as text. Rows are recycled through
 * convertView, and the constructor keeps the caller's list itself, so after changing it the caller
 * must call notifyDataSetChanged.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvivel.hudong_meidian.R;

import java.util.List;
import java.util.Map;

/**
 * 资讯列表：图片、标签、内容、时间、阅读量
 */
public class AdapterZiXun extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public AdapterZiXun(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_zixun, parent, false);
		}
		// Each map needs non-null img, content, time and number entries because toString is called
		// on them; the title is instead joined with a space on each side.
		Map<String, Object> map = list.get(position);
		Picasso.with(context).load(map.get("img").toString()).into((ImageView) convertView.findViewById(R.id.img_zixun));
		((TextView) convertView.findViewById(R.id.zixun_title)).setText(" " + map.get("title") + " ");
		((TextView) convertView.findViewById(R.id.zixun_content)).setText(map.get("content").toString());
		((TextView) convertView.findViewById(R.id.zixun_time)).setText(map.get("time").toString());
		((TextView) convertView.findViewById(R.id.zixun_yuelan)).setText(map.get("number").toString());
		return convertView;
	}
}
