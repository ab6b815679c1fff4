/*
 * Confirmation screen that deletes one order on the server. The order number comes from the
 * "s_code" intent extra. The confirm button sends it, and the cancel button just finishes the
 * activity. The request is a form POST to the address given by Net.getIP, carrying a method name
 * and a Base64-encoded JSON argument. The screen closes only when the server answers with
 * returnCode 200 and data equal to the success text; every other outcome leaves it open.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除订单
 */
public class ShanChuDingDan extends Activity implements View.OnClickListener {
	/**
	 * Order number taken from the "s_code" extra and sent to the server as o_id.
	 */
	String code;
	String s_code, g_code, price, id;
	private Button bt_queren_shanchu, bt_quxiao_shanchu;
	private SharedPreferences preferences;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shanchu);
		init();
		initListeners();
		code = getIntent().getStringExtra("s_code");
		preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		id = preferences.getString("id", "");
	}

	private void init() {
		bt_queren_shanchu = (Button) findViewById(R.id.bt_queren_shanchu);
		bt_quxiao_shanchu = (Button) findViewById(R.id.bt_quxiao_shanchu);
	}

	private void initListeners() {
		bt_queren_shanchu.setOnClickListener(this);
		bt_quxiao_shanchu.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_queren_shanchu:
			// Both an empty string and the four-letter text "null" are rejected; either case shows
			// a centred toast and sends no request.
			if (!"".equals(code) && !"null".equals(code)) {
				deleteOrder(code);

			} else {
				Toast toast =Toast.makeText(this, "没有检测到订单号", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.bt_quxiao_shanchu:
			finish();
			break;
		}
	}

	// 删除订单
	private void deleteOrder(String code) {
		HttpUtils httpUtils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams rparams = new com.lidroid.xutils.http.RequestParams();
		// For order "123" the map becomes JSON holding "key" and "o_id":"123" in HashMap order. It
		// is Base64-encoded with NO_WRAP so that no line breaks enter the "params" form field.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("o_id", code);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "deleteOrder"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			// A failure to encode as UTF-8 is only printed, and the request is still sent.
			rparams.setBodyEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams,
				new RequestCallBack<String>() {
					// A connection failure is only logged; the dialog stays open and the user sees
					// no message.
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("zhifu", "连接失败");
					}
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject serverJObj;
						try {
							serverJObj = new JSONObject( responseInfo.result);
							Log.e("zhifu", responseInfo.result);
							if(serverJObj.getInt("returnCode")==200){
                                // A missing data key makes getString throw, which the catch below
                                // only prints. Empty data shows a failure toast, and any other
                                // text or returnCode leaves the screen open with no message.
                                if(serverJObj.getString("data") == null || serverJObj.get("data").equals("")){
                                    Toast.makeText(ShanChuDingDan.this, "删除失败", Toast.LENGTH_LONG).show();
                                }else if (serverJObj.getString("data").equals("执行成功")) {
                                    ShanChuDingDan.this.finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
