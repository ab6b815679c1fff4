/*
 * Pays for one order through the Alipay SDK and then updates the order on the server. Tapping pay
 * builds the order string with getOrderInfo and runs PayTask.pay on a new thread. The result
 * string comes back as a message to mHandler, which was created on the main thread. The handler
 * reads resultStatus from that string and calls updateOrderState only for 9000. A successful
 * update closes the screen.
 */
package com.alvivel.hudongmeidian.zhifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.hudong_meidian.R;
import com.alvivel.utils.Net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付：商品名、订单号、金额来自extras（没有时取"xiangmuyuding"），商户信息取"zhifu_mishi"；
 * 支付成功后通知服务器（updateOrderState），订单由待付款变为待消费
 */
public class PayDemoActivity extends Activity implements OnClickListener {
	/**
	 * Marks pay-result messages; mHandler ignores any other what value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	String tag = "zhifu";
	/**
	 * Shared by onCreate, getOrderInfo and updateOrderState; dingdanhao is both out_trade_no and
	 * the server's order code.
	 */
	String shangpin, dingdanhao, money;
	/**
	 * Empty strings when the preferences hold no "PID" or "seller".
	 */
	String PARTNER, SELLER;
	ImageView im_zhifu_fragment;
	TextView tx_zhifu_fragment, tx_shifu_jine;
	Button pay;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				String result = (String) msg.obj;
				Log.e(tag, "支付结果：" + result);
				// 结果形如 resultStatus={9000};memo={...};result={...}，9000为支付成功
				String resultStatus = result.substring(result.indexOf("resultStatus={") + 14, result.indexOf("};memo"));
				if (TextUtils.equals(resultStatus, "9000")) {
					updateOrderState();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayDemoActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PayDemoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		Intent intent = getIntent();
		shangpin = intent.getStringExtra("shangpin");
		dingdanhao = intent.getStringExtra("dingdanhao");
		money = intent.getStringExtra("money");
		// Only a null order number triggers the fallback. Name and amount from extras are then
		// overwritten, and absent keys become "".
		if (dingdanhao == null) {// 没有extras时从预订信息中取
			SharedPreferences yuding = getSharedPreferences("xiangmuyuding", Context.MODE_PRIVATE);
			shangpin = yuding.getString("shangpin", "");
			dingdanhao = yuding.getString("dingdanhao", "");
			money = yuding.getString("money", "");
		}
		SharedPreferences mishi = getSharedPreferences("zhifu_mishi", Context.MODE_PRIVATE);
		PARTNER = mishi.getString("PID", "");
		SELLER = mishi.getString("seller", "");

		im_zhifu_fragment = (ImageView) findViewById(R.id.im_zhifu_fragment);
		tx_zhifu_fragment = (TextView) findViewById(R.id.tx_zhifu_fragment);
		tx_shifu_jine = (TextView) findViewById(R.id.tx_shifu_jine);
		pay = (Button) findViewById(R.id.pay);
		tx_zhifu_fragment.setText(shangpin);
		tx_shifu_jine.setText("¥" + money);
		im_zhifu_fragment.setOnClickListener(this);
		pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_zhifu_fragment:
			finish();
			break;
		case R.id.pay:
			pay();
			break;
		default:
			break;
		}
	}

	/**
	 * 调用支付宝支付（不能在主线程中调用）
	 */
	private void pay() {
		// The product name serves as both subject and body.
		final String orderInfo = getOrderInfo(shangpin, shangpin, money);
		// PayTask.pay blocks until the payment flow ends, so it runs off the main thread. Its
		// result reaches the UI only through mHandler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayDemoActivity.this);
				String result = alipay.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();
	}

	/**
	 * 订单信息
	 */
	private String getOrderInfo(String subject, String body, String price) {
		// Each value is wrapped in double quotes and the pairs are joined with "&", as in
		// partner="…"&seller_id="…"&out_trade_no="…", followed by fixed service, payment_type and
		// charset pairs.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + dingdanhao + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		return orderInfo;
	}

	/**
	 * 支付成功，通知服务器修改订单状态
	 */
	private void updateOrderState() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		// Encoded the same way as the other requests: the JSON {key, code} is Base64-encoded with
		// NO_WRAP and sent in "params", with method updateOrderState.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(PayDemoActivity.this));
		map.put("code", dingdanhao);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "updateOrderState"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(PayDemoActivity.this), rparams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				// Only logged; nothing is shown and the screen stays open.
				Log.e(tag, "连接失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject serverJObj = new JSONObject(responseInfo.result);
					if (serverJObj.getInt("returnCode") == 200) {
						// Only data "1" counts as updated and closes the screen. Any other value
						// shows a toast, and a non-200 returnCode shows nothing.
						if ("1".equals(serverJObj.getString("data"))) {
							Toast.makeText(PayDemoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(PayDemoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
