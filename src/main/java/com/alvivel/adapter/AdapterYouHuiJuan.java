/*
 * Binds a list of coupon records, each a string-keyed map, to list rows of two layouts: records
 * whose uc_type text is "0" use item_juan, and all others use item_juan2, which also shows a
 * coupon code, an explanation and a remark. getItemViewType picks the layout and getViewTypeCount
 * reports two, so the list keeps a separate pool of recycled rows for each layout. getView
 * inflates or reuses a row, keeps its text views in a holder stored as the row tag, then fills
 * them from the record's map.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivel.hudong_meidian.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterYouHuiJuan extends BaseAdapter {

	private Context context;

	private ArrayList<HashMap<String, Object>> list;

	/**
	 * Created once from the context and reused for every row inflation.
	 */
	LayoutInflater mInflater;

	public AdapterYouHuiJuan(Context context,
			ArrayList<HashMap<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	
	
	/**
	 * The list asks for this count and expects every getItemViewType result to be 0 or 1, so
	 * adding a third layout means raising it.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_ALL = 0;
	final int TYPE_STORE = 1;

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
	public int getItemViewType(int position) {
        // Every record must hold uc_type, because toString on a missing value throws. Example: "0"
        // gives TYPE_ALL, while "1" or "2" both give TYPE_STORE.
        String uc_type=list.get(position).get("uc_type").toString();
        return "0".equals(uc_type)?TYPE_ALL:TYPE_STORE;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		int type = getItemViewType(index);
		// 初始化页面
		ViewHolder viewHolder = null;
		ViewHolderStore viewHolderStore = null;
		// The list only passes back a row that was built for the same view type, so the tag cast
		// in the else branch always matches the holder created here.
		if (convertView == null) {
			switch (type) {
			case TYPE_ALL:
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_juan, null);
				viewHolder.tv_storename = (TextView) convertView
						.findViewById(R.id.tv_storename);
				viewHolder.tx_juan_tishi = (TextView) convertView
						.findViewById(R.id.tx_juan_tishi);
				viewHolder.tx_juan_money = (TextView) convertView
						.findViewById(R.id.tx_juan_money);
				viewHolder.tx_juan_time = (TextView) convertView
						.findViewById(R.id.tx_juan_time);
				convertView.setTag(viewHolder);
				break;
			case TYPE_STORE:
				viewHolderStore = new ViewHolderStore();
				convertView = mInflater.inflate(R.layout.item_juan2, null);
				viewHolderStore.tv_storename = (TextView) convertView
						.findViewById(R.id.tv_storename);
				viewHolderStore.tx_juan_tishi2 = (TextView) convertView
						.findViewById(R.id.tx_juan_tishi2);
				viewHolderStore.tx_juan_money2 = (TextView) convertView
						.findViewById(R.id.tx_juan_money2);
				viewHolderStore.tv_cpcode = (TextView) convertView
						.findViewById(R.id.tv_cpcode);
				viewHolderStore.tx_juan = (TextView) convertView
						.findViewById(R.id.tx_juan);
				viewHolderStore.tx_juan_time2 = (TextView) convertView
						.findViewById(R.id.tx_juan_time2);
				viewHolderStore.tv_uc_remark=(TextView) convertView.findViewById(R.id.tv_uc_remark);
				convertView.setTag(viewHolderStore);
				break;

			}
		} else {
			switch (type) {
			case TYPE_ALL:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_STORE:
				viewHolderStore = (ViewHolderStore) convertView.getTag();
				break;
			}

		}

		// Each of these keys must be present in every record, whatever its layout, or toString
		// throws.
		String uc_begin = list.get(index).get("uc_begin").toString();
		String uc_end = list.get(index).get("uc_end").toString();
		String uc_name = list.get(index).get("uc_name").toString();
		// Keeps only the whole part of the price: "25.50" becomes "25", and "25" stays "25".
		String uc_price = list.get(index).get("uc_price").toString().split("\\.")[0];

		switch (type) {
		case TYPE_ALL:
			viewHolder.tv_storename.setText(list.get(index).get(
					"uc_use_platform").toString());
			// A name whose text is the word "null" shows as blank here, while the store layout
			// below shows uc_name unchanged.
			if (uc_name != null && !"null".equals(uc_name)) {
				viewHolder.tx_juan_tishi.setText(uc_name);
			} else {
				viewHolder.tx_juan_tishi.setText("");
			}

			viewHolder.tx_juan_money.setText(uc_price);
			viewHolder.tx_juan_time.setText("有效期："+uc_begin+"-"+uc_end);
			break;
		case TYPE_STORE:
			viewHolderStore.tv_storename.setText(list.get(index).get(
					"uc_use_platform").toString());
			viewHolderStore.tx_juan_tishi2.setText(list.get(index).get("uc_name").toString());
			viewHolderStore.tx_juan_money2.setText(uc_price);
			viewHolderStore.tv_cpcode.setText("优惠券码："+list.get(index).get("uc_coupon_code").toString());
			viewHolderStore.tx_juan.setText(list.get(index).get("uc_explain").toString());
			viewHolderStore.tx_juan_time2.setText("有效期："+uc_begin+"-"+uc_end);
			viewHolderStore.tv_uc_remark.setText(list.get(index).get("uc_remark").toString());
			break;

		}

		return convertView;
	}

	/**
	 * Caches the views of one item_juan row, so rebinding a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView tv_storename;
		TextView tx_juan_tishi;
		TextView tx_juan_money;
		TextView tx_juan_time;
	}

	/**
	 * Same role for item_juan2 rows, which carry three more fields than the plain layout.
	 */
	class ViewHolderStore {
		TextView tv_storename;
		TextView tx_juan_tishi2;
		TextView tx_juan_money2;
		TextView tv_cpcode;
		TextView tx_juan;
		TextView tx_juan_time2;
		TextView tv_uc_remark;
	}
}
