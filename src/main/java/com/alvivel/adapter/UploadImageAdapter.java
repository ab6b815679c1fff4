/*
 * Shows a thumbnail for each local file path the caller picked, loading the file through Picasso.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.alvivel.hudong_meidian.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布图片页：所选本地图片的缩略图
 */
public class UploadImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> paths;

	public UploadImageAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		// A null path list counts as empty, so the grid can be attached before any image is
		// chosen.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gvitem_uploadimg, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img_cmnupload_griditem);
		// fit() decodes to the image view's measured size and centerCrop fills the cell, so a
		// large photo is not decoded at full resolution.
		Picasso.with(context).load(new File(paths.get(position))).fit().centerCrop().into(img);
		return convertView;
	}
}
