/*
 * Binds order maps to rows of the item_pinglun layout for orders waiting to be reviewed. Each row
 * gets shop name, product image, order time, product, prices, appointment time and total from
 * fixed map keys. The row's review button opens FaBiaoPingJia with the order number and the image
 * URL. Row views are reused through a ViewHolder stored in each view's tag.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.alvivel.hudong_meidian.R;
import com.alvivel.hudong_meidian.wode.FaBiaoPingJia;

import java.util.List;
import java.util.Map;

public class AdapterDaiPingJia extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public AdapterDaiPingJia(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();

	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers cannot fetch a row's map through the adapter
		// and must index the list themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and view lookup run only for a new row. Recycled rows take the cached holder
		// from their tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_pinglun,
					null);
			holder.im_shangpin_xiaofei = (ImageView) view
					.findViewById(R.id.im_shangpin_xiaofei);
			holder.tx_dianming_xiaofei = (TextView) view
					.findViewById(R.id.tx_dianming_xiaofei);
			holder.tx_time_xiaofei = (TextView) view
					.findViewById(R.id.tx_time_xiaofei);
			holder.tx_shangpin_xiaofei = (TextView) view
					.findViewById(R.id.tx_shangpin_xiaofei);
			holder.tx_xianjia = (TextView) view.findViewById(R.id.tx_xianjia);
			holder.tx_yuanjia = (TextView) view.findViewById(R.id.tx_yuanjia);
			holder.tx_yuyuetime = (TextView) view.findViewById(R.id.tx_yuyuetime);
			holder.tx_money = (TextView) view.findViewById(R.id.tx_money);
			holder.bt_pinglun = (Button) view.findViewById(R.id.bt_pinglun);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (list.size() == 0) {
			Toast.makeText(context, "您的订单已全部完成评价", Toast.LENGTH_LONG).show();
		} else {
			// A missing key in the row map makes toString() throw NullPointerException here and in
			// the reads below.
			holder.tx_dianming_xiaofei.setText(list.get(index).get("dianming").toString());
			String img = list.get(index).get("img").toString();
			// Measuring with an unspecified spec gives the view's natural size, which sizes the
			// Picasso request. The avatar drawable shows while loading and if loading fails.
			holder.im_shangpin_xiaofei.measure(0, 0);
			int width = holder.im_shangpin_xiaofei.getMeasuredWidth();
			int height = holder.im_shangpin_xiaofei.getMeasuredHeight();
			Picasso.with(context).load(img).resize(width, height).placeholder(R.drawable.avatar)
			.error(R.drawable.avatar).into(holder.im_shangpin_xiaofei);
			
			holder.tx_time_xiaofei.setText(list.get(index).get("xiadantime").toString());
			holder.tx_shangpin_xiaofei.setText(list.get(index).get("shangpin").toString());
			holder.tx_xianjia.setText("¥"+ list.get(index).get("xianjia").toString());
			holder.tx_yuanjia.setText("¥"+ list.get(index).get("yuanjia").toString());
			// Adds strike-through to the paint's flags, marking the original price.
			holder.tx_yuanjia.getPaint().setFlags(
			holder.tx_yuanjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tx_yuyuetime.setText(list.get(index).get("yuyuetime").toString());
			// The total shows the same "xianjia" value as the current price, with no ¥ prefix.
			holder.tx_money.setText("合计:"+ list.get(index).get("xianjia").toString());
//			传递
			final String dingdan=list.get(index).get("dingdan").toString();
			// The image URL is captured here with the order code so the review screen can show the
			// same picture.
			final String imgUrl=list.get(index).get("img").toString();
			// A new listener is set on every bind, replacing the one from the row's earlier
			// position.
			holder.bt_pinglun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,FaBiaoPingJia.class);
					intent.putExtra("code", dingdan);
					intent.putExtra("img", imgUrl);
					context.startActivity(intent);
				}
			});
		}
		return view;
	}

	/**
	 * Caches one row's child views so getView looks them up only once per inflated row.
	 */
	class ViewHolder {
		ImageView im_shangpin_xiaofei;
		TextView tx_dianming_xiaofei, tx_shangpin_xiaofei;
		TextView tx_time_xiaofei, tx_xianjia, tx_yuanjia;
		TextView tx_yuyuetime, tx_money;
		Button  bt_pinglun;
	}
}
