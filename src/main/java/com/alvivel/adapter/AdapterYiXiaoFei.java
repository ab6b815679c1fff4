/*
 * Binds consumed-order maps to rows of the item_yixiaofei layout for display only, with no buttons
 * or click handling. Each row shows shop name, product, order and appointment times, prices and
 * amount from fixed map keys. The image is loaded through xUtils BitmapUtils. Views are recycled
 * through a ViewHolder kept in the row's tag.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.alvivel.hudong_meidian.R;

import java.util.List;
import java.util.Map;

public class AdapterYiXiaoFei extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public AdapterYiXiaoFei(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so the row map is only reachable through the list
		// itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and their child views cached in the holder. Recycled rows reuse
		// the holder from their tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_yixiaofei, null);
			holder.im_shangpin_xiaofei = (ImageView) view
					.findViewById(R.id.im_shangpin_xiaofei);
			holder.tx_time_xiaofei = (TextView) view
					.findViewById(R.id.tx_time_xiaofei);
			holder.tx_dianming_xiaofei = (TextView) view
					.findViewById(R.id.tx_dianming_xiaofei);
			holder.tx_shangpin_xiaofei = (TextView) view
					.findViewById(R.id.tx_shangpin_xiaofei);
			holder.tx_xianjia = (TextView) view.findViewById(R.id.tx_xianjia);
			holder.tx_yuanjia = (TextView) view.findViewById(R.id.tx_yuanjia);
			holder.tx_yuyuetime = (TextView) view.findViewById(R.id.tx_yuyuetime);
			holder.tx_money_yixiaofei = (TextView) view.findViewById(R.id.tx_money_yixiaofei);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();

		}
		if (list.size() == 0) {
			Toast.makeText(context, "亲，快去下单吧", Toast.LENGTH_LONG).show();
		} else {
			// An absent key in the row map makes toString() throw NullPointerException here and
			// below.
			holder.tx_dianming_xiaofei.setText(list.get(index).get("dianming")
					.toString());
			String img = list.get(index).get("img").toString();
			// A new BitmapUtils is created on each bind with this adapter's context. It loads the
			// URL from "img" into the image view.
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.im_shangpin_xiaofei, img);

			// The time view shows the order time "xiadantime", the appointment view below
			// "yuyuetime".
			holder.tx_time_xiaofei.setText(list.get(index)
					.get("xiadantime").toString());
			holder.tx_shangpin_xiaofei
					.setText(list.get(index).get("shangpin").toString());
			// Prices are shown as raw values with no ¥ prefix and no strike-through on the
			// original price.
			holder.tx_xianjia.setText(list.get(index).get("xianjia").toString());
			holder.tx_yuanjia.setText(list.get(index).get("yuanjia").toString());
			holder.tx_yuyuetime.setText(list.get(index)
					.get("yuyuetime").toString());
			// The amount field repeats the current price from "xianjia".
			holder.tx_money_yixiaofei.setText(list.get(index)
					.get("xianjia").toString());

		}
		return view;
	}

	/**
	 * Holds the row's views. Unlike the other adapters it has no button field.
	 */
	class ViewHolder {
		ImageView im_shangpin_xiaofei;
		TextView tx_dianming_xiaofei, tx_shangpin_xiaofei;
		TextView tx_time_xiaofei, tx_xianjia, tx_yuanjia,tx_money_yixiaofei, tx_yuyuetime;
	}
}
