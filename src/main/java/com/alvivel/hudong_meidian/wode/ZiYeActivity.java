/*
 * Shows a list of the user's orders, whose kind follows the title passed in the launching Intent.
 * onCreate reads the title, user name and remote method name from the Intent, then checks "jieguo"
 * in the "zhifu" preferences. When it is "成功", an updateOrderState request is posted; otherwise a
 * payment-failed toast is shown. getOrders is then called in every case: it posts the method name
 * with a Base64 JSON of key and name, turns the returned array into row maps and hands them to
 * initAdapter, which picks one of three adapters by the header text. Both requests are
 * asynchronous, so their replies may arrive in either order.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.adapter.AdapterDaiFuKuan;
import com.alvivel.adapter.AdapterDaiPingJia;
import com.alvivel.adapter.AdapterDaiXiaoFei;
import com.alvivel.hudong_meidian.R;
import com.alvivel.utils.Net;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZiYeActivity extends Activity implements View.OnClickListener {
	private RelativeLayout re_toubu_wodeziye;
	private TextView tx_wodeziye_toubu;
	private ListView li_view;
	/**
	 * Row data for the ListView, rebuilt on each successful getOrders reply. Each map uses the
	 * keys dianming, shangpin, dingdan, img, yuanjia, xianjia, yuyuetime and xiadantime.
	 */
	private List<Map<String, Object>> list;
	private Intent intent;
	String name;
	/*
	 * 请求参数
	 */
	private static final String key = "YOUR_API_KEY";
	/*
	 * 接收moted
	 */
	String moted;
	/*
	 * 接收标题
	 */
	String title;
	/**
	 * Log tag used when the order request fails.
	 */
	private String tag = "dingdan";
	/**
	 * Sent as the "code" entry of the updateOrderState payload.
	 */
	String code;
	/**
	 * Opened on the "zhifu" file. onCreate reads "jieguo" from it, and updateOrderState writes
	 * "失败" back after a confirmed update.
	 */
	public SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodeziye);
		// 初始化
		init();
		intent = getIntent();
		// 接收标题
		title = intent.getStringExtra("标题");
		// 接收用户名
		name = intent.getStringExtra("name");
		// 接收moted
		moted = intent.getStringExtra("moted");
		// initAdapter later reads the title back from this TextView, so the header text is what
		// chooses the adapter.
		tx_wodeziye_toubu.setText(title);
		
		preferences = getSharedPreferences("zhifu", Context.MODE_PRIVATE);
		// The default "" means a missing key takes the failure branch below.
		String jieguo = preferences.getString("jieguo", "");	
		// Only the exact value "成功" triggers the state update. The empty default or any other
		// value shows the 支付失败 toast instead.
		if (jieguo!=null&jieguo.equals("成功")) {
			updateOrderState();
		}else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
		}
		
		//获取订单
		getOrders();
	}

	private void init() {
		re_toubu_wodeziye = (RelativeLayout) findViewById(R.id.re_toubu_wodeziye);
		// 找ListView控件
		li_view = (ListView) findViewById(R.id.li_view);
		// 找回上一层
		re_toubu_wodeziye.setOnClickListener(this);
		// 标题
		tx_wodeziye_toubu = (TextView) findViewById(R.id.tx_wodeziye_toubu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_toubu_wodeziye:
			finish();
			break;

		default:
			break;
		}
	}

	/*
	 * 从网络获取订单
	 */
	private void getOrders() {

		/*
		 * 设置相关
		 */
		// 1. 构造HttpUtils对象
		HttpUtils httpUtils = new HttpUtils();

		// 2. 封装参数，是通过post请求参数到网络
		RequestParams rparams = new RequestParams();
		/*
		 * 获取请求参数
		 */
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("name", name);
		JSONObject jsonObj = new JSONObject(map);
		/*
		 * 获取的请求方式moted
		 */
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The remote method name comes from the Intent's moted extra, so the same request code
		// fetches different order lists.
		params.add(new BasicNameValuePair("method", moted));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));

		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rparams.addBodyParameter(params);

		// 3. 通过发送网络请求，做post提交
		// 第一个参数：请求方式
		// 第二个参数：请求地址
		// 第三个参数：请求参数
		// 第四个参数：请求回调
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams,
				new RequestCallBack<String>() {
					// 1. 当网络请求失败的时候
					@Override
					public void onFailure(HttpException e, String msg) {
						Log.e(tag, "连接失败");
					}

					// 2. 当网络请求成功的时候 返回
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject serverJObj = new JSONObject(
									responseInfo.result);
							if (serverJObj.getInt("returnCode") == 200) {
								// An empty-string data means the customer has no orders. Otherwise
								// data must be a JSON array; if it is not, getJSONArray throws and
								// the exception is only printed.
								if (serverJObj.getString("data").equals("")) {
									Toast.makeText(ZiYeActivity.this,
											"该客户没有订单", Toast.LENGTH_LONG)
											.show();
								} else {
									JSONArray array = serverJObj
											.getJSONArray("data");

									// A fresh list replaces any earlier one, with one map per
									// array element. For example, an element with st_name "A" and
									// o_code "1001" gives dianming "A" and dingdan "1001".
									list = new ArrayList<Map<String, Object>>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										Map<String, Object> map = new HashMap<String, Object>();

										// obj.get throws JSONException when a field is missing.
										// That aborts the whole loop, and no adapter is set.
										map.put("dianming", obj.get("st_name"));
										map.put("shangpin", obj.get("gs_name"));
										map.put("dingdan", obj.get("o_code"));
										map.put("img", obj.get("gs_pic"));
										map.put("yuanjia", obj.get("gs_price"));
										map.put("xianjia", obj.get("o_price"));
										map.put("yuyuetime", obj.get("o_time"));
										map.put("xiadantime", obj.get("o_ydt"));
										list.add(map);
									}

									// 为Adapter设置数据
									initAdapter(tx_wodeziye_toubu.getText()
											.toString());
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 为Adapter设置数据
	 */
	private void initAdapter(String title) {
		// 按标题创建适配器
		if (title == null) {
			Toast.makeText(ZiYeActivity.this, "没有信息", Toast.LENGTH_LONG).show();
		}
		// 待消费 uses AdapterDaiXiaoFei with a null third argument, 待付款 uses AdapterDaiFuKuan, and
		// 待评价 uses AdapterDaiPingJia. Any other title leaves the ListView without a new adapter.
		if (title.equals("待消费")) {
			AdapterDaiXiaoFei adapter = new AdapterDaiXiaoFei(ZiYeActivity.this,
					list, null);
			li_view.setAdapter(adapter);
		} else if (title.equals("待付款")) {
			AdapterDaiFuKuan adapter = new AdapterDaiFuKuan(ZiYeActivity.this,
					list);
			li_view.setAdapter(adapter);
		} else if (title.equals("待评价")) {
			AdapterDaiPingJia adapter = new AdapterDaiPingJia(
					ZiYeActivity.this, list);
			li_view.setAdapter(adapter);
		}
	}
	/*
	 * 支付成功
	 */
	private void updateOrderState() {

		/*
		 * 设置相关
		 */
		// 1. 构造HttpUtils对象
		HttpUtils httpUtils = new HttpUtils();

		// 2. 封装参数，是通过post请求参数到网络
		RequestParams rparams = new RequestParams();
		/*
		 * 获取请求参数
		 */
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("code", code);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Fixed method name, unlike getOrders, which takes its method name from the Intent.
		params.add(new BasicNameValuePair("method", "updateOrderState"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));

		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rparams.addBodyParameter(params);

		// 3. 通过发送网络请求，做post提交
		// 第一个参数：请求方式
		// 第二个参数：请求地址
		// 第三个参数：请求参数
		// 第四个参数：请求回调
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams,
				new RequestCallBack<String>() {
					// 1. 当网络请求失败的时候
					@Override
					public void onFailure(HttpException e, String msg) {
						Log.e("zhifu", "连接失败");
					}

					// 2. 当网络请求成功的时候 返回
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject serverJObj = new JSONObject(
									responseInfo.result);
							// Logs the raw reply at error level under the "zhifu" tag.
							Log.e("zhifu", responseInfo.result);
							if (serverJObj.getInt("returnCode") == 200) {
								// A JSON null data (which getString returns as "null") or an empty
								// string is ignored. Only "1" counts as success, and any other
								// value shows 修改失败.
								if ("null".equals(serverJObj.getString("data"))
										|| serverJObj.get("data").equals("")) {
									// 没有返回数据时不处理
								} else if (serverJObj.getString("data").equals("1")) {
									//订单提交成功后重置支付结果
									Toast.makeText(ZiYeActivity.this,
											"订单已提交给服务器", Toast.LENGTH_LONG)
											.show();
									// Writing "失败" makes later onCreate runs skip the update and
									// show the failure toast, so one successful payment leads to
									// one update. commit writes the change before returning.
									preferences = getSharedPreferences(
											"zhifu", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences
											.edit();
									editor.putString("jieguo", "失败");
									editor.commit();
								} else {
									Toast.makeText(ZiYeActivity.this,
											"修改失败", Toast.LENGTH_LONG).show();

								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
