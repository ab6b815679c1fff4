/*
 * Lists the user's orders that the server returns for o_state "1", in a pull-to-refresh list.
 * onCreate sets the layout, finds the views and reads the user id from the starting intent.
 * onResume shows the progress bar, hides the empty notice and calls getOrders, so the list reloads
 * each time the screen comes to the front. getOrders posts the OrderState method with a
 * Base64-encoded JSON of key, u_id, o_state and p. On a 200 answer it turns each order into a map
 * for a new AdapterDaiFuKuan, or, when data is empty, attaches an empty adapter and shows
 * in_nodingdan.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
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
import com.alvivel.adapter.AdapterDaiFuKuan;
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

public class DaiFkActivity extends Activity implements View.OnClickListener{

	
	
	private String tag = "dingdan";
	private ProgressBar pgb__daipingjia;
	private RelativeLayout re_fanhui;
	private PullToRefreshListView li_dingdan;
	private List<Map<String, Object>> list;
	private AdapterDaiFuKuan adapter;
	public SharedPreferences preferences;
	String title;
	String state;
	String code;
	/**
	 * User id taken from the extra named id. It is null if the extra is absent and is passed to
	 * every getOrders call.
	 */
	String id;
	private Intent intent;
	private RelativeLayout in_par;
	private LinearLayout in_nodingdan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daifukuan);
		init();
		intent = getIntent();
		// onResume runs after onCreate, so id is set before the first request.
		id = intent.getStringExtra("id");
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
			finish();
			break;

		default:
			break;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Each load starts from the loading state. Only a 200 answer hides the progress bar again,
		// so a failure or another code leaves it showing.
		pgb__daipingjia.setVisibility(View.VISIBLE);
		in_nodingdan.setVisibility(View.GONE);
		getOrders(id);
	}
	private void getOrders(String id) {
		 HttpUtils httpUtils = new HttpUtils();
		 com.lidroid.xutils.http.RequestParams rparams = new com.lidroid.xutils.http.RequestParams();
		 HashMap<String, Object> map = new HashMap<String, Object>();
		 map.put("key", "YOUR_API_KEY");
		 // u_id comes from the intent; o_state and p are fixed strings of "1" for every request
		 // from this screen.
		 map.put("u_id", id);
		 map.put("o_state", "1");
		 map.put("p", "1");
		 JSONObject jsonObj = new JSONObject(map);
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("method", "OrderState"));
		 params.add(new BasicNameValuePair("params",Base64.encodeToString(
					jsonObj.toString().getBytes(), Base64.NO_WRAP)));// 编码
		 try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		 

				rparams.addBodyParameter(params);
				// The answer arrives on the callback, and until then the previous adapter stays on
				// screen.
				httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(DaiFkActivity.this),
						rparams, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Failure is only logged, so the progress bar stays visible and no
								// rows change.
								Log.e(tag, "连接失败");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject serverJObj = new JSONObject(responseInfo.result);
									if (serverJObj.getInt("returnCode") == 200) {
										String data = serverJObj.getString("data");
										// getString gives the text null for a JSON null, so both
										// null and an empty string count as no orders.
										if (!data.equals("") && !data.equals("null")) {
											JSONArray array = serverJObj.getJSONArray("data");
											list = new ArrayList<>();
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array.getJSONObject(i);
												Map<String, Object> map = new HashMap<String, Object>();
												// Server fields are stored under new keys, for
												// example o_gs_name as dianming and o_code as
												// dingdan. Values are kept as obj.get returns them,
												// without converting to strings.
												map.put("dianming", obj.get("o_gs_name"));
												map.put("shangpin", obj.get("o_st_name"));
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
											
											// The progress bar and in_par are hidden in both the
											// data and the empty case.
											pgb__daipingjia.setVisibility(View.GONE);
											in_par.setVisibility(View.GONE);
											adapter = new AdapterDaiFuKuan(DaiFkActivity.this, list);
											li_dingdan.setAdapter(adapter);
										}else{
											pgb__daipingjia.setVisibility(View.GONE);
											in_par.setVisibility(View.GONE);
											// An empty list is attached, so the rows of an earlier
											// load do not stay listed.
											list = new ArrayList<>();
											adapter = new AdapterDaiFuKuan(DaiFkActivity.this, list);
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// finish has already been called for the back key. Returning false for every key reports
		// the event as not handled.
		return false;
	}
}
