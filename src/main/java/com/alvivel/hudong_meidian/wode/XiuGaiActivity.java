/*
 * Lets a user set a new login password. Two masked fields are read, checked to be non-empty and
 * equal, and then sent to the server along with the user name taken from the launching Intent. The
 * request is a form POST whose "method" field is "forget" and whose "params" field is a
 * Base64-encoded JSON object. The reply's returnCode and data decide between a failure toast and
 * opening DengLuActivity.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

/*
修改登录密码的
 */
public class XiuGaiActivity extends Activity implements View.OnClickListener {
private  ImageView im_fanhui_zhaohui;
	private Button bt_tijiao_xiugai;
	private EditText er_mima_xiugai;
	private EditText et_mima_queren;
	/**
	 * Sent as the "key" entry of the request JSON built in changePassword.
	 */
	private static final String key = "YOUR_API_KEY";
	/**
	 * User name from the launching Intent's "name" extra; it is null when that extra is absent and
	 * is then sent as is.
	 */
	String name;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhaohui);
		//初始化控件
		init();
		//设置监听
		initListeners();
		// Read during onCreate, so name is already set before any tap can reach changePassword.
		intent = getIntent();
		name = intent.getStringExtra("name");
		//输入的密码设置点
	er_mima_xiugai.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_mima_queren.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
	}
	private void init() {
		//返回键
	im_fanhui_zhaohui = (ImageView) findViewById(R.id.im_fanhui_zhaohui);
	//输入密码框
	er_mima_xiugai = (EditText) findViewById(R.id.er_mima_xiugai);
	//确认密码框
	et_mima_queren = (EditText) findViewById(R.id.et_mima_queren);
	// 提交修改密码
	bt_tijiao_xiugai = (Button) findViewById(R.id.bt_tijiao_xiugai);
	}
	private void initListeners() {
		im_fanhui_zhaohui.setOnClickListener(this);
		bt_tijiao_xiugai.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_fanhui_zhaohui:
			finish();
			break;
		case R.id.bt_tijiao_xiugai:
			/*
			 * 提交修改
			 */
			if (er_mima_xiugai.getText().toString()==null|er_mima_xiugai.getText().toString().equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			}else {
				// The comparison is exact: case and surrounding spaces count, so "abc" and "abc "
				// do not match.
				if (et_mima_queren.getText().toString().equals(er_mima_xiugai.getText().toString())) {
					//服务器修改
					changePassword();
				}else {
					Toast.makeText(this, "请确保两次输入的密码一致", Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}
	}
	/*
	 * 服务器修改结果返回
	 */
	private void changePassword() {
		
		// 1. 构造HttpUtils对象
		HttpUtils httpUtils = new HttpUtils();
		
		// 2. 封装参数，是通过post请求参数到网络
		RequestParams rparams = new RequestParams();
		// Payload sent to the server, e.g. key, name "abc" and password "123" as one JSON object.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("name", name);
		map.put("password", er_mima_xiugai.getText().toString());
		JSONObject jsonObj = new JSONObject(map);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("method", "forget"));
		// NO_WRAP keeps the Base64 text on a single line, so the form value holds no line breaks.
		// getBytes() uses the platform default charset.
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj
				.toString().getBytes(), Base64.NO_WRAP)));
		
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
						Log.e("zhuce", "链接失败");
						Toast.makeText(XiuGaiActivity.this, "连接失败", Toast.LENGTH_LONG).show();
					}

					// 2. 当网络请求成功的时候 返回
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject serverJObj = new JSONObject(
									responseInfo.result);

							// A returnCode other than 200 is silently ignored. A missing
							// returnCode, or a data value that is not an integer, throws
							// JSONException and shows the failure toast instead.
							if (serverJObj.getInt("returnCode") == 200) {
								

									// A data value of 1 means the password was changed and 0 means
									// it was refused. Any other integer matches no case and shows
									// nothing.
									switch (serverJObj.getInt("data")) {
									case 0://不正确:0
										Toast.makeText(XiuGaiActivity.this, "修改密码失败", Toast.LENGTH_LONG).show();
										break;
									case 1://正确:1
										Toast.makeText(XiuGaiActivity.this, "修改成功", Toast.LENGTH_LONG).show();
										Intent intent = new  Intent(XiuGaiActivity.this,DengLuActivity.class);
										// Marks the login launch with a "zhaohui" extra. This
										// activity is not finished here, so it stays on the back
										// stack.
										intent.putExtra("zhaohui", "找回");
										startActivity(intent);
										break;
									}
									
								}
							

							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(XiuGaiActivity.this, "修改密码失败", Toast.LENGTH_LONG).show();
						}
					}
				});
	}

}
