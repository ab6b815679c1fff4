/*
 * Binds a list of unpaid-order maps to rows of the item_fukuan layout. Each row shows shop name,
 * product image, order time, product, current and struck-through original price, appointment time
 * and total, all read from fixed map keys. Each row has two buttons. The pay button opens
 * PayDemoActivity with the product, order number and amount, and the cancel button opens
 * ShanChu_Fk with the order number. Rows are recycled through a ViewHolder kept in each view's
 * tag. The list is stored by reference, not copied.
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
import com.alvivel.hudong_meidian.wode.ShanChu_Fk;
import com.alvivel.hudongmeidian.zhifu.PayDemoActivity;

import java.util.List;
import java.util.Map;

public class AdapterDaiFuKuan extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public AdapterDaiFuKuan(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The row count tracks the list it was given, so rows added to or removed from that list
		// change the count.
		return list.size();
		
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in. Its child lookups are cached
		// in the holder so later binds skip findViewById.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context)
					.inflate(R.layout.item_fukuan, null);
			holder.im_shangpin_fukuan=(ImageView) view.findViewById(R.id.im_shangpin_xiaofei);
			holder.tx_dianming_fukuang=(TextView) view.findViewById(R.id.tx_dianming_fukuang);
			holder.tx_time_fukuang=(TextView) view.findViewById(R.id.tx_time_xiaofei);
			holder.tx_shangpin_fukuang=(TextView) view.findViewById(R.id.tx_shangpin_xiaofei);
			holder.tx_xianjia_fukuang=(TextView) view.findViewById(R.id.tx_xianjia);
			holder.tx_yuanjia_fukuan=(TextView) view.findViewById(R.id.tx_yuanjia);
			holder.tx_yuyuetime_fukuang=(TextView) view.findViewById(R.id.tx_yuyuetime);
			holder.tx_money=(TextView) view.findViewById(R.id.tx_money);
			holder.bt_quxiao_fukuang=(Button) view.findViewById(R.id.bt_quxiao_fukuang);
			holder.bt_zhifu_fukuang=(Button) view.findViewById(R.id.bt_zhifu_fukuang);
			view.setTag(holder); 
		} else {
			holder = (ViewHolder) view.getTag();
		
	
		}
		if (list.size() == 0) {
			Toast.makeText(context, "您还没有订单，赶快去下单吧！亲", Toast.LENGTH_LONG).show();
		} else {
			// Each field is read with toString(), so a map missing any of these keys throws
			// NullPointerException during binding.
			holder.tx_dianming_fukuang.setText(list.get(index).get("dianming")
					.toString());
			String img = list.get(index).get("img").toString();
			// measure(0, 0) is an UNSPECIFIED measure spec, so the view reports its own wanted
			// size. That size is then used to resize the downloaded image before it is shown.
			holder.im_shangpin_fukuan.measure(0, 0);
			int width = holder.im_shangpin_fukuan.getMeasuredWidth();
			int height = holder.im_shangpin_fukuan.getMeasuredHeight();
			Picasso.with(context).load(img)
			.resize(width, height).placeholder(R.drawable.avatar)
			.error(R.drawable.avatar).into(holder.im_shangpin_fukuan);
			holder.tx_time_fukuang.setText(list.get(index)
					.get("xiadantime").toString());
			holder.tx_shangpin_fukuang
					.setText(list.get(index).get("shangpin").toString());
			holder.tx_xianjia_fukuang.setText("¥"
					+ list.get(index).get("xianjia").toString());
			holder.tx_yuanjia_fukuan.setText("¥"
					+ list.get(index).get("yuanjia").toString());
			// Strike-through is added to the paint's other flags.
			holder.tx_yuanjia_fukuan.getPaint().setFlags(
					holder.tx_yuanjia_fukuan.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tx_yuyuetime_fukuang.setText(list.get(index)
					.get("yuyuetime").toString());
			// The total line reuses "xianjia", the current price, but without the ¥ prefix.
			holder.tx_money.setText("合计:"
					+ list.get(index).get("xianjia").toString());
			
//			传递
			final String shangpin=list.get(index).get("shangpin").toString();
			// These values are final so the anonymous listeners below can capture them. Each bind
			// installs fresh listeners, so a recycled row acts on its current order and not on the
			// order it showed before.
			final String money=list.get(index).get("xianjia").toString();
			final String code=list.get(index).get("dingdan").toString();
		
			// Payment receives the order number under "dingdanhao" and the amount as a String
			// under "money".
			holder.bt_zhifu_fukuang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent(context,PayDemoActivity.class);
					intent.putExtra("shangpin", shangpin);
					intent.putExtra("dingdanhao", code);
					intent.putExtra("money", money);
					context.startActivity(intent);
				}
			});
			
			// Cancelling passes only the order number, under the extra "code".
			holder.bt_quxiao_fukuang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent(context,ShanChu_Fk.class);
					intent.putExtra("code", code);
					context.startActivity(intent);
				}
			});

		}
		return view;
	}
	/**
	 * Inner class caching one row's child views. There is one instance per inflated row, stored as
	 * that row's tag.
	 */
	class ViewHolder{
		ImageView im_shangpin_fukuan;
		TextView tx_dianming_fukuang,tx_shangpin_fukuang;
		TextView tx_time_fukuang,tx_xianjia_fukuang,tx_yuanjia_fukuan;
		TextView tx_yuyuetime_fukuang,tx_money;
		Button bt_quxiao_fukuang,bt_zhifu_fukuang;
	}
}
