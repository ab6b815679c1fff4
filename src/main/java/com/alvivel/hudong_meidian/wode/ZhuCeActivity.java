/*
 * Runs the sign-up screen: the user enters a phone number, asks for an SMS code, then sends that
 * code with a password and an optional invitation code. Both server calls build a map of fields,
 * turn it into JSON and then Base64 without line breaks, and post it as the form fields "method"
 * and "params" to the address from Net.getIP. The location fields are read from the bdLocation
 * object held by MyApplication. A sign-up reply whose data equals the fixed success text and that
 * carries a non-empty ad_pic loads that picture into a popup. Tapping the picture closes the popup
 * and finishes the activity.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.picasso.Picasso;
import com.alvivel.hudong_meidian.R;
import com.alvivel.myview.CountDownTimerUtils;
import com.alvivel.utils.MyApplication;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;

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

/**
 * Activity注册
 */

public class ZhuCeActivity extends Activity implements OnClickListener {

	
	/**按钮控件*/
	private CheckBox bt_mima_zhuce;
	/**按钮控件*/
	private Button bt_yanzheng_zhuce, bt_zhuce;
	/**文本框 控件*/
	private EditText et_shouji_zhuce, et_yanzheng_zhuce, et_mima_zhuce, et_yaoqing_zhuce;
	/**相对布局 控件*/
	private RelativeLayout re_fanhui;
	/**线性布局 控件*/
	private LinearLayout lin_zhuce;
	/** Intent跳转参数 */
	private Intent intent;
	/** 跳转传入的"moted"参数 */
	String moted;
	/**
	 * Image button inside the popup. It receives the ad picture, and a tap on it closes both the
	 * popup and the screen.
	 */
	private ImageButton im_tishi;
	/**
	 * Built once in onCreate and shown only from a sign-up success callback.
	 */
	private PopupWindow pop = null;
	/**
	 * Root view of the screen, kept so the popup can later be anchored to it with showAtLocation.
	 */
	private View parent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parent = LayoutInflater.from(ZhuCeActivity.this).inflate(R.layout.activity_zhuce, null);
		// The layout must be set before init(), whose findViewById lookups search it. init() must
		// in turn run before Linlist(), which attaches listeners to the views init() stores.
		setContentView(parent);
		//调用下方创建方法
		init();
		//调用创事件方法
		Linlist();

