/*
 * Loads the user's orders from the server once and shows them in a pull-to-refresh list. onCreate
 * binds the views, reads the user id from the launching Intent's "id" extra and calls getOrders.
 * getOrders posts one request, and its success callback hides the progress bar and the in_par
 * layout, builds one map per order, and hands the list to a new adapter. When the data is empty or
 * "null", the no-orders layout appears above an empty list. The back view is the only click
 * target, and it closes the screen.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.adapter.AdapterYiXiaoFei;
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

/**
 * 已消费：the user's finished orders (o_state "4", page "1") with AdapterYiXiaoFei; otherwise it
 * works like DaiFkActivity.
 */
public class YiXiaoFeiActivity extends Activity implements View.OnClickListener {

	private String tag = "dingdan";
	private ProgressBar pgb__daipingjia;
	private RelativeLayout re_fanhui;
	private PullToRefreshListView li_dingdan;
	private List<Map<String, Object>> list;
	private RelativeLayout in_par;
	private LinearLayout in_nodingdan;
	/**
	 * May be null when the extra is absent; it is put into the request as is.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yixiaofei);
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		li_dingdan = (PullToRefreshListView) findViewById(R.id.li_dingdan);
		pgb__daipingjia = (ProgressBar) findViewById(R.id.pgb__daipingjia);
		in_par = (RelativeLayout) findViewById(R.id.in_par);
		in_nodingdan = (LinearLayout) findViewById(R.id.in_nodingdan);
		re_fanhui.setOnClickListener(this);
		id = getIntent().getStringExtra("id");
		// Hidden until a response with no orders arrives, so it never shows while loading.
		in_nodingdan.setVisibility(View.GONE);
		getOrders(id);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.re_fanhui) {
			finish();
		}
	}

	private void getOrders(String id) {
		HttpUtils httpUtils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams rparams = new com.lidroid.xutils.http.RequestParams();
		// The parameters go out as a JSON object, Base64-encoded with NO_WRAP so the form value
		// has no line breaks. They are sent as the form field "params", next to
		// "method"="OrderState".
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_id", id);
		map.put("o_state", "4");
		map.put("p", "1");
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "OrderState"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		rparams.addBodyParameter(params);
		// On failure only a log line is written, so the progress bar stays visible.
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(tag, "连接失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject serverJObj = new JSONObject(responseInfo.result);
					// Any returnCode other than 200 leaves the screen as it is, progress bar
					// included. A body that isn't JSON ends in the catch below.
					if (serverJObj.getInt("returnCode") == 200) {
						String data = serverJObj.getString("data");
						pgb__daipingjia.setVisibility(View.GONE);
						in_par.setVisibility(View.GONE);
						list = new ArrayList<>();
						// data is read as a string first so that both an empty value and a JSON
						// null (which getString returns as the text "null") are caught before it
						// is parsed as an array.
						if (!data.equals("") && !data.equals("null")) {
							JSONArray array = serverJObj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								// obj.get throws if any of these fields is missing. The whole
								// response then ends in the catch and no adapter is set.
								map.put("dianming", obj.get("o_gs_name"));
								map.put("shangpin", obj.get("o_st_name"));
								map.put("dingdan", obj.get("o_code"));
								map.put("img", obj.get("o_gs_pic"));
								map.put("yuanjia", obj.get("o_pri"));
								map.put("xianjia", obj.get("o_price"));
								map.put("yuyuetime", obj.get("o_ydt"));
								map.put("xiadantime", obj.get("o_time"));
								list.add(map);
							}
						} else {
							in_nodingdan.setVisibility(View.VISIBLE);
						}
						// Set in both branches, so an empty response still gets an adapter over an
						// empty list.
						li_dingdan.setAdapter(new AdapterYiXiaoFei(YiXiaoFeiActivity.this, list));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
