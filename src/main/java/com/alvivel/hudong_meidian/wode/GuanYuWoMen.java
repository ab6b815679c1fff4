/*
 * Shows the static about page and closes it when the back bar is tapped.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.alvivel.hudong_meidian.R;

/*关于我们*/
public class GuanYuWoMen extends Activity {
	/* 控件 */
	private RelativeLayout re_fanhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanyuwomen);
		init();
		/* 返回页面 */
		re_fanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Looks up the back bar; this works only after setContentView has run.
	 */
	private void init() {
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
	}
}
