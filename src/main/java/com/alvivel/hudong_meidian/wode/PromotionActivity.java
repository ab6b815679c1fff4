/*
 * Shows a promotion web page built around the user's stored invite code and lets the user share an
 * invitation link that carries the same code. onCreate binds the views and click handlers, reads
 * the code from the "first_pref" preferences and loads the page with that code appended as its
 * query parameter. The back area finishes the activity, and the share button opens a share panel
 * through doShare. onActivityResult passes every result on to the share API so that shares
 * finished in another app can still reach the listener.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.alvivel.hudong_meidian.R;

public class PromotionActivity extends Activity implements View.OnClickListener {
	private WebView webview_promotion;
	private RelativeLayout re_fanhui;
	String phone;
	/**
	 * Invite code read once in onCreate and reused by doShare in both the share text and the
	 * target link; it is empty when no code was stored.
	 */
	String code;
	private SharedPreferences preferences;
	private ImageButton pmt_share;
	String url, img, title, content;
	private String tag ="hudong";	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.double12activity);
		init();

		preferences = getSharedPreferences("first_pref",
				Context.MODE_PRIVATE);
		// With no stored code this is an empty string, so the page address and the share link both
		// end in "code=" with nothing after it.
		code = preferences.getString("code", "");
		Log.e(tag, "邀请码是："+code);

        Log.LOG=true;
		// The code is joined to the address as it stands, with no URL encoding, so it is assumed
		// to hold only characters that are legal in a query string.
		url= "http://storefront.example/web20161018/activity/welfare.html?code="+code;
		loadPromotionWeb(url);
	}

	private void loadPromotionWeb(String url) {
		webview_promotion.loadUrl(url);

		WebSettings mWebSettings = webview_promotion.getSettings();
		Log.e(tag, "网页地址：" + url);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebSettings.setJavaScriptEnabled(true);
		// Returning true after loading the URL in this same WebView keeps every followed link
		// inside the activity instead of handing it to an outside browser.
		webview_promotion.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webview_promotion.loadUrl(url);
				return true;
			}
		});
	}

	private void init() {
		webview_promotion = (WebView) super.findViewById(R.id.webview_promotion);	
	    re_fanhui=(RelativeLayout) findViewById(R.id.re_fanhui);	
		pmt_share = (ImageButton) findViewById(R.id.pmt_share);
		re_fanhui.setOnClickListener(this);
		pmt_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_fanhui:
			finish();
			break;
		case R.id.pmt_share:
			doShare();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, share flows that return through another activity could not
		// report success, failure or cancel to the listener built in doShare.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	private void doShare() {
		// Five share targets are offered in the panel, in this order.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE};
		// The bundled app icon is decoded and attached as the shared image.
		UMImage  image=  new UMImage(PromotionActivity.this,BitmapFactory.decodeResource(getResources(),R.drawable.icon72x72));
		UMShareAPI.get(PromotionActivity.this);
		 // Each callback only shows a short toast; onError does not use the Throwable it receives.
		 UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Log.e("ziun_share", "分享，分享成功了");
				Toast.makeText(PromotionActivity.this, " 分享成功啦" ,Toast.LENGTH_SHORT).show();
			}
	
			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(PromotionActivity.this, " 分享失败啦" , Toast.LENGTH_SHORT).show();
			}
	
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(PromotionActivity.this, " 分享取消啦" , Toast.LENGTH_SHORT).show();
			}
		};
		// The panel is opened with the share text and target link both carrying the invite code,
		// so the code must already be loaded by onCreate before the share button can do anything
		// useful.
		new ShareAction(PromotionActivity.this).setDisplayList(displaylist)
				.withText("ta的邀请码是"+code+"，邀请好友即可参加优惠活动哟！赶快来参与吧")
				.withTitle("明明可以靠颜值，却偏偏要靠实力！互动美店活动专区！")
				.withTargetUrl("http://storefront.example/web20161018/activity/invitation.html?code="+code)
				.withMedia(image)
				.setListenerList(umShareListener).open();
	}
}
