/*
 * Shows a news article in a WebView and lets a logged-in user share it through Umeng, rewarding a
 * successful share with points. onCreate reads the article URL (extra "id"), title, content and
 * image from the intent, and the user phone from the "first_pref" preferences. The share button
 * checks that phone: when empty it shows a login prompt, otherwise doShare opens the share panel.
 * A successful share calls addIntegralForShare, which posts a Base64 JSON request and toasts the
 * server's "data" text. onActivityResult forwards results to Umeng and takes a new phone from the
 * login screen.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.alvivel.hudong_meidian.wode.DengLuActivity;
import com.alvivel.myview.CustomDialog;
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

public class ZiXunXiangQingActivity extends Activity {
	String url;// 地址(跳转到网页的地址)
	private ImageButton zixun_share;// 分享按钮
	String title;
	String img;
	String content;
	String phone;// 手机
	private WebView webview_zixun;// 该页面的视图
	private RelativeLayout re_fanhui;
	private String tag="hudong";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun);
		init();
		/**打开第三方包的日志打印*/
		com.umeng.socialize.utils.Log.LOG=true;
		// An empty string, the default when no "user" is stored, means not logged in; the share
		// button compares against exactly "".
		phone = this.getSharedPreferences("first_pref", MODE_PRIVATE).getString("user", "");
		Intent intent = getIntent();
		content = intent.getStringExtra("content");// 获得内容,用来分享
		url = intent.getStringExtra("id");// 获得地址
		Log.e(tag, "资讯链接：" + url);
		title = intent.getStringExtra("title");// 获得标题
		img = intent.getStringExtra("img");// 获得图片
		webview_zixun.loadUrl(url);
		WebSettings mWebSettings = webview_zixun.getSettings();
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebSettings.setJavaScriptEnabled(true);
		re_fanhui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ZiXunXiangQingActivity.this.finish();
			}
		});
		webview_zixun.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webview_zixun.loadUrl(url);
				Log.d("ruzhu", url);
				Toast.makeText(ZiXunXiangQingActivity.this, url, Toast.LENGTH_LONG).show();
				return true;
			}
		});
	}

	/**
	 * requestCode:请求码<br/>
	 * resultCode:结果码<br/>
	 * data:接收数据的变量文件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Umeng needs this forwarding to receive results from the platform screens it opens while
		// sharing.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// When no data comes back, the previous phone value is kept.
		if (data != null) {
			phone = data.getStringExtra("phone");
		}
	}

	/** 提示没有登陆 **/
	private void showDialog() {
		CustomDialog dialog = new CustomDialog.Builder(this).setTitle("提示信息").setMessage("登录以后才可以分享哦，亲").setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(ZiXunXiangQingActivity.this, DengLuActivity.class);// 进入登陆页进行登陆
				// The login screen's result returns to onActivityResult, which reads its "phone"
				// extra.
				startActivityForResult(intent, 0);
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	private void init() {
		webview_zixun = (WebView) super.findViewById(R.id.webview_zixun);
		re_fanhui=(RelativeLayout) findViewById(R.id.re_fanhui);
		zixun_share=(ImageButton) findViewById(R.id.zixun_share);
		zixun_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("".equals(phone)) {
					showDialog();
				} else {
					doShare();
				}
			}
		});
	}

	private void doShare() {
		// Platform keys are set again on every share, before the panel opens.
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		
		// The panel offers these five platforms in this order.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
				{
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE
				};
		
		
		// The share image is built from the "img" string taken from the intent.
		UMImage image = new UMImage(this, img);
		 UMShareAPI.get(this);
		 
		//1、监听模式
		 UMShareListener umShareListener = new UMShareListener() {
				@Override
				public void onResult(SHARE_MEDIA platform) {
					com.umeng.socialize.utils.Log.e("ziun_share", "分享，分享成功了");
					Toast.makeText(ZiXunXiangQingActivity.this, " 分享成功啦",Toast.LENGTH_SHORT ).show();
					// Points are requested only on success, not on error or cancel.
					addIntegralForShare(phone);
					
				}

				@Override
				public void onError(SHARE_MEDIA platform, Throwable t) {
					Toast.makeText(ZiXunXiangQingActivity.this, " 分享失败啦",Toast.LENGTH_SHORT ).show();
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
					Toast.makeText(ZiXunXiangQingActivity.this," 分享取消了",Toast.LENGTH_SHORT ).show();
				}
			};
			//2、设置listener
			new ShareAction(this).setDisplayList(displaylist)
					 .withText(content)
					 .withTitle(title)
					 .withTargetUrl(url)
					 .withMedia(image)
					 .setListenerList(umShareListener)
					 .open();
			

	}

	/**
	 * 分享完获得积分的处理
	 * 
	 * @param phone
	 */
	private void addIntegralForShare(String phone) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_phone", phone);
		// The reward of 30 is sent as a string inside the JSON, along with the action label.
		map.put("gold", "30");// 奖励30积分
		map.put("doing", "分享");
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "addIntegral"));
		// NO_WRAP keeps the Base64 JSON on one line so it is a single form value under "params".
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			// Java guarantees UTF-8 support, so this catch is not expected to run.
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed request is only logged; the user sees nothing.
				Log.e(tag, "连接失败");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.e("denglu", "==登录返回的数据：" + responseInfo.result);
					JSONObject serverobj = new JSONObject(responseInfo.result);
					// The server's "data" text is shown in the middle of the screen; a reply
					// without "data" throws and is only printed.
					Toast toast = Toast.makeText(ZiXunXiangQingActivity.this, serverobj.getString("data"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
