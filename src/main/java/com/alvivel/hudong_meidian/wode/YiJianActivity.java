/*
 * Sends a feedback text for the user id given in the intent to the server's feedback method. The
 * back row finishes the page, a tap on lin_yijian hides the soft keyboard, and the submit button
 * checks for text first. The reply's data message is toasted, and it closes the page only when it
 * matches the success text.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * 意见反馈：MeFragment 带着用户 id 打开（startActivityForResult），提交后不带结果关闭。
 */
public class YiJianActivity extends Activity implements View.OnClickListener {

	private RelativeLayout re_fanhui;
	private LinearLayout lin_yijian;
	private EditText et_content_yijian;
	private Button bt_yijian;
	/**
	 * User id from the intent; null when the extra is missing.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijain);
		id = getIntent().getStringExtra("id");
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		lin_yijian = (LinearLayout) findViewById(R.id.lin_yijian);
		et_content_yijian = (EditText) findViewById(R.id.et_content_yijian);
		bt_yijian = (Button) findViewById(R.id.bt_yijian);
		re_fanhui.setOnClickListener(this);
		lin_yijian.setOnClickListener(this);
		bt_yijian.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_yijian:
			// trim rejects feedback of only whitespace before any request is made.
			if (et_content_yijian.getText().toString().trim().equals("")) {
				Toast toast = Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				getStoreYiJian();
			}
			break;
		case R.id.re_fanhui:
			finish();
			break;
		case R.id.lin_yijian:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Uses the tapped view's window token, which belongs to this activity's window, so the
			// keyboard closes whichever field had focus.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	// 提交反馈
	private void getStoreYiJian() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_id", id);
		// The text is sent untrimmed, exactly as typed.
		map.put("fb_content", et_content_yijian.getText().toString());
		JSONObject json = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "feedback"));
		// The map becomes JSON, then Base64 with NO_WRAP, and is sent in a "params" field beside
		// the "method" name.
		params.add(new BasicNameValuePair("params", Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP)));
		try {
			// UTF-8 is always supported, so this catch only logs.
			rParams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The same pairs are also added to the request as body parameters.
		rParams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed connection leaves the page open with the typed text kept.
				Toast.makeText(YiJianActivity.this, "连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("yijian", responseInfo.result);
				try {
					JSONObject serverobj = new JSONObject(responseInfo.result);
					// A reply without data throws a JSONException that is only printed, so the
					// page stays open with no message.
					String data = serverobj.getString("data");
					Toast toast = Toast.makeText(YiJianActivity.this, data, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Only this exact text closes the page; any other reply keeps the typed text
					// for another attempt.
					if (data.equals("反馈成功")) {
						YiJianActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
