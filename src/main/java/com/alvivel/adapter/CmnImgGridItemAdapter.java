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
 * 社区帖子的图片九宫格：一张图一格，点击由调用者的 OnItemClickListener 处理
 */
public class CmnImgGridItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> urls;

	public CmnImgGridItemAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.communitygridimgitem, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img_cmn_griditem);
		new BitmapUtils(context).display(img, urls.get(position));
		return convertView;
	}
}
