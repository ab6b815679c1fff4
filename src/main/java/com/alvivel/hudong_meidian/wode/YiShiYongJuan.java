/*
 * Lists the user's used coupons. onCreate reads the user id from the first_pref preferences and
 * posts a myUsedCoupon request. The reply's data array is copied field by field into list, and
 * only after that is JuanAdapter attached to show one row per coupon. The back row just finishes
 * the activity.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.hudong_meidian.R;
import com.alvivel.utils.Net;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//已使用的优惠卷页面
public class YiShiYongJuan extends Activity {

	private ListView li_juan_yishishiyong;
	private RelativeLayout re_fanhui;
	String tag = "hudong";
	// 当前用户的id
	String id;
	/**
	 * Filled from each successful reply and never cleared; JuanAdapter reads it directly.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shiyongjuan);
		li_juan_yishishiyong = (ListView) findViewById(R.id.li_juan_yishishiyong);
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		re_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// An empty id is still sent when no user is saved.
		id = getSharedPreferences("first_pref", MODE_PRIVATE).getString("id", "");
		getUsedCoupons(id);
	}

	// 获取已使用优惠卷的数据
	private void getUsedCoupons(String id) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_id", id);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "myUsedCoupon"));
		// The map becomes JSON, then Base64 with NO_WRAP, and is carried in "params" next to
		// "method".
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				Log.e(tag, "获取已使用优惠券连接失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject serverJObj = new JSONObject(responseInfo.result);
					String data = serverJObj.getString("data");
					// An empty or "null" data field means no coupons, so no adapter is set and the
					// list stays blank; any other value that is not an array throws a
					// JSONException, which is only printed.
					if (!data.equals("") && !data.equals("null")) {
						JSONArray cpArray = serverJObj.getJSONArray("data");
						for (int i = 0; i < cpArray.length(); i++) {
							JSONObject cpObj = cpArray.getJSONObject(i);
							// Keeps only the five fields a row shows; get returns the raw JSON
							// value, so a JSON null is stored as JSONObject.NULL.
							HashMap<String, Object> cpMap = new HashMap<>();
							cpMap.put("uc_end", cpObj.get("uc_end"));
							cpMap.put("uc_price", cpObj.get("uc_price"));
							cpMap.put("uc_begin", cpObj.get("uc_begin"));
							cpMap.put("uc_name", cpObj.get("uc_name"));
							cpMap.put("uc_use_platform", cpObj.get("uc_use_platform"));
							list.add(cpMap);
						}
						// The adapter is attached after every item has been added, so no
						// notifyDataSetChanged call is needed.
						li_juan_yishishiyong.setAdapter(new JuanAdapter());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the outer list as its data.
	 */
	class JuanAdapter extends BaseAdapter {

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
		public View getView(int index, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(YiShiYongJuan.this).inflate(R.layout.item_juan_yishiyong, null);
			}
			HashMap<String, Object> juan = list.get(index);
			// A JSON null name prints as "null" and is shown blank. The price keeps only the
			// digits before the first dot, so "20.00" shows as "20". The validity line joins begin
			// and end with a hyphen.
			String uc_name = juan.get("uc_name").toString();
			((TextView) convertView.findViewById(R.id.tx_juan_tishi_shiyong)).setText("null".equals(uc_name) ? "" : uc_name);
			((TextView) convertView.findViewById(R.id.tx_juan_money_shiyong)).setText(juan.get("uc_price").toString().split("\\.")[0]);
			((TextView) convertView.findViewById(R.id.tx_juan_shiyong)).setText(juan.get("uc_use_platform").toString());
			((TextView) convertView.findViewById(R.id.tx_juan_time_shiyong)).setText("有效期：" + juan.get("uc_begin") + "-" + juan.get("uc_end"));
			return convertView;
		}
	}
}
