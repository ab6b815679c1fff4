/*
 * Shows a shop's first-order reduction offers. onCreate sets the coupon2 layout, binds the views
 * and creates cpList. It then posts a request whose "method" names the query and whose "params"
 * carry the key as Base64 JSON. When the response has returnCode 200, the success callback copies
 * fsr_price and fsr_lowest from each select_price entry into cpList. showCpData then builds one
 * row per cpList entry inside ll_showcp. The callback and showCpData share state only through the
 * cpList and ll_showcp fields, and the back button finishes the activity.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.utils.Net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家类型为优惠，展示优惠信息
 */
public class CouponActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Log tag used by every Log.e call in this activity.
	 */
	private String tag="hudong";
	private ImageButton img_cp_return;
	/** 展示首单减免优惠内容的布局 */
	private LinearLayout ll_showcp;
	/** 存放首单减免优惠信息的list */
	ArrayList<HashMap<String, Object>> cpList;	
	

	/**
	 * setContentView must come before initView, because findViewById looks up the ids in coupon2.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon2);	
		
		initView();
		
		// initView must run first, since the response handler writes into cpList and ll_showcp, both
		// set there.
		getCpType();
	}

	/** 向服务器请求优惠券信息 */
	private void getCpType() {
		
		
		// A new HttpUtils is built for each request, and send returns at once; the result arrives
		// later in the RequestCallBack.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams=new RequestParams();
		
		// 定义post请求的业务参数 
		HashMap<String, Object> map= new HashMap<String,Object>();
		map.put("key", Net.getKeyParam(this));
		JSONObject jsonObj=new JSONObject(map);// 把map转换成JSON对象
		
		List<NameValuePair> paramList= new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "selectFirstSingleReduction"));	
		// The JSON text of map is Base64-encoded with NO_WRAP so the value has no line breaks; for
		// example, {"key":"…"} becomes one unbroken Base64 string.
		paramList.add(new BasicNameValuePair("params",Base64.encodeToString(jsonObj.toString().getBytes(),Base64.NO_WRAP)));
				
		rparams.addBodyParameter(paramList);
		
		String webPath = Net.getIP(this);
		
		httpUtils.send(HttpRequest.HttpMethod.POST,webPath,rparams,new RequestCallBack<String>() {
						   
		     @Override
		     public void onFailure(HttpException error, String msg) {
		    	
		    	 // A failed connection is only logged, so ll_showcp stays empty.
		    	 Log.e(tag,"获取首单减免类型，连接服务器失败");
		     }
					 
			 @Override
			 public void onSuccess(ResponseInfo<String> response) {
				 
				 try {
					// A body that is not JSON, or that lacks returnCode, throws JSONException,
					// which is caught below.
					JSONObject data=new JSONObject(response.result);
					Log.e(tag,"获取首单减免类型返回的数据："+data);
					
					if(data.getInt("returnCode")==200){
						
						// 通过Gson封装json数据
						ArrayList<HashMap<String, Object>> cpArr = new ArrayList<HashMap<String, Object>>();
						// The Gson result is only used as a non-null check and passed on; the rows
						// actually shown come from the JSONArray loop below into cpList.
						ArrayList<HashMap<String, Object>> cpArr1 = new Gson().fromJson(
									data.getJSONObject("data").getJSONArray("select_price").toString(),cpArr.getClass());
						
					// If data or select_price is missing, getJSONObject or getJSONArray has
					// already thrown before this check.
					if (cpArr1!= null) {
						
						JSONArray cpJArr = data.getJSONObject("data").getJSONArray("select_price");
						for (int i=0;i<cpJArr.length();i++) {
							JSONObject cpJObj = cpJArr.getJSONObject(i);
							HashMap<String, Object> cpMap = new HashMap<String, Object>();
							// get throws JSONException when fsr_price or fsr_lowest is absent. The
							// rows added before that stay in cpList, but showCpData is never
							// reached.
							cpMap.put("fsr_price",cpJObj.get("fsr_price"));
							cpMap.put("fsr_lowest",cpJObj.get("fsr_lowest"));
							// cpList is created once in initView and never cleared, so each
							// successful response appends to the rows already there.
							cpList.add(cpMap);
						}
						// cpArr1 is passed, but the rows are drawn from cpList.
						showCpData(cpArr1);
					}
				}
					
				} catch (JSONException e) {
					// Parse errors are only printed, and no rows are shown.
					e.printStackTrace();
				}
		    }
		});
	}

	/**
	 * 展示首单减免等优惠信息
	 */
	protected void showCpData(ArrayList<HashMap<String, Object>> cpArr) {
		
		// Iterates cpList, not the cpArr parameter; a row missing fsr_lowest or fsr_price makes
		// toString throw on null.
		for (int i=0; i<cpList.size(); i++) {
			
				// 动态生成线性容器，用于存放商家所有优惠信息展示控件
				LinearLayout ll_type = new LinearLayout(this);		
				// Each row has height 0 and weight 1, so in a vertical ll_showcp the rows share
				// its height equally.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
				ll_type.setLayoutParams(lp);
				ll_showcp.addView(ll_type);
				
				// 动态创建文本控件，用于显示商家优惠信息
				TextView tv_note = new TextView(this);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv_note.setLayoutParams(lp2);
				// With fsr_lowest 100 the text reads "首单满100立减". This text, the icon and the price
				// text follow each other in the same row.
				tv_note.setText("首单满"+cpList.get(i).get("fsr_lowest").toString()+"立减");
				ll_type.addView(tv_note);
				
				// 动态创建图片控件
				ImageView img_cp = new ImageView(this);
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				img_cp.setLayoutParams(lp3);
				img_cp.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
				ll_type.addView(img_cp);
				
				// 动态创建文本控件，用于显示商家优惠信息
				TextView tv_price = new TextView(this);
				LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv_price.setLayoutParams(lp4);
				tv_price.setText(cpList.get(i).get("fsr_price").toString());
				ll_type.addView(tv_price);
	
			
		}
	}

	/**
	 * Binds the back button and ll_showcp from coupon2 and creates cpList.
	 */
	private void initView() {
		
		img_cp_return = (ImageButton) findViewById(R.id.img_cp_return);
		img_cp_return.setOnClickListener(this);
		
		// 初始化展示優惠券內容的布局
		ll_showcp = (LinearLayout)findViewById(R.id.ll_showcp);
		
		// cpList must exist before getCpType sends the request, or the success callback adds to null.
		cpList = new ArrayList<HashMap<String,Object>>();
	}

	@Override
	public void onClick(View v) {
		// The only view registered with this listener is the back button.
		switch (v.getId()) {
		case R.id.img_cp_return:
			finish();
			break;

		default:
			break;
		}
	}
	
	

}
