/*
 * Shows the signed-in user's remaining points. onCreate looks up the views, wires the back button,
 * then reads the stored "user" phone from the "first_pref" preferences. An empty or literal "null"
 * value shows 0; otherwise getUserSurplus posts a userSurplus request and writes the returned
 * u_surplus into the text view. The notice dialog is shown on every creation, whether or not a
 * request was sent.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.hudong_meidian.R;
import com.alvivel.myview.CustomDialog;
import com.alvivel.utils.Net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDeJiFen extends Activity implements View.OnClickListener{
	private RelativeLayout re_fanhui;
	private TextView tx_shengyu_jifen;
	String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifen);
		// init must run before Linnerlist, because Linnerlist attaches the listener to re_fanhui,
		// which init looks up.
		init();
		Linnerlist();
		phone = getSharedPreferences("first_pref", MODE_PRIVATE).getString("user","");
		if("null".equals(phone) || "".equals(phone)){
			tx_shengyu_jifen.setText("0");
		}else{
			getUserSurplus(phone);
		}
		
		showDialog();
		
	}
	
	private void init() {
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		tx_shengyu_jifen = (TextView) findViewById(R.id.tx_shengyu_jifen);
	}
	
	private void Linnerlist() {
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
	/**
	 * 用户剩余积分查询
	 */
	private void getUserSurplus(String phone){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams= new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_phone", phone);
		// The arguments are sent as a Base64-encoded JSON object in the params form field, next to
		// a method field naming the server action.
		JSONObject json = new JSONObject(map);
		List<NameValuePair> params= new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "userSurplus"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP)));
		rparams.addBodyParameter(params);
		// The request is asynchronous, so the text keeps its layout value until onSuccess runs.
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("jifen", "连接失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.e("denglu","==登录返回的数据："+responseInfo.result);
					// Expects a body shaped like {"data":{"u_surplus":...}}. A missing key or a
					// non-JSON body goes to the catch and leaves the text unchanged.
					JSONObject userobj = new JSONObject(responseInfo.result);
					JSONObject ojson = userobj.getJSONObject("data");
					tx_shengyu_jifen.setText(ojson.getString("u_surplus"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void showDialog(){
		CustomDialog dialog = new CustomDialog.Builder(this).setTitle("提示信息")
		.setMessage("积分相关更新中，敬请期待")
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
		dialog.show();
	}
}
