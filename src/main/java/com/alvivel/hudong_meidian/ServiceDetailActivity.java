/*
 * Takes the service id and coordinates from the intent and posts them to the server's goodsInfo
 * method. Every field of the returned service object is copied as a string into goodsMap, and
 * initData then fills the views from it. The back image and the review row respond at once. The
 * order row gets its listener only in initData, and its click either sends the user to log in or
 * starts AddOrderActivity with values taken from goodsMap.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.hudong_meidian.wode.DengLuActivity;
import com.alvivel.utils.LoginUtils;
import com.alvivel.utils.Net;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务详情：按商品id显示服务，浏览评论，立即预约（需登录）
 */
public class ServiceDetailActivity extends Activity implements View.OnClickListener {
	String tag = "hudong";
	/**
	 * Service id from the intent, 0 when the extra is missing; it is sent to the server and passed
	 * on to the review page.
	 */
	int gs_id;
	double longitude, latitude;
	/**
	 * All fields of the last good response as strings, keyed by the server's names; read by
	 * initData and by the order click.
	 */
	HashMap<String, String> goodsMap = new HashMap<String, String>();
	ImageView img_serv_store, img_service_topPic;
	LinearLayout ll_consult_order;
	RelativeLayout rl_browse_review;
	TextView tv_svd_name, tv_svd_priced, tv_service_nowprice, tv_svd_rvnum, tv_svd_storename, tv_sd_address,
			tv_service_distance;
	RatingBar rtb_svd_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicedetails);
		Intent intent = getIntent();
		gs_id = intent.getIntExtra("id", 0);
		longitude = intent.getDoubleExtra("longitude", 0);
		latitude = intent.getDoubleExtra("latitude", 0);
		initView();
		getServiceDetail();
	}

	private void initView() {
		img_serv_store = (ImageView) findViewById(R.id.img_serv_store);
		ll_consult_order = (LinearLayout) findViewById(R.id.ll_consult_order);
		img_service_topPic = (ImageView) findViewById(R.id.img_service_topPic);
		tv_svd_name = (TextView) findViewById(R.id.tv_svd_name);
		tv_svd_priced = (TextView) findViewById(R.id.tv_svd_priced);
		// ORs in the strike-through bit and keeps the paint's other flags, so the original price
		// shows crossed out.
		tv_svd_priced.getPaint().setFlags(tv_svd_priced.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		tv_service_nowprice = (TextView) findViewById(R.id.tv_service_nowprice);
		rl_browse_review = (RelativeLayout) findViewById(R.id.rl_browse_review);
		rtb_svd_title = (RatingBar) findViewById(R.id.rtb_svd_title);
		tv_svd_storename = (TextView) findViewById(R.id.tv_svd_storename);
		tv_svd_rvnum = (TextView) findViewById(R.id.tv_svd_rvnum);
		tv_sd_address = (TextView) findViewById(R.id.tv_sd_address);
		tv_service_distance = (TextView) findViewById(R.id.tv_service_distance);
		img_serv_store.setOnClickListener(this);
		rl_browse_review.setOnClickListener(this);
	}

	// 获取服务详情
	private void getServiceDetail() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(ServiceDetailActivity.this));
		map.put("gs_id", gs_id + "");
		map.put("longitude", longitude + "");
		map.put("latitude", latitude + "");
		// Parameters travel as JSON, Base64-encoded with NO_WRAP so the value has no line breaks,
		// in a "params" form field next to the "method" name.
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "goodsInfo"));
		paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		rparams.addBodyParameter(paramList);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(ServiceDetailActivity.this), rparams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(tag, "服务详情，连接服务器失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					Log.e(tag, "服务详情：" + data);
					// Any reply other than returnCode 200 with a non-null data object leaves the
					// page unfilled and the order row without a listener.
					if (data.getInt("returnCode") == 200 && !"null".equals(data.getString("data"))) {
						JSONObject gsObj = data.getJSONObject("data");
						Iterator<String> keys = gsObj.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// getString turns numbers into text too, so every value is stored as a
							// string and parsed again wherever a number is needed.
							goodsMap.put(key, gsObj.getString(key));
						}
						initData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initData() {
		new BitmapUtils(this).display(img_service_topPic, goodsMap.get("gs_pic"));
		tv_svd_name.setText(goodsMap.get("gs_name"));
		tv_svd_priced.setText("¥" + goodsMap.get("gs_pri"));// 原价
		tv_service_nowprice.setText("¥" + goodsMap.get("gs_price"));// 现价
		// gs_level, and st_distance below, must be numeric strings for Float.parseFloat.
		rtb_svd_title.setRating(Float.parseFloat(goodsMap.get("gs_level")));
		tv_svd_rvnum.setText(goodsMap.get("gs_count"));// 评论数
		tv_svd_storename.setText(goodsMap.get("st_name"));
		tv_sd_address.setText(goodsMap.get("st_address"));
		float distance = Float.parseFloat(goodsMap.get("st_distance"));
		// Distances of 1000 and up are shown in km with one decimal, so 2340 becomes "2.3km"; 850
		// stays in meters and prints as "850.0m" because a float is concatenated.
		if (distance >= 1000) {
			tv_service_distance.setText(new DecimalFormat("0.0").format(distance / 1000) + "km");
		} else {
			tv_service_distance.setText(distance + "m");
		}
		// 数据到了才能预约
		ll_consult_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_serv_store:
			finish();
			break;
		case R.id.rl_browse_review:
			Intent reviewIntent = new Intent(ServiceDetailActivity.this, ReviewServiceActivity.class);
			// The id is passed on as a string under gs_id, not as the int it arrived as.
			reviewIntent.putExtra("gs_id", gs_id + "");
			startActivity(reviewIntent);
			break;
		case R.id.ll_consult_order:
			// Without a login the login page opens and this page stays, so the user can tap order
			// again after logging in.
			if (!LoginUtils.isLogin(ServiceDetailActivity.this)) {// 未登录先登录
				startActivity(new Intent(ServiceDetailActivity.this, DengLuActivity.class));
				break;
			}
			Intent orderIntent = new Intent(ServiceDetailActivity.this, AddOrderActivity.class);
			orderIntent.putExtra("gs_name", goodsMap.get("gs_name"));
			orderIntent.putExtra("o_price", goodsMap.get("gs_price"));
			// The user value comes from the first_pref preferences and is empty when none is
			// saved.
			orderIntent.putExtra("user", getSharedPreferences("first_pref", MODE_PRIVATE).getString("user", ""));
			// This gs_id is the server's copy from goodsMap, not the id from the intent.
			orderIntent.putExtra("gs_id", goodsMap.get("gs_id"));
			orderIntent.putExtra("gs_pic", goodsMap.get("gs_pic"));
			orderIntent.putExtra("st_id", goodsMap.get("st_id"));
			orderIntent.putExtra("st_name", goodsMap.get("st_name"));
			startActivity(orderIntent);
			break;
		default:
			break;
		}
	}
}
