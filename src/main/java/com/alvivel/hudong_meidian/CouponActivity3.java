/*
 * Shows one advertisement image. onCreate binds the views, makes the in_par layout visible, then
 * posts an "advertisementDetail" request carrying the key as Base64 JSON. On returnCode 200 the
 * callback hides in_par and has BitmapUtils load the ad_pic address into img_showcp. The back
 * button finishes the activity.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家类型为优惠，展示优惠信息
 */
public class CouponActivity3 extends Activity implements View.OnClickListener{
	
	private String tag="hudong";
	private ImageButton img_cp_return;
	/** 展示优惠图片的控件 */
	private ImageView img_showcp;
	/**
	 * Shown while the request runs and hidden once the image address has been read.
	 */
	RelativeLayout in_par;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon3);	
		
		init();
		// in_par is hidden only on the 200 path. A connection failure, another returnCode or a
		// parse error leaves it visible.
		in_par.setVisibility(View.VISIBLE);
		getCpInfo();
	}

	/** 请求优惠图片信息 */
	private void getCpInfo() {
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams=new RequestParams();
		
		// 定义post请求的业务参数 
		HashMap<String, Object> map= new HashMap<String,Object>();
		map.put("key", Net.getKeyParam(this));
		JSONObject jsonObj=new JSONObject(map);// 把map转换成JSON对象
		
		List<NameValuePair> paramList= new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "advertisementDetail"));
		// The key is sent as the Base64 of its JSON text, with NO_WRAP keeping the value on one
		// line.
		paramList.add(new BasicNameValuePair("params",Base64.encodeToString(jsonObj.toString().getBytes(),Base64.NO_WRAP)));
				
		rparams.addBodyParameter(paramList);
		
		String webPath = Net.getIP(this);
		
		httpUtils.send(HttpRequest.HttpMethod.POST,webPath,rparams,new RequestCallBack<String>() {
						   
		     @Override
		     public void onFailure(HttpException error, String msg) {
		    	
		    	 // Failure is only logged, and in_par stays visible.
		    	 Log.e(tag,"获取首单减免类型，连接服务器失败");
		     }
					 
			 @Override
			 public void onSuccess(ResponseInfo<String> response) {
				 
				 try {
					JSONObject data=new JSONObject(response.result);
					Log.e(tag,"获取首单减免类型返回的数据："+data);
					
					if(data.getInt("returnCode")==200){	 
						// getString throws JSONException if data or ad_pic is missing; the
						// exception is caught below, before in_par is hidden.
						String img_cpInfo = data.getJSONObject("data").getString("ad_pic");
					
						in_par.setVisibility(View.GONE);
						
						// BitmapUtils is created for each response with this activity as context,
						// and display loads the image into img_showcp asynchronously.
						BitmapUtils mBitmapUtils = new BitmapUtils(CouponActivity3.this);
			            //加载网络图片
						mBitmapUtils.display(img_showcp,img_cpInfo);
		            }
					
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
		    }
		});
		
	}

	/**
	 * Must run before onCreate touches in_par, since in_par is only assigned here.
	 */
	private void init() {
		
		img_cp_return = (ImageButton) findViewById(R.id.img_cp_return);
		img_showcp = (ImageView) findViewById(R.id.img_showcp);
		in_par=(RelativeLayout) findViewById(R.id.in_par);
		
		img_cp_return.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_cp_return:
			finish();
			break;

		default:
			break;
		}
	}
	
	

}
