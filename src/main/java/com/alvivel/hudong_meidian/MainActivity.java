/*
 * Runs the app's main screen, with four bottom tabs that share one container. Switching tabs hides
 * every existing tab fragment and then either shows the chosen one or adds it, so each tab keeps
 * its state. On creation the activity takes back restored fragments by tag, wires the tab layouts,
 * opens the tab named by the "id" extra and warns when there is no network. While the views are
 * set up, it posts a form request and saves three fields of the reply's "data" object into shared
 * preferences.
 */
package com.alvivel.hudong_meidian;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.utils.MyApplication;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;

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

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private RelativeLayout rl_showye_tab, rl_meidian_tab,rl_zixun_tab,rl_me_tab;
	private ImageView img_s_icon,img_m_icon , img_z_icon , img_w_icon;
	private ShouyeFragment shouyeFragment;
	private MeidianFragment meidianFragment;
	private ZixunFragment zixunFragment ;
	private CommunityFragment communityFragment ;
	private MeFragment meFragment ;
	private ArrayList<Fragment> fragmentsList;
	/**
	 * Log tag for the onPause and onDestroy messages.
	 */
	String tag = "hudong";
	
	
	private SharedPreferences preferences;
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		myApplication = ((MyApplication)getApplication());
		// A missing extra gives 0, the first tab; a value outside 0–3 reaches the default branch,
		// which adds or shows no fragment.
		int id = getIntent().getIntExtra("id", 0);
		// After a recreation the fragment manager has put back the tabs' fragments; take them up
		// again so that they are shown and hidden rather than added a second time.
		FragmentManager fm = getSupportFragmentManager();
		// These tags match the ones selectTab uses when it adds each fragment; on a fresh start
		// every lookup is null, so selectTab creates the fragments lazily.
		shouyeFragment = (ShouyeFragment) fm.findFragmentByTag("0");
		meidianFragment = (MeidianFragment) fm.findFragmentByTag("1");
		communityFragment = (CommunityFragment) fm.findFragmentByTag("2");
		meFragment = (MeFragment) fm.findFragmentByTag("3");
		
		// Must run before selectTab, which sets images on the icon views found here.
		initViews();
		initListeners();
		selectTab(id);
		
		if (!MyApplication.isNetworkConnected(MainActivity.this)) {
			ToastUtils.showToast(MainActivity.this,"网络不给力");
		}
		
	}

	private void initViews() {
		rl_showye_tab = (RelativeLayout) findViewById(R.id.rl_showye_tab);
		rl_meidian_tab = (RelativeLayout) findViewById(R.id.rl_meidian_tab);
		rl_zixun_tab = (RelativeLayout) findViewById(R.id.rl_zixun_tab);
		rl_me_tab = (RelativeLayout) findViewById(R.id.rl_me_tab);
		
		img_s_icon = (ImageView)findViewById(R.id.img_s_icon);
		img_m_icon = (ImageView)findViewById(R.id.img_m_icon);
		img_z_icon = (ImageView)findViewById(R.id.img_z_icon);
		img_w_icon = (ImageView)findViewById(R.id.img_w_icon);

		getStorezhifu();
	}

	private void initListeners() {
		rl_showye_tab.setOnClickListener(this);
		rl_meidian_tab.setOnClickListener(this);
		rl_zixun_tab.setOnClickListener(this);
		rl_me_tab.setOnClickListener(this);
	}

	/**
	 * Resets all four icons to their unselected drawables; selectTab then gives only the chosen
	 * tab its "2" drawable.
	 */
	public void clearChioce() {
		img_s_icon.setImageResource(R.drawable.sicon);
		img_z_icon.setImageResource(R.drawable.bicon);
		img_m_icon.setImageResource(R.drawable.micon);
		img_w_icon.setImageResource(R.drawable.wicon);
	}

	@Override
	public void onClick(View v) {
		clearChioce();
		// The zixun layout maps to index 2, which opens CommunityFragment and tints img_z_icon.
		switch (v.getId()) {
		case R.id.rl_showye_tab:
			selectTab(0);
			break;
		case R.id.rl_meidian_tab:
			selectTab(1);
			break;
		case R.id.rl_zixun_tab:
			selectTab(2);
			break;
		case R.id.rl_me_tab:
			selectTab(3);
			break;
		}
	}

	/**
	 * Example: on tab 0, a tap on tab 1 hides shouyeFragment and adds a new MeidianFragment tagged
	 * "1"; a later tap on tab 0 hides both and shows the kept shouyeFragment again.
	 */
	private void selectTab(int i) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Hiding comes first, so the later show of the chosen fragment in the same transaction
		// leaves only that fragment visible.
		hideTransaction(transaction);
		switch (i) {
		case 0:
			clearChioce();
			if(shouyeFragment == null){
				shouyeFragment = new ShouyeFragment();
				transaction.add(R.id.content1, shouyeFragment, "0");
			}else{
				transaction.show(shouyeFragment);
			}
			img_s_icon.setImageResource(R.drawable.sicon2);
			break;
			
		case 1:
			clearChioce();
			if(meidianFragment == null){
				meidianFragment = new MeidianFragment();
				transaction.add(R.id.content1, meidianFragment, "1");
			}else{
				transaction.show(meidianFragment);
			}
			img_m_icon.setImageResource(R.drawable.micon2);
			break; 
			
		case 2:
			clearChioce();
			if(communityFragment == null){
				communityFragment = new CommunityFragment();
				transaction.add(R.id.content1, communityFragment, "2");
			}else{
				transaction.show(communityFragment);
			}
			img_z_icon.setImageResource(R.drawable.bicon2);
			break;
			
		case 3:
			clearChioce();
			if(meFragment == null){
				meFragment = new MeFragment();
				transaction.add(R.id.content1, meFragment, "3");
			}else{
				transaction.show(meFragment);
			}
			img_w_icon.setImageResource(R.drawable.wicon2);
			break;
			
		default:
			
			break;
		}
		// The transaction is applied asynchronously on the main thread, not at this call.
		transaction.commit();
	}

	/**
	 * Each fragment is null until its tab is first opened, so only fragments that exist are
	 * hidden.
	 */
	private void hideTransaction(FragmentTransaction transaction) {
		if (null != shouyeFragment) {
			transaction.hide(shouyeFragment);
		}
		if (null != meidianFragment) {
			transaction.hide(meidianFragment);
		}
		if (null != communityFragment) {
			transaction.hide(communityFragment);
		}
		if (null != meFragment) {
			transaction.hide(meFragment);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause below, so JPush sees each visible period of this
		// activity.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(tag, "===主activity的onPause方法");
		JPushInterface.onPause(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(tag, "===主activity的onDesroy方法");
	}
	
	//获取网络密匙
	
		private void getStorezhifu(){
				HttpUtils httpUtils = new HttpUtils();
				RequestParams rParams = new RequestParams();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key", "YOUR_API_KEY");
				JSONObject  json = new JSONObject(map);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("method", "aliPayApi"));
				params.add(new BasicNameValuePair("params",
						Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP)));
				try {
					rParams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				rParams.addBodyParameter(params);
				
				httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e,String msg) {
					
						// On failure only a toast appears; any values saved by an earlier success
						// stay in the preferences.
						Toast.makeText(MainActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						try {
							// The reply must be a JSON object with a "data" object holding
							// partner, key and seller. If any of these is missing, a JSONException
							// is thrown before commit, so nothing is written.
							JSONObject obj = new JSONObject(res.result).getJSONObject("data");
							
		    			    SharedPreferences preferences = getSharedPreferences(
									"zhifu_mishi", Context.MODE_APPEND);
		    			    SharedPreferences.Editor editor = preferences.edit();
		    			    editor.putString("PID",obj.getString("partner"));
		    			    editor.putString("sishi", obj.getString("key"));
		    			    editor.putString("seller", obj.getString("seller"));
		    			    // commit writes the three values synchronously, before onSuccess
		    			    // returns.
		    			    editor.commit();
		    			    		
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
		}
}
