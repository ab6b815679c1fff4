/*
 * Binds order maps to list rows whose header and footer depend on the order's "state". Each bind
 * inflates fresh section views, clears the row's two containers, and adds the pair for that state.
 * State 1 gets pay and cancel buttons, 2 a consume button, 3 a review button, and 4 and 5 a delete
 * button; any other value leaves both containers empty. The buttons start other screens and pass
 * order values as extras, except pay, which passes them through shared preferences. Fields common
 * to every state are bound after the state branch.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvivel.hudong_meidian.R;
import com.alvivel.hudong_meidian.wode.FaBiaoPingJia;
import com.alvivel.hudong_meidian.wode.ShanChuDingDan;
import com.alvivel.hudong_meidian.wode.ShanChu_Fk;
import com.alvivel.hudong_meidian.wode.ShanChu_XF;
import com.alvivel.hudongmeidian.zhifu.PayDemoActivity;

import java.util.List;
import java.util.Map;

public class QuanBuAdapter extends BaseAdapter {
	public static  String RSA_PRIVATE;

	private Context context;
	/**
	 * Each map needs img, state, dianming, xianjia, shangpin, dingdan, s_id, g_id, id, xiadantime,
	 * yuyuetime and yuanjia; toString on a missing key throws NullPointerException.
	 */
	private List<Map<String, Object>> list;
	public QuanBuAdapter(Context context,List<Map<String, Object>> list){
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_quanbu, null);
			holder.im_shangpin_fukuan = (ImageView) convertView.findViewById(R.id.im_shangpin_xiaofei);
			holder.child = (LinearLayout) convertView.findViewById(R.id.chid);
			holder.child_2 = (LinearLayout) convertView.findViewById(R.id.chid_2);
			holder.tx_time_fukuang = (TextView) convertView.findViewById(R.id.tx_time_xiaofei);
			holder.tx_shangpin_fukuang = (TextView) convertView.findViewById(R.id.tx_shangpin_xiaofei);
			holder.tx_xianjia_fukuang = (TextView) convertView.findViewById(R.id.tx_xianjia);
			holder.tx_yuanjia_fukuan = (TextView) convertView.findViewById(R.id.tx_yuanjia);
			holder.tx_yuyuetime_fukuang = (TextView) convertView.findViewById(R.id.tx_yuyuetime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Inflated fresh on each bind so that no header or footer View is attached to two rows,
		// since a View can have only one parent.
		View lin_fk = LayoutInflater.from(context).inflate(R.layout.include_fukuan, null);
		View lin_jy = LayoutInflater.from(context).inflate(R.layout.include_jiaoyi, null);
		View lin_sc = LayoutInflater.from(context).inflate(R.layout.include_shanchu, null);
		View lin_fk_db = LayoutInflater.from(context).inflate(R.layout.include_fukuan_dibu, null);
		View lin_xf_db = LayoutInflater.from(context).inflate(R.layout.include_xiaofei_dibu, null);
		View lin_pl_db = LayoutInflater.from(context).inflate(R.layout.include_pinglu_dibu, null);
		View lin_sc_db = LayoutInflater.from(context).inflate(R.layout.include_shanchui_dibu, null);
		// Held as finals so each button's listener keeps this row's values.
		final String img = list.get(position).get("img").toString();
		String state = list.get(position).get("state").toString();
		final String dianming = list.get(position).get("dianming").toString();
		final String money = list.get(position).get("xianjia").toString();
		final String shangpin = list.get(position).get("shangpin").toString();
		final String code = list.get(position).get("dingdan").toString();
		final String s_code = list.get(position).get("s_id").toString();
		final String g_code = list.get(position).get("g_id").toString();
		final String id = list.get(position).get("id").toString();

		// Clearing both containers drops the sections left from the row this view showed before.
		// Without this step, a recycled row would stack old and new sections.
		holder.child.removeAllViews();
		holder.child_2.removeAllViews();
		// State "1" shows the unpaid header and a footer with pay and cancel buttons.
		if(state.equals("1")){
			holder.child.addView(lin_fk);
			holder.child_2.addView(lin_fk_db);
			//填充店铺头布局
			TextView tx_dianming_fukuang = (TextView) lin_fk.findViewById(R.id.tx_dianming_fukuang);
			TextView tx_money = (TextView) lin_fk_db.findViewById(R.id.tx_money);
			Button bt_zhifu_fukuang = (Button) lin_fk_db.findViewById(R.id.bt_zhifu_fukuang);
			Button bt_quxiao_fukuang = (Button) lin_fk_db.findViewById(R.id.bt_quxiao_fukuang);

			//填充数据
			tx_dianming_fukuang.setText(dianming);
			// The total shows xianjia after a fixed prefix, so "30" is displayed as 合计：30.
			tx_money.setText("合计："+money);
			bt_zhifu_fukuang.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// The payment screen is started without extras. It reads the product, order number
					// and amount from the "xiangmuyuding" preferences, so the values must be
					// committed before the activity starts.
					SharedPreferences preferences = context.getSharedPreferences("xiangmuyuding", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("shangpin", shangpin);
					editor.putString("dingdanhao", code);
					editor.putString("money", money);
					editor.commit();
					Intent intent = new Intent(context,PayDemoActivity.class);
					context.startActivity(intent);
				}
			});
			bt_quxiao_fukuang.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Cancel opens ShanChu_Fk with the order number under "code".
					Intent intent = new Intent(context,ShanChu_Fk.class);
					intent.putExtra("code", code);
					context.startActivity(intent);
				}
			});
		}
		else if(state.equals("2")){
			holder.child.addView(lin_jy);
			holder.child_2.addView(lin_xf_db);
			TextView tx_dianming_xf = (TextView) lin_jy.findViewById(R.id.tx_dianming_xiaofei);
			TextView tx_money_xf = (TextView) lin_xf_db.findViewById(R.id.tx_money);
			tx_dianming_xf.setText(dianming);
			tx_money_xf.setText("合计："+money);
			Button bt_xiaofei = (Button) lin_xf_db.findViewById(R.id.bt_xiaofei);
			bt_xiaofei.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,ShanChu_XF.class);
					intent.putExtra("code", code);
					intent.putExtra("s_code", s_code);
					intent.putExtra("g_code", g_code);
					intent.putExtra("price", money);
					context.startActivity(intent);
				}
			});
		}else if(state.equals("3")){
			holder.child.addView(lin_jy);
			holder.child_2.addView(lin_pl_db);
			TextView tx_dianming_xf = (TextView) lin_jy.findViewById(R.id.tx_dianming_xiaofei);
			TextView tx_money_xf = (TextView) lin_pl_db.findViewById(R.id.tx_money);
			tx_dianming_xf.setText(dianming);
			tx_money_xf.setText("合计："+money);
			Button bt_pinglun = (Button) lin_pl_db.findViewById(R.id.bt_pinglun);
			bt_pinglun.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(context,FaBiaoPingJia.class);
					intent.putExtra("code", code);
					context.startActivity(intent);
				}
			});
		}else if(state.equals("4") || state.equals("5")){
			holder.child.addView(lin_sc);
			holder.child_2.addView(lin_sc_db);
			TextView tx_dianming_sc = (TextView) lin_sc.findViewById(R.id.tx_dianming_shanchu);
			TextView tx_money_sc = (TextView) lin_sc_db.findViewById(R.id.tx_money);
			tx_dianming_sc.setText(dianming);
			tx_money_sc.setText("合计："+money);
			Button bt_shanchu = (Button) lin_sc_db.findViewById(R.id.bt_shanchu);
			bt_shanchu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(context,ShanChuDingDan.class);
					intent.putExtra("s_code", id);
					context.startActivity(intent);
				}
			});
		}
		// measure(0, 0) measures with an UNSPECIFIED spec, so the width and height are the image
		// view's wanted size, not its laid-out size. Picasso resizes the image to them.
		holder.im_shangpin_fukuan.measure(0, 0); 
		int width = holder.im_shangpin_fukuan.getMeasuredWidth();
		int height = holder.im_shangpin_fukuan.getMeasuredHeight();
		// The avatar drawable is used both while loading and on failure, so the recycled row's
		// previous picture is replaced as soon as binding starts.
		Picasso.with(context).load(img).resize(width, height).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(holder.im_shangpin_fukuan);

		// These fields are the same for every state, so they are bound after the state branch.
		holder.tx_time_fukuang.setText(list.get(position).get("xiadantime").toString());
		holder.tx_shangpin_fukuang.setText(list.get(position).get("shangpin").toString());
		holder.tx_yuyuetime_fukuang.setText(list.get(position).get("yuyuetime").toString());
		// Both the current and original prices are shown with a ¥ in front.
		holder.tx_xianjia_fukuang.setText("¥"+list.get(position).get("xianjia").toString()+"");
		holder.tx_yuanjia_fukuan.setText("¥"+list.get(position).get("yuanjia").toString());
		// The flag is applied on every bind, added to the paint's other flags.
		holder.tx_yuanjia_fukuan.getPaint().setFlags(holder.tx_yuanjia_fukuan.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		return convertView;
	}
	/**
	 * Caches the row's fixed views. The state sections are not cached because they are rebuilt on
	 * each bind.
	 */
	class ViewHolder{
		ImageView im_shangpin_fukuan;
		LinearLayout child,child_2;
		TextView tx_time_fukuang,tx_shangpin_fukuang,tx_yuyuetime_fukuang,tx_xianjia_fukuang,tx_yuanjia_fukuan;
		Button bt_zhifu_fukuang,bt_quxiao_fukuang,bt_xiaofei,bt_pinglun,bt_shanchu;
	}

}
