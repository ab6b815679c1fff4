/*
 * Lets the user change their nickname. onCreate reads the stored user "id" from the "first_pref"
 * preferences. Pressing save checks that the entered nickname and the id are both non-empty, then
 * getStoreXiuGai posts an updateName request with the id and the new name. When the server returns
 * its success text, the new name is saved under "name" and the page closes; an empty data string
 * shows a failure toast instead.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XiuGaiNiCheng extends Activity {
	/**
	 * A single listener handles the save text, the back button and the background container.
	 */
	public MyOclick myoclick;
	private RelativeLayout re_fanhui;
	private EditText et_nicheng_xiugai;
	private TextView tx_baocun;
	private LinearLayout lin_nicheng;
	String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nicheng);
		id = getSharedPreferences("first_pref", MODE_APPEND).getString("id", "");
		initViews();
		initListeners();
	}

	private void initViews() {
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		et_nicheng_xiugai = (EditText) findViewById(R.id.et_nicheng_xiugai);
		tx_baocun = (TextView) findViewById(R.id.tx_baocun);
		lin_nicheng = (LinearLayout) findViewById(R.id.lin_nicheng);
	}

	private void initListeners() {
		myoclick = new MyOclick();
		re_fanhui.setOnClickListener(myoclick);
		tx_baocun.setOnClickListener(myoclick);
		lin_nicheng.setOnClickListener(myoclick);
	}

	public class MyOclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tx_baocun:
				// The nickname is checked first, so an empty field is reported before any problem
				// with the id.
				if(et_nicheng_xiugai.getText().toString() != null && !et_nicheng_xiugai.getText().toString().equals("")){
					if(id != null && !id.equals("")){
						getStoreXiuGai();
					}else{
						Toast toast = Toast.makeText(XiuGaiNiCheng.this, "id有误", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else{
					Toast toast = Toast.makeText(XiuGaiNiCheng.this, "请输入正确昵称", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
				break;
			case R.id.re_fanhui:
				XiuGaiNiCheng.this.finish();
				break;
			case R.id.lin_nicheng:
				// Tapping the background container hides the soft keyboard.
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				break;
			default:
				break;

			}
		}

	}
	
	private void getStoreXiuGai(){
		//网络代码
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_id", id);
		map.put("u_name",et_nicheng_xiugai.getText().toString());
		// The arguments key, u_id and u_name are sent as a Base64-encoded JSON object in the
		// params form field, with method naming updateName.
		JSONObject json = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "updateName"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rParams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rParams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(XiuGaiNiCheng.this, "连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("wangji", responseInfo.result);
					try {
						JSONObject serverobj = new JSONObject(responseInfo.result);
						// get returns an Object, so a non-string data value never equals the empty
						// string and falls through to the success check. Any data other than empty
						// or the exact success text does nothing, leaving the page open with no
						// message.
						if(serverobj.get("data").equals("")){
							Toast toast = Toast.makeText(XiuGaiNiCheng.this, "修改失败，再写个新的昵称试试", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else{
							if(serverobj.getString("data").equals("修改成功")){
								SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								// The local name is updated only after the server confirms, and it
								// uses the field's current text.
								editor.putString("name", et_nicheng_xiugai.getText().toString());// 存入用户的名字
								editor.commit();
								XiuGaiNiCheng.this.finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

		});
		
	}
	
}
