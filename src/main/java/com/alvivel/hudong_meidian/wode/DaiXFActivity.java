/*
 * Lists a user's orders in one fixed state (o_state 2) in a pull-to-refresh list and lets the user
 * confirm one of them. onCreate and onResume both show the progress bar and call getOrders with
 * the user id from the launching intent's "id" extra. Each response replaces list and builds a new
 * AdapterDaiXiaoFei, which receives this activity as its MyClickListener. clickListener finds the
 * row through the Integer tag on the clicked view and opens a confirm popup. On confirm it builds
 * the result popup in popTishi and starts ShanChu_XF with the row's order code, store id, goods id
 * and price. updateOrder fills and shows that popup, so popTishi must have run before its callback
 * arrives.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.adapter.AdapterDaiXiaoFei;
import com.alvivel.adapter.AdapterDaiXiaoFei.MyClickListener;
import com.alvivel.hudong_meidian.R;
import com.alvivel.utils.Net;
import com.alvivel.widget.SysProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待消费订单
 */
public class DaiXFActivity extends Activity implements OnClickListener,
		MyClickListener {
	private RelativeLayout re_fanhui;
	private ProgressBar pgb__daipingjia;
	private String tag = "dingdan";
	private RelativeLayout in_par;
	private LinearLayout in_nodingdan;
	private PullToRefreshListView li_dingdan;
	/**
	 * Rows from the latest getOrders response, indexed by the position stored in each row button's
	 * tag; every load replaces the whole list rather than appending to it.
	 */
	private List<Map<String, Object>> list;
	public SysProgressDialog mydialog = null;
	public SharedPreferences preferences;
	private AdapterDaiXiaoFei adapter;
	private Intent intent;
	/**
	 * User id from the intent's "id" extra, reused unchanged by every reload in onResume.
	 */
	String id;
	String code;
	String state;
	String title;
	/**
	 * Result popup built by popTishi and shown by updateOrder; it and the two text views below
	 * stay null until popTishi has run.
	 */
	private PopupWindow pop;
	private TextView tx_tishi;
	private TextView tx_tishi_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daixiaofei);
		init();
		intent = getIntent();
		id = intent.getStringExtra("id");
		pgb__daipingjia.setVisibility(View.VISIBLE);
		in_nodingdan.setVisibility(View.GONE);
		// onResume runs right after onCreate, so this same load is sent again at once, and again
		// each time the screen returns to the foreground.
		getOrders(id);
	}

	private void init() {
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		li_dingdan = (PullToRefreshListView) findViewById(R.id.li_dingdan);
		pgb__daipingjia = (ProgressBar) findViewById(R.id.pgb__daipingjia);
		in_par = (RelativeLayout) findViewById(R.id.in_par);
		in_nodingdan = (LinearLayout) findViewById(R.id.in_nodingdan);
		re_fanhui.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_fanhui:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		pgb__daipingjia.setVisibility(View.VISIBLE);
		in_nodingdan.setVisibility(View.GONE);
		// Refetches on every return to the foreground, for example after ShanChu_XF is closed, so
		// the list shows the server's current orders.
		getOrders(id);
	}

	/**
	 * 联网获取订单详情
	 */
	private void getOrders(String id) {
		// The JSON map is Base64-encoded without line breaks and sent as the "params" form field
		// beside "method", posted to the address from Net.getIP; o_state "2" picks which orders
		// come back, and p is always "1".
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_id", id);
		map.put("o_state", "2");
		map.put("p", "1");
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "OrderState"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed connection is only logged; the progress bar stays visible and
						// the list keeps whatever it showed before.
						Log.e(tag, "连接失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> json) {
						try {
							JSONObject serverJObj = new JSONObject(json.result);

							int returnCode = serverJObj.getInt("returnCode");
							// Any other returnCode is ignored completely, leaving the progress bar
							// visible and the old rows in place.
							if (returnCode == 200) {// 返回码为200时才执行相关程序，避免程序崩溃

								// A JSON null in "data" reads back through getString as the text
								// "null", so both an empty value and null fall through to the
								// no-orders branch.
								if (!serverJObj.getString("data").equals("")
										&& !serverJObj.getString("data").equals(
												"null")) {
									JSONArray array = serverJObj
											.getJSONArray("data");
									// Each order is copied under the adapter's keys, e.g. o_code
									// becomes "dingdan" and o_price becomes "xianjia"; obj.get
									// throws if any key is missing, and the catch then abandons
									// the whole load.
									list = new ArrayList<Map<String, Object>>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.getJSONObject(i);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("dianming",
												obj.get("o_gs_name"));
										map.put("shangpin",
												obj.get("o_st_name"));
										map.put("dingdan", obj.get("o_code"));
										map.put("img", obj.get("o_gs_pic"));
										map.put("yuanjia", obj.get("o_pri"));
										map.put("xianjia", obj.get("o_price"));
										map.put("yuyuetime", obj.get("o_ydt"));
										map.put("xiadantime", obj.get("o_time"));
										map.put("g_id", obj.get("o_gs_id"));
										map.put("s_id", obj.get("o_st_id"));
										map.put("state", obj.get("o_state"));
										list.add(map);
									}
									pgb__daipingjia.setVisibility(View.GONE);
									in_par.setVisibility(View.GONE);							
									// A fresh adapter is set on each load instead of updating the
									// old one, so row positions always match the new list.
									adapter = new AdapterDaiXiaoFei(
											DaiXFActivity.this, list,
											DaiXFActivity.this);
									li_dingdan.setAdapter(adapter);
								} else {
									pgb__daipingjia.setVisibility(View.GONE);
									in_par.setVisibility(View.GONE);
									// Setting an adapter over an empty list clears rows left from
									// an earlier load before the no-orders view is shown.
									list = new ArrayList<Map<String, Object>>();
									adapter = new AdapterDaiXiaoFei(
											DaiXFActivity.this, list,
											DaiXFActivity.this);
									adapter.notifyDataSetChanged();
									li_dingdan.setAdapter(adapter);
									in_nodingdan.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * 点击返回按钮返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	@Override
	public void clickListener(final View v) {
		// The clicked view's tag must hold an Integer row index into list, otherwise the casts
		// here and below throw.
		Log.e("hudong", "listview的内部的按钮被点击了！,位置是--》"
				+ ((Integer) v.getTag()) + " ，内容是--》"
				+ list.get((Integer) v.getTag()));
		View contentview = LayoutInflater.from(this).inflate(
				R.layout.activity_xiaofei, null);
		// The last argument makes the popup focusable, so it takes touches and key presses while
		// it is open.
		final PopupWindow mPopWindow = new PopupWindow(contentview,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentview);
		Button bt_queren_xf = (Button) contentview
				.findViewById(R.id.bt_queren_xf);
		bt_queren_xf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The row is looked up again when confirm is pressed, through the captured view's
				// tag; if a reload replaced list in the meantime, the index points into the new
				// list.
				String code = list.get((Integer) v.getTag()).get("dingdan")
						.toString();
				String s_code= list.get((Integer) v.getTag()).get("s_id")
						.toString();
				String g_code= list.get((Integer) v.getTag()).get("g_id")
						.toString();
				String price= list.get((Integer) v.getTag()).get("xianjia")
						.toString();
				// The order code is required; an empty value or the text "null" shows a centred
				// toast and keeps the popup open.
				if (!"".equals(code) && !"null".equals(code)) {
					mPopWindow.dismiss();

					// Only builds the result popup and its text views; nothing here shows it.
					popTishi();
					Intent intent = new Intent(DaiXFActivity.this, ShanChu_XF.class);
					intent.putExtra("code", code);
					intent.putExtra("s_code", s_code);
					intent.putExtra("g_code", g_code);
					intent.putExtra("price", price);
					startActivity(intent);
				} else {
					Toast toast = Toast.makeText(DaiXFActivity.this, "没有检测到订单号",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
			}
		});
		Button bt_quxiao_xf = (Button) contentview
				.findViewById(R.id.bt_quxiao_xf);
		bt_quxiao_xf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});
		View rootview = getWindow().getDecorView();
		// Anchoring on the window's decor view centres the popup over the whole screen.
		mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}

	// 优惠券弹框
	protected void popTishi() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_tishi, null);
		pop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so the popup can be dismissed by touching outside it or
		// pressing back.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setContentView(contentView);
		LinearLayout lin_youhuijuan = (LinearLayout) contentView
				.findViewById(R.id.lin_youhuijuan);
		tx_tishi = (TextView) contentView.findViewById(R.id.tx_tishi);
		tx_tishi_money = (TextView) contentView
				.findViewById(R.id.tx_tishi_money);
		// Tapping the popup's body closes it and finishes this activity as well.
		lin_youhuijuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				finish();
			}
		});
	}

	/**
	 * 获取消费优惠卷
	 */
	private void updateOrder(String code,String s_code,String g_code) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("o_code", code);
		// Asks the server to move the order to state "3", naming the order code together with its
		// store and goods ids.
		map.put("o_state", "3");
		map.put("o_st_id", s_code);
		map.put("o_gs_id", g_code);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "updateOrder"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("daixiaofei", "连接失败");

					}

					@Override
					public void onSuccess(ResponseInfo<String> json) {
						Log.e("daixiaofei", "服务器返回的数据：" + json.result);
						try {
							JSONObject serverJObj = new JSONObject(json.result);
							int returnCode = serverJObj.getInt("returnCode");
							// The nested "data" object carries its own "data" status text; only
							// the fixed success text fills in the reward amount, e.g. a roll of
							// "5" shows as "5元" before the popup from popTishi is shown.
							if (returnCode == 200) {// 返回码为200时才执行相关程序，避免程序崩溃
								JSONObject obj = serverJObj
										.getJSONObject("data");
								if ("执行成功".equals(obj.getString("data"))) {
									tx_tishi_money.setText(obj
											.getString("roll") + "元");
									tx_tishi.setText("恭喜您得到"
											+ obj.getString("roll") + "元优惠卷");
									View rootview = getWindow().getDecorView();
									pop.showAtLocation(rootview, Gravity.CENTER, 0, 0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
