/*
 * Takes a star rating and a text for one order and posts them to the server's addAppraise method.
 * The order code and optional product picture come from the intent, and the user id comes from the
 * first_pref preferences. An empty text is rejected with a centered toast before any request is
 * made. A parsed reply's data message is toasted, and it closes the page only when it equals the
 * success text.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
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
 * 发表评价：extras "code"（订单号）和 "img"（商品图片，可无）；评价成功后关闭，DaiPLActivity 在 onResume 里重新加载。
 */
public class FaBiaoPingJia extends Activity implements View.OnClickListener {

	private TextView activity_selectimg_send;
	private ImageView im_fabiao;
	private RatingBar rtb_pl_stitle;
	private EditText et_pingjia;
	/**
	 * Order code from the intent, sent as o_code.
	 */
	String code;
	/**
	 * Stored user id, empty when none is saved.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		code = getIntent().getStringExtra("code");
		String img = getIntent().getStringExtra("img");
		id = getSharedPreferences("first_pref", MODE_PRIVATE).getString("id", "");
		activity_selectimg_send = (TextView) findViewById(R.id.activity_selectimg_send);
		im_fabiao = (ImageView) findViewById(R.id.im_fabiao);
		rtb_pl_stitle = (RatingBar) findViewById(R.id.rtb_pl_stitle);
		et_pingjia = (EditText) findViewById(R.id.et_pingjia);
		activity_selectimg_send.setOnClickListener(this);
		// The picture loads only when the extra is present and is neither empty nor the text
		// "null"; otherwise the layout's own image stays.
		if (img != null && !img.equals("") && !img.equals("null")) {
			Picasso.with(this).load(img).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(im_fabiao);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_selectimg_send) {
			// trim makes input of only whitespace count as empty.
			if (et_pingjia.getText().toString().trim().equals("")) {
				Toast toast = Toast.makeText(this, "请输入评价内容", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				addAppraise();
			}
		}
	}

	// 提交评价
	private void addAppraise() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_id", id);
		map.put("o_code", code);
		map.put("ap_text", et_pingjia.getText().toString());
		// The rating is truncated to a whole number, so 3.5 stars is sent as "3".
		map.put("ap_level", String.valueOf((int) rtb_pl_stitle.getRating()));
		JSONObject json = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "addAppraise"));
		// The map becomes JSON, then Base64 with NO_WRAP, and is carried in a "params" field
		// beside the "method" name.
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
				Toast.makeText(FaBiaoPingJia.this, "连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("pingjia", responseInfo.result);
				try {
					JSONObject serverobj = new JSONObject(responseInfo.result);
					// getString throws when data is missing, and the JSONException is only
					// printed, so no toast appears in that case.
					String data = serverobj.getString("data");
					Toast toast = Toast.makeText(FaBiaoPingJia.this, data, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Only this exact text closes the page; any other message leaves the form open
					// for another try.
					if (data.equals("评价成功")) {
						FaBiaoPingJia.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
