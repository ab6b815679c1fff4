/*
 * Confirmation screen that sends a deleteCollect request for the record id passed in the "id"
 * extra. The confirm button checks the id and posts the request, while the cancel button and the
 * back key just finish the activity. The request uses a Base64 JSON argument in a form POST to
 * Net.getIP. Unlike the order screens, success here means returnCode 200 with data reading "null";
 * any other data value shows a centred failure toast.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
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
 * 收藏删除确定
 */
public class ShanChu_SC extends Activity implements View.OnClickListener {
	/**
	 * Record id from the "id" extra, sent to the server as uc_id.
	 */
	String id;
	private Button bt_queren_qx, bt_quxiao_qx;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qxsc);
		init();
		initListeners();
		id = getIntent().getStringExtra("id");
	}

	private void init() {
		bt_queren_qx = (Button) findViewById(R.id.bt_queren_qx);
		bt_quxiao_qx = (Button) findViewById(R.id.bt_quxiao_qx);
	}

	private void initListeners() {
		bt_queren_qx.setOnClickListener(this);
		bt_quxiao_qx.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_queren_qx:
			// Empty text and the literal text "null" are refused with a centred toast before any
			// request is made.
			if (!"".equals(id) && !"null".equals(id)) {
				deleteCollect(id);

			} else {
				Toast toast =Toast.makeText(this, "没有检测到收藏id", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.bt_quxiao_qx:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
//		keyCode == 4返回键 ,执行结果:return
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ShanChu_SC.this.finish();
		}	
		return false;
	}	
	
	// 删除收藏
	private void deleteCollect(String id) {
		HttpUtils httpUtils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams rparams = new com.lidroid.xutils.http.RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// For id "42" the JSON holds "key" and "uc_id":"42", and is Base64-encoded without line
		// breaks into the "params" field.
		map.put("key", "YOUR_API_KEY");
		map.put("uc_id", id);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "deleteCollect"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams,
				new RequestCallBack<String>() {
					// A connection failure is only logged; the dialog gives the user no feedback.
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("daixiaofei", "连接失败");
					}
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("daixiaofei", "服务器返回的数据："+responseInfo.result);
						JSONObject serverJObj;
						try {
							serverJObj = new JSONObject( responseInfo.result);
							if(serverJObj.getInt("returnCode")==200){
								// A JSON null data value also reads as "null" through getString,
								// so both JSON null and the text "null" count as success. A
								// missing data key throws, and the catch only prints it.
								if(serverJObj.getString("data").equals("null")){
									ShanChu_SC.this.finish();
								}else { 
									Toast toast = Toast.makeText(ShanChu_SC.this,"取消收藏失败", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
