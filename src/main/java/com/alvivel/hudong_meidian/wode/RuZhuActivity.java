/*
 * Loads one fixed server page in a WebView and finishes the activity when the back image is
 * tapped.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alvivel.hudong_meidian.R;

/**
 * 入驻
 */
public class RuZhuActivity extends Activity {
	private WebView webview;
	private ImageView im_fanhui_ruzhu;
	String url = "http://storefront.example/index.php?m=Rzstore&a=addRzStore";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruzhu);
		im_fanhui_ruzhu = (ImageView) findViewById(R.id.im_fanhui_ruzhu);
		im_fanhui_ruzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		webview = (WebView) super.findViewById(R.id.webview);
		 webview.loadUrl(this.url);
		// Only the layout algorithm is set here, so JavaScript stays at the WebView default, which
		// is off.
		WebSettings mWebSettings = webview.getSettings();
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// Returning true after view.loadUrl keeps every followed link inside this WebView.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return true;
			}
		});

		// The progress callback is empty, so nothing on screen tracks page loading.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

	}
}
