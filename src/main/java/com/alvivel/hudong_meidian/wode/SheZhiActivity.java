/*
 * Settings screen with rows for an about page, a contact dialog and a logout button, all
 * dispatched through onClick by view id. Logout blanks the stored user fields in the first_pref
 * preferences and returns RESULT_OK with logged-out header texts to the caller. It then closes the
 * screen.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alvivel.hudong_meidian.R;
import com.alvivel.myview.CustomDialog;

/**
 * 设置
 * 
 */
public class SheZhiActivity extends Activity implements View.OnClickListener {
	// 关于我们
	private RelativeLayout re_guanyuwomen_shezhi;
	// 返回
	private RelativeLayout re_fanhui;
	// 联系我们
	private RelativeLayout re_lianxiwomen_shezhi;
	// 退出
	private Button bt_tuichu_shezhi;

	/**
	 * Shared by the about and logout branches; logout overwrites it with the launching intent.
	 */
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi);
		init();
		initListeners();
	}

	private void init() {
		re_guanyuwomen_shezhi = (RelativeLayout) findViewById(R.id.re_guanyuwomen_shezhi);
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		re_lianxiwomen_shezhi = (RelativeLayout) findViewById(R.id.re_lianxiwomen_shezhi);
		bt_tuichu_shezhi = (Button) findViewById(R.id.bt_tuichu_shezhi);
	}

	private void initListeners() {
		re_fanhui.setOnClickListener(this);
		re_guanyuwomen_shezhi.setOnClickListener(this);
		re_lianxiwomen_shezhi.setOnClickListener(this);
		bt_tuichu_shezhi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_guanyuwomen_shezhi:
			intent = new Intent(SheZhiActivity.this, GuanYuWoMen.class);
			startActivity(intent);
			break;
		case R.id.re_lianxiwomen_shezhi:
			// The dialog shows the service number that the positive button dials.
			CustomDialog dialog = new CustomDialog.Builder(SheZhiActivity.this)
					.setMessage("000-00000000")
					.setPositiveButton("呼叫",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// ACTION_CALL dials at once instead of opening the dialer
									// first, and it needs the CALL_PHONE permission.
									Uri uri = Uri.parse("tel:" + "000-00000000");
									Intent intent = new Intent();
									intent.setData(uri);
									intent.setAction(Intent.ACTION_CALL);
									SheZhiActivity.this.startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.show();
			break;
		case R.id.bt_tuichu_shezhi:
			SharedPreferences preferences = getSharedPreferences(
					"first_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Empty strings are written over the user fields, so later getString("id", "") reads
			// find no user; name is given null, which SharedPreferences treats as removing that
			// key.
			editor.putString("user", "");
			editor.putString("u_discount", "");
			editor.putString("sex", "");
			editor.putString("id", "");
			editor.putString("u_img", "");
			editor.putString("name", null);
			
			// commit writes synchronously, so the cleared values are stored before the result is
			// set and the screen finishes.
			editor.commit();
			// The launching intent is reused as the result, so any extras it already carried go
			// back along with biaoti, pic and name.
			intent = getIntent();
			intent.putExtra("biaoti", "点击登录");
			intent.putExtra("pic", "");
			intent.putExtra("name", "点击登录");
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.re_fanhui:
			finish();
			break;
		}
	}
}
