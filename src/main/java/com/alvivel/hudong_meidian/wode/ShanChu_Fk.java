/*
 * Confirmation screen that cancels an order by asking the server to set its state to 5. The order
 * code comes from the "code" extra. The confirm button sends an updateOrder request, built the
 * same way as the other order requests: a Base64 JSON argument in a form POST to Net.getIP. The
 * cancel button and the back key both finish the activity without sending anything. The screen
 * closes only when returnCode is 200 and the nested success text is found.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
 * 取消订单
 */
public class ShanChu_Fk extends Activity implements View.OnClickListener {
	/**
	 * Order code from the "code" extra, sent to the server as o_code.
	 */
	String code;
	String s_code, g_code, price, id;
	private Button bt_queren_fk, bt_quxiao_fk;
	private SharedPreferences preferences;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qx_fk);
		init();
		initListeners();
		code = getIntent().getStringExtra("code");
		preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		id = preferences.getString("id", "");
	}

	private void init() {
		bt_queren_fk = (Button) findViewById(R.id.bt_queren_fk);
		bt_quxiao_fk = (Button) findViewById(R.id.bt_quxiao_fk);
	}

	private void initListeners() {
		bt_queren_fk.setOnClickListener(this);
		bt_quxiao_fk.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_queren_fk:
			// Empty text and the literal text "null" are both refused with a centred toast, and no
			// request is made.
			if (!"".equals(code) && !"null".equals(code)) {
				cancelOrder(code);

			} else {
				Toast toast =Toast.makeText(this, "没有检测到订单号", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.bt_quxiao_fk:
			finish();
			break;
		}
	}

	// 将订单状态更新为 5
	private void cancelOrder(String code) {
		HttpUtils httpUtils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams rparams = new com.lidroid.xutils.http.RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("o_code", code);
		// The new state goes into the JSON as the string "5", not as a number.
		map.put("o_state", "5");
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "updateOrder"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams,
				new RequestCallBack<String>() {
					// A connection failure is only logged, so the dialog stays open silently.
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("zhifu", "连接失败");
					}
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject serverJObj;
						try {
							serverJObj = new JSONObject( responseInfo.result);
							Log.e("zhifu", responseInfo.result);
							if(serverJObj.getInt("returnCode")==200){
								// Success is read one level deeper here: data must be a JSON
								// object whose own data field equals the success text. If data is
								// plain text, getJSONObject throws and the catch only prints the
								// trace. Empty data shows a toast, and any other value leaves the
								// screen open.
								if(serverJObj.getString("data") == null || serverJObj.get("data").equals("")){
                                    Toast.makeText(ShanChu_Fk.this, "删除失败", Toast.LENGTH_LONG).show();
                                }else if ("执行成功".equals(serverJObj.getJSONObject("data").getString("data"))){
                                    ShanChu_Fk.this.finish();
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
//		keyCode == 4返回键 ,执行结果:return
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ShanChu_Fk.this.finish();
		}	
		return false;
	}	
}
