/*
 * Login screen that posts the entered phone number and password and, on success, saves the
 * returned profile in the "first_pref" preferences and hands it back to the caller as a RESULT_OK
 * intent. onCreate binds the views in init, keeps the launching intent in the intent field and
 * wires the login button, which checks that both fields are non-empty before calling login. login
 * fills that same intent field with extras before setResult. onClick reuses the field for the
 * registration, password-recovery and quick-login screens.
 */
package com.alvivel.hudong_meidian.wode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.hudong_meidian.R;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DengLuActivity extends Activity implements OnClickListener {
	private RelativeLayout re_fanhui;
	private EditText zhanghao_denglu;
	private EditText mima_denglu;
	private Button bt_denglu_denglu;	
	Intent intent;
	private TextView tx_wangji_mima;
	private TextView tx_zhuce_tiaozhuan;
	private TextView tx_kuaisu_tiaozhuan;
	private LinearLayout lin_denglu;
	String result;
	String zhuce;
	String birthday;
	String zhaohui;
	String kuaisu;
	public final static int RESULT_CODE = 1;
	private String tag = "denglu";
	private View parentView;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_denglu, null);
		setContentView(parentView);
		init();
		intent = getIntent();
		initListeners();
		// 登录点击相应时间
		bt_denglu_denglu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed values are used only for this emptiness check; login reads the
				// fields again.
				String account = zhanghao_denglu.getText().toString().trim();
				String pwd = mima_denglu.getText().toString().trim();
				if (account.equals("") || pwd.equals("")) {
					ToastUtils.showToast(DengLuActivity.this, "账号或密码不能空");
				} else {
					// The label serves as progress text; login's failure and wrong-credential
					// branches set it back, and on success the activity finishes.
					bt_denglu_denglu.setText("正在登录...");
					login();
				}
			}
		});
		// 点击登录界面空白处输入法消失
		lin_denglu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the blank layout hides the soft keyboard from that view's window.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		// 设置输入框只显示为小圆点
		mima_denglu
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
	}

	/**
	 * 联网获取登录后数据
	 */
	private void login() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		// Read without trim, so leading or trailing spaces are sent exactly as typed.
		String account = zhanghao_denglu.getText().toString();
		String password = mima_denglu.getText().toString();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Same request format as the app's other calls: Base64 JSON in "params", with "method" set
		// to login.
		map.put("key", "YOUR_API_KEY");
		map.put("u_phone", account);
		map.put("u_password", password);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "login"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(tag, "连接失败");
						bt_denglu_denglu.setText("登录");
						ToastUtils.showToast(DengLuActivity.this, "连接失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> json) {
						try {
							JSONObject serverJObj = new JSONObject(json.result);
							Log.e("denglu", "==登录返回的数据：" + serverJObj);
							// A JSON null in "data" reads back as the text "null" and means wrong
							// credentials; if "data" is missing, getString throws and the catch
							// only prints the error.
							if (!serverJObj.getString("data").equals("null")) {
								JSONObject obj = (JSONObject) serverJObj
										.get("data");
								String id = (String) obj.get("u_id");
								String phone = (String) obj.get("u_phone");
								String name;
								// An empty or "null" u_name falls back to a fixed default display
								// name.
								if (!obj.getString("u_name").equals("null")
										&& !obj.getString("u_name").equals("")) {
									name = (String) obj.get("u_name");
								} else {
									name = "互动美店";
								}
								// JSON nulls in u_sex and u_pic become empty strings rather than
								// the text "null".
								String sex = obj.isNull("u_sex") ? "" : obj.getString("u_sex");
								String pic = obj.isNull("u_pic") ? "" : obj.getString("u_pic");
								String u_is = obj.getString("u_is");
								// 余额字段
								String number = (String) obj.get("u_surplus");
								String code = obj.getString("u_code");
								intent.putExtra("id", id);
								intent.putExtra("name", name);
								intent.putExtra("sex", sex);
								intent.putExtra("pic", pic);							
								intent.putExtra("phone", phone);
								intent.putExtra("u_discount",
										obj.getString("u_discount"));
								// 将用户信息存入以便登录之后好用
								preferences = getSharedPreferences("first_pref",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("name", name);
								editor.putString("user", phone);
								editor.putString("sex", sex);
								editor.putString("id", id);
								editor.putString("surplus", number);
								editor.putString("u_img", pic);
								editor.putString("u_is", u_is);
								editor.putString("u_discount",
										obj.getString("u_discount"));
								editor.putString("code", code);
								// commit writes synchronously, so the values are already stored
								// when the caller resumes after finish.
								editor.commit();
								// The result must be set before finish for the caller to receive
								// these extras.
								setResult(RESULT_OK, intent);
								finish();
							} else {
								bt_denglu_denglu.setText("登录");
								ToastUtils.showToast(DengLuActivity.this,
										"请输入正确的账号或密码");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	private void init() {
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		zhanghao_denglu = (EditText) findViewById(R.id.zhanghao_denglu);
		mima_denglu = (EditText) findViewById(R.id.mima_denglu);
		bt_denglu_denglu = (Button) findViewById(R.id.bt_denglu_denglu);		
		tx_wangji_mima = (TextView) findViewById(R.id.tx_wangji_mima);
		tx_zhuce_tiaozhuan = (TextView) findViewById(R.id.tx_zhuce_tiaozhuan);
		tx_kuaisu_tiaozhuan = (TextView) findViewById(R.id.tx_kuaisu_tiaozhuan);
		lin_denglu = (LinearLayout) findViewById(R.id.lin_denglu);
	}

	private void initListeners() {
		re_fanhui.setOnClickListener(this);
		tx_wangji_mima.setOnClickListener(this);
		tx_zhuce_tiaozhuan.setOnClickListener(this);
		tx_kuaisu_tiaozhuan.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tx_zhuce_tiaozhuan:
			// 跳转注册页面
			intent = new Intent(DengLuActivity.this, ZhuCeActivity.class);
			startActivity(intent);
			break;
		case R.id.tx_wangji_mima:
			// 跳转忘记密码界面
			intent = new Intent(DengLuActivity.this, ZhaoHuiActivity.class);
			startActivity(intent);
			break;
		case R.id.tx_kuaisu_tiaozhuan:
			// 跳转快速登录界面
			intent = new Intent(DengLuActivity.this, KuaiSuActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.re_fanhui:
			finish();
			break;
		default:
			break;
		}
	}

}
