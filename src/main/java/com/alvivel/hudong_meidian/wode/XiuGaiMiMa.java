/*
 * Lets a signed-in user change their password in two server steps. The phone number read from the
 * "first_pref" preferences in onCreate is shown masked and is sent with both requests. The verify
 * button calls getStoreYanZheng to request a code. The change button calls getStoreXiuGai with the
 * code and new password, but only once both fields are non-empty. When the server reports success,
 * the stored login fields are cleared and the login screen is opened, so the user must sign in
 * again.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.alvivel.myview.CountDownTimerUtils;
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

public class XiuGaiMiMa extends Activity {
	/**
	 * A single listener handles all four clickable views and dispatches on the view id.
	 */
	public MyOnClick myonclick;
	private RelativeLayout re_fanhui;
	private EditText et_jiaoyan,et_xinmi;
	private Button bt_xiugai,bt_yanzheng_xiugai;
	private LinearLayout lin_xiugai;
	private TextView tx_shouji_xiugai;
	private CheckBox checkbox_xiugai;
	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mima);
		// phone is read before initViews, which masks it for display, so this call order matters.
		phone = getSharedPreferences("first_pref", MODE_APPEND).getString("user", "");
		initViews();
		initListeners();
	}

	private void initViews() {
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		et_jiaoyan = (EditText) findViewById(R.id.et_jiaoyan);
		et_xinmi = (EditText) findViewById(R.id.et_xinmi);
		bt_xiugai = (Button) findViewById(R.id.bt_xiugai);
		lin_xiugai = (LinearLayout) findViewById(R.id.lin_xiugai);
		tx_shouji_xiugai = (TextView) findViewById(R.id.tx_shouji_xiugai);
		bt_yanzheng_xiugai = (Button) findViewById(R.id.bt_yanzheng_xiugai);
		checkbox_xiugai = (CheckBox) findViewById(R.id.checkbox_xiugai);
		// Mask the middle digits only when the number is long enough
		if (phone.length() >= 7) {
			String head = phone.substring(0, 3);
			String tail = phone.substring(7, phone.length());
			String phones = head + "****" + tail;
			tx_shouji_xiugai.setText(phones);
		} else {
			tx_shouji_xiugai.setText(phone);
		}
		checkbox_xiugai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the new password as plain text and unchecked masks it again. In
				// both cases the selection is moved to the end of the text, so typing continues
				// after the last character.
				if(checkbox_xiugai.isChecked()){
					et_xinmi.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = et_xinmi.getText();
					Selection.setSelection(etable, etable.length());
				}else{
					et_xinmi.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
					Editable etable = et_xinmi.getText();
					Selection.setSelection(etable, etable.length());
				}
				
			}
		});
	}

	private void initListeners() {
		myonclick = new MyOnClick();
		re_fanhui.setOnClickListener(myonclick);
		bt_xiugai.setOnClickListener(myonclick);
		bt_yanzheng_xiugai.setOnClickListener(myonclick);
		lin_xiugai.setOnClickListener(myonclick);
	}

	public class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.re_fanhui:
				XiuGaiMiMa.this.finish();
				break;
			case R.id.lin_xiugai:
				// Tapping the background container closes the soft keyboard.
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
			case R.id.bt_yanzheng_xiugai:
				// A code is requested only when a phone number is stored; otherwise the user is
				// asked to log in again.
				if(phone != null && !phone.equals("")){
					getStoreYanZheng();
				}else{
					Toast toast = Toast.makeText(XiuGaiMiMa.this, "系统错误，重新登录一次试试", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			case R.id.bt_xiugai:
				// The code field is checked before the password field. When both are empty, only
				// the code message shows and no request is sent.
				if(et_jiaoyan.getText().toString() != null && !et_jiaoyan.getText().toString().equals("")){
					if(et_xinmi.getText().toString() != null && !et_xinmi.getText().toString().equals("")){
						getStoreXiuGai();
					}else{
						Toast toast = Toast.makeText(XiuGaiMiMa.this, "请输入新的密码", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else{
					Toast toast = Toast.makeText(XiuGaiMiMa.this, "请检查验证码是否正确或者重新进行获取", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			default:
				break;

			}
		}

	}
	
	private void getStoreYanZheng(){
		//网络代码
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_phone", phone);
		// The phone number is sent as a Base64-encoded JSON object in the params field, with
		// method naming the server action getUpdatePwdCode.
		JSONObject json = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "getUpdatePwdCode"));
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
				Toast.makeText(XiuGaiMiMa.this, "连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					// The server's data string is shown unchanged. The countdown on the verify
					// button, built with 60000 ms and 1000 ms, starts whenever the body parses,
					// whatever that text says. A non-JSON body or a missing data key goes to the
					// catch and starts no countdown.
					Log.i("kuaisu", responseInfo.result);
					try {
						JSONObject serverobj = new JSONObject(responseInfo.result);
						Toast toast = Toast.makeText(XiuGaiMiMa.this, serverobj.getString("data"), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(
								bt_yanzheng_xiugai, 60000, 1000);
						countDownTimerUtils.start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
			}

		});
		
	}
	
	private void getStoreXiuGai(){
		//网络代码
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_phone", phone);
		// The code and new password are read from the fields when the request is sent, after
		// onClick has checked that both are non-empty.
		map.put("u_code",et_jiaoyan.getText().toString());
		map.put("u_password", et_xinmi.getText().toString());
		
		JSONObject json = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "updatePwd"));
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
				Toast.makeText(XiuGaiMiMa.this, "连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("kuaisu", responseInfo.result);
					try {
						JSONObject serverobj = new JSONObject(responseInfo.result);
						// Success is recognised only by an exact match of the data string with the
						// server's success text. Any other text is shown to the user and the page
						// stays open.
						if(serverobj.getString("data").equals("成功修改密码")){
							Toast toast = Toast.makeText(XiuGaiMiMa.this, serverobj.getString("data"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// The stored login fields are blanked, with name set to null, so the
							// app treats the user as signed out. The login activity is then
							// started and this page is finished.
							SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("user", "");
							editor.putString("u_discount", "");
							editor.putString("sex", "");
							editor.putString("id", "");
							editor.putString("u_img", "");
							editor.putString("name", null);
							editor.commit();
							Intent intent = new Intent(XiuGaiMiMa.this, DengLuActivity.class);
							intent.putExtra("zhuce", "注册");
							XiuGaiMiMa.this.startActivity(intent);
							XiuGaiMiMa.this.finish();
						}else{
							Toast toast = Toast.makeText(XiuGaiMiMa.this, serverobj.getString("data"), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
			}

		});
		
	}
}
