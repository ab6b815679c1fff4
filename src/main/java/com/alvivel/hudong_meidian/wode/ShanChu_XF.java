/*
 * Sets an order's state to 3 on the server and shows the coupon amount the server awards for it.
 * onCreate copies the order, store and goods codes from the intent extras. It then builds a
 * centred popup and sends the update at once. The confirm button sends it again when the order
 * code is neither empty nor the text "null". The update is a form POST whose params field carries
 * the Base64 of a JSON object, and a 200 reply whose data.data matches the success text fills the
 * popup with the roll amount and shows it. Cancel, the back row and the back key all close the
 * screen.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券抽奖
 * 
 */
public class ShanChu_XF extends Activity implements View.OnClickListener {
	// 删除
	private LinearLayout lin_xiaofei;
	// 确认
	private Button bt_queren_xf;
	// 取消
	private Button bt_quxiao_xf;
	/**
	 * Back row; it is bound in onCreate after init and routed to the same onClick as the two
	 * buttons.
	 */
	private RelativeLayout re_fanhui;

	/**
	 * These two views belong to the popup layout, not the activity layout, and only a successful
	 * update reply fills them.
	 */
	private TextView tx_tishi;
	private TextView tx_tishi_money;

	private SharedPreferences preferences;
	String id;

	/**
	 * Created once in onCreate; every successful reply reuses and shows this same window.
	 */
	private PopupWindow pop = null;
	private View parent;

	/**
	 * The three codes are read from the intent once and reused by every confirm click; each is
	 * null when its extra is absent.
	 */
	String code;
	String g_code;
	String s_code;

	/**
	 * Builds a coupon-award popup and at once sends the order update, so opening this screen is
	 * enough to trigger it; the confirm button sends it again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrxiaofei);
		init();
		initListeners();

		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		re_fanhui.setOnClickListener(this);

		Intent intent = getIntent();
		// 订单号
		code = intent.getStringExtra("code");

		// 店铺
		s_code = intent.getStringExtra("s_code");

		// 商品
		g_code = intent.getStringExtra("g_code");

		preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		id = preferences.getString("id", "");

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_tishi, null);
		// The final true makes the window focusable, but setFocusable(false) below turns that off
		// before it is ever shown.
		pop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		// PopupWindow needs a background to process touches outside it; an empty BitmapDrawable
		// supplies one that draws nothing.
		pop.setBackgroundDrawable(new BitmapDrawable());// 设置PopupWindow的背景
		pop.setContentView(contentView);// 设置整个PopupWindow的View

		// Left unfocusable, the popup does not take key input, so the back key still reaches this
		// activity's onKeyDown.
		pop.setFocusable(false);// PopupWindow不获取焦点

		LinearLayout lin_youhuijuan = (LinearLayout) contentView
				.findViewById(R.id.lin_youhuijuan);
		tx_tishi = (TextView) contentView.findViewById(R.id.tx_tishi);
		tx_tishi_money = (TextView) contentView
				.findViewById(R.id.tx_tishi_money);
		updateOrder(code, s_code, g_code);
	}

	private void init() {
		bt_queren_xf = (Button) findViewById(R.id.bt_queren_xf);
		bt_quxiao_xf = (Button) findViewById(R.id.bt_quxiao_xf);
		lin_xiaofei = (LinearLayout) findViewById(R.id.lin_xiaofei);
	}

	private void initListeners() {
		bt_queren_xf.setOnClickListener(this);
		bt_quxiao_xf.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Toast toast;
		switch (v.getId()) {
		case R.id.bt_queren_xf:
			// The update is resent only when the order code is not the empty string and not the
			// literal text "null"; otherwise a centred toast reports the missing order number.
			if (!"".equals(code) && !"null".equals(code)) {
				updateOrder(code, s_code, g_code);
				break;
			}
			toast = Toast.makeText(ShanChu_XF.this, "没有检测到订单号", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		case R.id.bt_quxiao_xf:
			finish();
			break;
		case R.id.re_fanhui:
			finish();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen here; every key, back included, returns false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();

			break;
		}

		return false;

	}

	/**
	 * Puts the api key, the order code, o_state fixed at "3" and the store and goods codes into a
	 * JSON object. It Base64-encodes that text and posts it as the params field beside
	 * method=updateOrder. The reply is handled in the callback; nothing is returned to the caller.
	 */
	private void updateOrder(String code, String s_code, String g_code) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("o_code", code);
		map.put("o_state", "3");
		map.put("o_st_id", s_code);
		map.put("o_gs_id", g_code);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "updateOrder"));
		// NO_WRAP keeps the Base64 text on a single line; getBytes uses the platform default
		// charset, UTF-8 on Android.
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj
				.toString().getBytes(), Base64.NO_WRAP)));
		try {
			// The same name/value list is set as a UTF-8 form entity and then also added as body
			// parameters; an encoding exception only prints a stack trace and the request is still
			// sent.
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this),
				rparams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("daixiaofei", "连接失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("daixiaofei", "服务器返回的数据：" + responseInfo.result);

						JSONObject serverJObj;
						try {
							serverJObj = new JSONObject(responseInfo.result);
							// getInt throws JSONException when returnCode is missing or not
							// numeric; the catch below only prints it, so no popup appears.
							int returnCode = serverJObj.getInt("returnCode");

							if (returnCode == 200) {
								JSONObject obj = serverJObj.getJSONObject("data");
								// Only the exact success text in data.data shows the popup; any
								// other value, or a code other than 200, leaves the screen
								// unchanged.
								if ("执行成功".equals(obj.getString("data"))) {
									// roll is used as text: a roll of "5" becomes "5元" here and is
									// also placed inside the congratulation sentence in the other
									// view.
									tx_tishi_money.setText(obj.getString("roll") + "元");
									tx_tishi.setText("恭喜您得到" + obj.getString("roll")
											+ "元优惠卷");
									// The popup is anchored to the shown window; only its window
									// token matters for showAtLocation.
									parent = getWindow().getDecorView();
									pop.showAtLocation(parent, Gravity.CENTER, 0, 0);

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	private void updateOrder(String id) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_id", "3");

		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "updateOrder"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj
				.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this),
				rparams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("daixiaofei", "连接失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("daixiaofei", "服务器返回的数据：" + responseInfo.result);

						JSONObject serverJObj;
						try {
							serverJObj = new JSONObject(responseInfo.result);
							int returnCode = serverJObj.getInt("returnCode");
							if (returnCode == 200) {
								if ("执行成功".equals(serverJObj.getJSONObject("data")
										.getString("data"))) {
									finish();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

}