		// 获取跳转参数
		intent = getIntent();
		// getStringExtra returns null when the starting Intent has no "moted" extra.
		moted = intent.getStringExtra("moted");
		// The button starts clickable. It is disabled while a code request is in flight and made
		// clickable again when the request answers or fails.
		bt_yanzheng_zhuce.setClickable(true);
		// 密码加密显示
		et_mima_zhuce.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		//注册成功提示弹框布局
		View contentView = LayoutInflater.from(ZhuCeActivity.this).inflate(
				R.layout.activity_sdts, null);
		// The last argument makes the popup focusable, so it takes key and touch input while
		// shown.
		pop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A non-null background is the usual condition for a PopupWindow to close on an outside
		// touch or the back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setContentView(contentView);
		//给控件赋值
		im_tishi = (ImageButton) contentView.findViewById(R.id.im_tishi);
		// Closing the popup and then finishing means a successful sign-up with an ad returns the
		// user to the previous screen.
		im_tishi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss(); // 关闭pop弹框
				finish();
			}
		});

		//点击空白处隐藏软键盘
		lin_zhuce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard opened for whichever window holds the tapped layout. Flag 0
				// adds no extra conditions.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}
		});
	}

	/**
	 * 获得状态栏高度
	 */
	public int getStatusBarHeight() {
		// Stays 0 when the platform has no "status_bar_height" dimension, because getIdentifier
		// then returns 0.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Stores each view of the layout in its field by resource id. Every later method reads these
	 * fields.
	 */
	private void init() {
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		bt_yanzheng_zhuce = (Button) findViewById(R.id.bt_yanzheng_zhuce);
		bt_zhuce = (Button) findViewById(R.id.bt_zhuce);
		et_shouji_zhuce = (EditText) findViewById(R.id.et_shouji_zhuce);
		et_yanzheng_zhuce = (EditText) findViewById(R.id.et_yanzheng_zhuce);
		et_mima_zhuce = (EditText) findViewById(R.id.et_mima_zhuce);
		et_yaoqing_zhuce = (EditText) findViewById(R.id.et_yaoqing_zhuce);
		bt_mima_zhuce = (CheckBox) findViewById(R.id.bt_mima_zhuce);
		lin_zhuce = (LinearLayout) findViewById(R.id.lin_zhuce);
	}

	/**
	 * Routes the three clickable views to this activity's onClick. The checkbox gets its own
	 * listener to show or hide the password.
	 */
	private void Linlist() {
		re_fanhui.setOnClickListener(this);
		bt_yanzheng_zhuce.setOnClickListener(this);
		bt_zhuce.setOnClickListener(this);
		
		bt_mima_zhuce
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Checked shows the password as plain text and unchecked masks it. After
						// either change the selection is set to the end of the text, so typing
						// continues after the last character.
						if (bt_mima_zhuce.isChecked()) {
							et_mima_zhuce
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

							Editable etable = et_mima_zhuce.getText();

							Selection.setSelection(etable, etable.length());
						} else {
							et_mima_zhuce
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

							Editable etable = et_mima_zhuce.getText();

							Selection.setSelection(etable, etable.length());
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Read before the switch, but only the verification-code branch uses it.
		String str_shouj = et_shouji_zhuce.getText().toString();

		switch (v.getId()) {
		// 返回上一界面
		case R.id.re_fanhui:
			finish();
			break;
		// 获取验证码
		case R.id.bt_yanzheng_zhuce:

			// 当手机为空时不能验证
			if (!str_shouj.equals("null") && !str_shouj.equals("")) {

				// Disabling and relabelling the button before the request blocks a second request
				// until a callback makes it clickable again.
				bt_yanzheng_zhuce.setClickable(false);
				bt_yanzheng_zhuce.setText("正在发送");

				getYanzheng();

			} else {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}
			break;
		// 注册
		case R.id.bt_zhuce:
			String code = et_yanzheng_zhuce.getText().toString().trim();
			String password = et_mima_zhuce.getText().toString().trim();
			String invitationCode = et_yaoqing_zhuce.getText().toString().trim();
			// Checks run in order: code, then password, then invitation code. An empty or "null"
			// invitation code calls register(). Exactly four characters calls
			// registerWithInvitation(), and any other length shows a toast. Only the length is
			// tested, so "ab12" passes and "12345" is refused.
			if (!code.equals("null") && !code.equals("")) {
				if (!password.equals("null") && !password.equals("")) {
					if (invitationCode.equals("null") || invitationCode.equals("")) {
						register(code);
					}else{
						if (invitationCode.length()==4) {
							// Only this path shows the busy label. Its callbacks put back "注册" on
							// failure or on a reply other than success.
							bt_zhuce.setText("正在注册...");
							registerWithInvitation(code,invitationCode);
						}else {
							ToastUtils.showToast(this, "邀请码必须为4位数字");
						}
					}
				} else {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getYanzheng() {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");

		map.put("u_phone", et_shouji_zhuce.getText().toString());

		MyApplication myApplication = (MyApplication) getApplication();
		// Only the province goes with the code request, while the sign-up requests send the full
		// concatenated address.
		map.put("u_address", myApplication.bdLocation.getProvince());
		Log.e("hudong", "注册获取验证码需要城市："
				+ myApplication.bdLocation.getProvince());

		// The map becomes one JSON object. Base64 with NO_WRAP keeps the encoded text on a single
		// line for the "params" form value.
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("method", "getRegisterCode"));

		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			// The pairs are form-encoded as UTF-8. An UnsupportedEncodingException is only
			// printed, and the request is still sent.
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		rparams.addBodyParameter(params);
		httpUtils.send(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				Net.getIP(this), rparams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed connection restores the button's clickability and label so the
						// user can ask again.
						bt_yanzheng_zhuce.setClickable(true);
						bt_yanzheng_zhuce.setText("获取验证码");
						Toast.makeText(ZhuCeActivity.this, "连接失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							// Re-enabled before parsing, so a reply that throws JSONException
							// still leaves the button clickable.
							bt_yanzheng_zhuce.setClickable(true);

							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							Log.e("zhuce", "注册获取验证码返回的数据:" + jsonObject);
							String str = jsonObject.getString("data");

							// Only an exact match on the server's success text hands the button to
							// CountDownTimerUtils, with 60000 ms in total and ticks every 1000 ms,
							// which is 60 ticks. Any other reply restores the original label.
							if ("成功发送短信".equals(str)) {

								CountDownTimerUtils time = new CountDownTimerUtils(
										bt_yanzheng_zhuce, 60000, 1000);
								time.start();
							} else {
								bt_yanzheng_zhuce.setText("获取验证码");
							}
							// The server's data text is shown centred for both outcomes.
							Toast toast = Toast.makeText(ZhuCeActivity.this,
									jsonObject.get("data").toString(), Toast.LENGTH_LONG);

							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 赋值数据上传服务器
	 * @param code 验证码
	 */
	private void register(String code) {

		// Sends the same fields as registerWithInvitation, except that u_invitation_code is an
		// empty string.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		// 将手机号赋值
		map.put("u_phone", et_shouji_zhuce.getText().toString());

		map.put("u_password", et_mima_zhuce.getText().toString());
		map.put("u_code", code);
		map.put("u_invitation_code", "");

		MyApplication myApplication = (MyApplication) getApplication();
		BDLocation bdLocation = myApplication.bdLocation;
		// 拼接定位地址
		map.put("u_address", bdLocation.getProvince() + bdLocation.getCity()
				+ bdLocation.getDistrict() + bdLocation.getStreet()
				+ bdLocation.getStreetNumber());
		Log.e("hudong", "注册获取到的地址：" + bdLocation.getProvince() + bdLocation.getCity()
				+ bdLocation.getDistrict() + bdLocation.getStreet()
				+ bdLocation.getStreetNumber());
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Both sign-up paths use the method name "register". The server tells them apart only by
		// u_invitation_code.
		params.add(new BasicNameValuePair("method", "register"));

		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		rparams.addBodyParameter(params);
		httpUtils.send(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				Net.getIP(this), rparams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("zhuce", "链接失败");
						ToastUtils.showToast(ZhuCeActivity.this, "连接失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);

							String data = jsonObject.getString("data");
							if ("注册成功".equals(data)) {
								// getString throws JSONException when the success reply lacks
								// "ad_pic". The catch then only prints it, and no toast is shown.
								String ad_pic = jsonObject.getString("ad_pic");
								if (!"".equals(ad_pic)&&ad_pic!=null) {
									// measure(0, 0) passes UNSPECIFIED specs, so the view reports
									// its natural size. Picasso then resizes the downloaded
									// picture to that width and height.
									im_tishi.measure(0, 0);
									int measuredWidth = im_tishi.getMeasuredWidth();
									int measuredHeight = im_tishi.getMeasuredHeight();
									
									Picasso.with(ZhuCeActivity.this)
											.load(ad_pic)
											.resize(measuredWidth, measuredHeight)
											.into(im_tishi);
									// A success reply with an empty ad_pic skips this, so the
									// screen stays open and only the toast appears.
									pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
								}
							} else {
								// Restores the label after a reply other than success.
								bt_zhuce.setText("注册");
							}
							// Shows the server's data text after any reply that parsed, success or
							// not.
							ToastUtils.showToast(ZhuCeActivity.this, data);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	
	/**
	 * 赋值数据上传服务器
	 * 
	 * @param code 验证码
	 * @param invitationCode 邀请码
	 */
	private void registerWithInvitation(String code,String invitationCode) {
		
		// Builds the same request as register() but sends the four-character invitation code, and
		// does not log the address.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		// 将手机号赋值
		map.put("u_phone", et_shouji_zhuce.getText().toString());
		
		map.put("u_password", et_mima_zhuce.getText().toString());
		map.put("u_code", code);
		map.put("u_invitation_code", invitationCode);
		
		MyApplication myApplication = (MyApplication) getApplication();
		BDLocation bdLocation = myApplication.bdLocation;
		// 拼接定位地址
		map.put("u_address", bdLocation.getProvince() + bdLocation.getCity()
				+ bdLocation.getDistrict() + bdLocation.getStreet()
				+ bdLocation.getStreetNumber());
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("method", "register"));
		
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		rparams.addBodyParameter(params);
		httpUtils.send(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				Net.getIP(this), rparams, new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("zhuce", "链接失败");
						// Restores the label that onClick set before this request.
						bt_zhuce.setText("注册");
						ToastUtils.showToast(ZhuCeActivity.this, "连接失败");
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							
							String data = jsonObject.getString("data");
							if ("注册成功".equals(data)) {
								// Same success handling as register(): a missing "ad_pic" key ends
								// in the catch, and an empty one shows no popup.
								String ad_pic = jsonObject.getString("ad_pic");
								if (!"".equals(ad_pic)&&ad_pic!=null) {
									// Measures the popup's image button with unspecified bounds so
									// the picture is scaled to its natural size.
									im_tishi.measure(0, 0);
									int measuredWidth = im_tishi.getMeasuredWidth();
									int measuredHeight = im_tishi.getMeasuredHeight();
									
									Picasso.with(ZhuCeActivity.this)
									.load(ad_pic)
									.resize(measuredWidth, measuredHeight)
									.into(im_tishi);
									pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
								}
							} else {
								// Puts back the label set in onClick when the server does not
								// report success.
								bt_zhuce.setText("注册");
							}
							// The server's data text is shown whether or not the sign-up
							// succeeded.
							ToastUtils.showToast(ZhuCeActivity.this, data);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
