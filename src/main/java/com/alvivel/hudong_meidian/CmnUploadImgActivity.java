/*
 * Publishes a batch of chosen images with a description and hairstyle tags. The image paths arrive
 * in the launching intent under "imgsPath" and are shown in a grid, and tapping a tag chip adds it
 * to or removes it from `labels`. The publish button joins the tags, reads the user id from the
 * "first_pref" preferences, disables itself and posts one multipart request. That request carries
 * a Base64 JSON "params" field and every image file. If the reply is "发布成功", a second request adds
 * 100 points, and only that request's success closes the screen; a failed or rejected upload gives
 * the button back through `enablePublish`.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.utils.Log;
import com.alvivel.adapter.UploadImageAdapter;
import com.alvivel.myview.XCFlowLayout;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CmnUploadImgActivity extends Activity implements View.OnClickListener {

	GridView gv_cmnaddimg;
	String tag ="hudong";
	Button bt_publicimg;
	EditText et_imgdescribe;
	ArrayList<String> imgsPath = new ArrayList<String>();
	LinearLayout ll_return_include;
	/**
	 * Each entry is a tag's text plus a trailing space, so joining them gives a space-separated
	 * string, e.g. "刘海 " + "朋克 " → "刘海 朋克 ".
	 */
	ArrayList<String> labels = new ArrayList<String>();
	/**
	 * Assigned only when publish is pressed; `addIntegralForUser` reads it, which is safe only
	 * because that method runs after a publish succeeds.
	 */
	private SharedPreferences preferences;
	XCFlowLayout flowlayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.cmnuploadimg);
		// Replaces the empty list from the field initializer, so the grid and the upload both use
		// the paths the caller passed.
		imgsPath = getIntent().getStringArrayListExtra("imgsPath");
		init();
		UploadImageAdapter adapter = new UploadImageAdapter(this, imgsPath);
		gv_cmnaddimg.setAdapter(adapter);
	}

	private void init() {
		flowlayout = (XCFlowLayout) findViewById(R.id.flowlayout);
		// Must run after `flowlayout` is looked up, because `addLabel` adds its chips to it.
		addLabel();
		ll_return_include = (LinearLayout) findViewById(R.id.ll_return_include);
		ll_return_include.setOnClickListener(this);
		gv_cmnaddimg = (GridView) findViewById(R.id.gv_cmnaddimg);
		bt_publicimg = (Button) findViewById(R.id.bt_publicimg);
		bt_publicimg.setOnClickListener(this);
		et_imgdescribe = (EditText) findViewById(R.id.et_imgdescribe);
	}

	private void addLabel() {
		String[] mNames = new String[] { "刘海", "波波头", "齐肩发型", "梨花头", "沙宣头",
				"蘑菇头", "大背头", "子弹头", "朋克", "欧美发型", "韩式发型", "日系发型", "编发教程", "养发护发",
				"其他" };
		// 生成MarginLayoutParams布局参数
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置子View之间的间隔
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		for (int i = 0; i < mNames.length; i++) {
			final TextView view = new TextView(this);
			view.setText(mNames[i]);
			// Chips get ids 0–14 but have their own click listeners, so they never reach the
			// activity's `onClick` switch.
			view.setId(i);
			view.setTextColor(getResources().getColor(R.color.sy_beauty_type));
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg));
			flowlayout.addView(view, lp);
			
			// Here "selected" means "not chosen": the click handler flips it, and a chip joins
			// `labels` exactly when it goes from selected to unselected.
			view.setSelected(true);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(tag, "是否被点击："+view.isSelected());
					String text = view.getText().toString();
					if(view.isSelected()){
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg2));
						labels.add(text+" ");
						view.setSelected(false);
					}else{
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg));
						// `remove(Object)` drops the first equal string; each chip adds its text
						// only once between toggles, so this removes that chip's entry.
						labels.remove(text+" ");
						view.setSelected(true);
					} 
				}
			}
			);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_publicimg:
			//说明图片信息
			String describe = et_imgdescribe.getText().toString().trim();
			
			//拼接所选的标签
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < labels.size(); i++) {
				sb.append(labels.get(i));
			}
			// With no chips chosen this is "", and an empty `in_key` is sent.
			String label= sb.toString();
			Log.e(tag, "标签内容有："+label);
			preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
			// Falls back to "" when no id has been stored.
			String u_id = preferences.getString("id", "");
			bt_publicimg.setText("正在发布...");
			// The disabled button blocks a second publish while the request is in flight; only
			// `enablePublish` or closing the screen ends that state.
			bt_publicimg.setEnabled(false);
			//上传图片的各种信息
			uploadImagesInfo(describe,label,u_id);
			break;
		case R.id.ll_return_include:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void uploadImagesInfo(String describe, String label,String u_id) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		//追加的固定参数
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(this));
		map.put("u_id", u_id);
		map.put("in_title", describe);
		map.put("in_key", label);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "addImage_textInformation"));
		// The whole JSON object goes as one Base64 field; NO_WRAP keeps line breaks out of the
		// encoded text.
		paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(),Base64.NO_WRAP)));
		rparams.addBodyParameter(paramList);//追加所有固定的参数
		// Files are numbered from zero, e.g. three paths become parts pic0, pic1 and pic2.
		for(int i=0;i<imgsPath.size();i++){
			//上传图片
			rparams.addBodyParameter("pic"+i, new File(imgsPath.get(i)));
		}
		
		// All calls go to the same address; the "method" field picks the server operation.
		String webPath = Net.getIP(CmnUploadImgActivity.this);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams, new  RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(tag, "上传图文信息，连接服务器失败");
				enablePublish();
				ToastUtils.showToast(CmnUploadImgActivity.this, "连接失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					Log.e(tag, "上传图文信息返回的数据："+data);
					// A missing or non-integer "returnCode" throws `JSONException`, which the
					// catch below turns into a retry state.
					if(data.getInt("returnCode")==200){
						//判断是否发布成功
						if(data.get("data").toString().equals("发布成功")){
							//发布成功给用户加积分
							addIntegralForUser();
						}else{
							// The server answered 200 but with some other message, so the user may
							// try again.
							enablePublish();
						}
					}else{
						enablePublish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					enablePublish();
				} 
			}
		});
	}

	/** Gives the publish button back for another try. */
	private void enablePublish() {
		bt_publicimg.setText("发布");
		bt_publicimg.setEnabled(true);
	}

	/**
	 * Sends the phone number stored under "user" with a fixed 100 points. Only the exact reply
	 * "添加积分记录成功" shows the success toast and closes the screen. A network failure, another code or
	 * a parse error is only logged, which leaves the screen open and the button still disabled.
	 */
	protected void addIntegralForUser() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(this));
		map.put("u_phone", preferences.getString("user", ""));
		map.put("gold", "100");
		map.put("doing", "发布图片");
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "addIntegral"));
		paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(),Base64.NO_WRAP)));
		rparams.addBodyParameter(paramList);
		
		String webPath = Net.getIP(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams, new  RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(tag, "添加积分，连接服务器失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					Log.e(tag, "添加积分返回的数据："+data);
					if(data.getInt("returnCode")==200){
						if("添加积分记录成功".equals(data.getString("data"))){
							ToastUtils.showToast(CmnUploadImgActivity.this, "发布成功");
							CmnUploadImgActivity.this.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		});
	}
}
