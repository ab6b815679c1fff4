/*
 * Shows product maps in a grid, one cell per map, with a picture, name, current price,
 * struck-through original price and sold count. A new cell has its views looked up once and stored
 * in a ViewHolder tag for reuse. Values are rebound on every call from the map at that position.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.alvivel.hudong_meidian.R;
import com.alvivel.myview.CornerRoundImageView;

import java.util.HashMap;
import java.util.List;

public class GridViewAdapter extends BaseAdapter{

	 /**
	  * Each map needs gs_pic, gs_name, gs_price, gs_pri and gs_num; toString on a missing key
	  * throws NullPointerException.
	  */
	 private List<HashMap<String, Object>> list;
	 private Context context;
	 LayoutInflater mInflater;
	 public GridViewAdapter(Context context, List<HashMap<String, Object>> list)
	 {
	   this.context = context;
	   this.list = list;
	   this.mInflater = LayoutInflater.from(this.context);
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
	ViewHolder viewHolder = null;
	if(convertView == null){
		convertView = mInflater.inflate(R.layout.gridview_item_type, null);
		viewHolder = new ViewHolder();
		//商品信息
		viewHolder.img_gitem=(CornerRoundImageView) convertView.findViewById(R.id.img_gitem);
		viewHolder.tv_gi_name=(TextView) convertView.findViewById(R.id.tv_gi_name);
		viewHolder.tv_gv_nowprice=(TextView) convertView.findViewById(R.id.tv_gv_nowprice);
		viewHolder.tv_gi_priced=(TextView) convertView.findViewById(R.id.tv_gi_priced);
		// The strike-through flag is set only when a cell is first inflated. Recycled cells keep
		// it because the same TextView is reused.
		viewHolder.tv_gi_priced.getPaint().setFlags(viewHolder.tv_gi_priced.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		viewHolder.tv_gi_review=(TextView) convertView.findViewById(R.id.tv_gi_review);
		convertView.setTag(viewHolder);
	}else{
		viewHolder = (ViewHolder) convertView.getTag();
	}
	//商品信息
	BitmapUtils bitmapUtils=new BitmapUtils(context);
	bitmapUtils.display(viewHolder.img_gitem,list.get(position).get("gs_pic").toString() );
	viewHolder.tv_gi_name.setText(list.get(position).get("gs_name").toString()   );
	// Prices are shown as stored with ¥ in front, so a gs_price of "12.5" appears as ¥12.5.
	viewHolder.tv_gv_nowprice.setText("¥"+list.get(position).get("gs_price").toString()   );
	viewHolder.tv_gi_priced.setText("¥"+list.get(position).get("gs_pri").toString()   );
	viewHolder.tv_gi_review.setText("已售："+list.get(position).get("gs_num").toString()   );
	return convertView;
}
class ViewHolder{
	CornerRoundImageView img_gitem;
	TextView tv_gi_name,tv_gv_nowprice,tv_gi_priced,tv_gi_review;
}
}
