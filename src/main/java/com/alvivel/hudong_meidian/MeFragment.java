/*
 * Shows the signed-in user's profile header (nickname, masked phone, avatar) and order-count
 * badges, and routes taps on its rows to other screens. Profile values come from the "first_pref"
 * SharedPreferences into shared static fields, both when the view is created and again on each
 * onResume. Login state is decided in onClick from the nickname label's text, so signed-out taps
 * open the login screen instead. Results from the profile, login and settings screens come back
 * through onActivityResult to refresh the header. Order counts come from one asynchronous POST
 * whose callback updates three badge labels.
 */
package com.alvivel.hudong_meidian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.alvivel.hudong_meidian.wode.DaiFkActivity;
import com.alvivel.hudong_meidian.wode.DaiPLActivity;
import com.alvivel.hudong_meidian.wode.DaiXFActivity;
import com.alvivel.hudong_meidian.wode.DengLuActivity;
import com.alvivel.hudong_meidian.wode.GerRenActivity;
import com.alvivel.hudong_meidian.wode.PromotionActivity;
import com.alvivel.hudong_meidian.wode.RuZhuActivity;
import com.alvivel.hudong_meidian.wode.SheZhiActivity;
import com.alvivel.hudong_meidian.wode.ShouCangActivity;
import com.alvivel.hudong_meidian.wode.WoDeJiFen;
import com.alvivel.hudong_meidian.wode.YiJianActivity;
import com.alvivel.hudong_meidian.wode.YiXiaoFeiActivity;
import com.alvivel.hudong_meidian.wode.YouHuiJuan;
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

/**
 * The onClick switches match on R.id values, which only works if the rows found in init() have
 * those ids in the fragment_wode layout.
 */
@SuppressLint("NewApi")
public class MeFragment extends Fragment implements View.OnClickListener {
	private TextView tx_nicheng;
	private TextView tx_phone;
	private TextView tx_daifukuang,tx_daipingjia,tx_daixiaofei;
	private Intent intent;
	private SharedPreferences preferences;
	private ImageView im_touxiang;
	private RelativeLayout re_wode_jifen,re_wode_shangbu,re_wode_shoucang,
	re_wode_yijian,re_wode_shangjia,re_wode_shehzi,re_daifukuan_tab,re_daipingjia_tab,re_daixiaofei_tab;
	private RelativeLayout re_wode_yaoqing;
	/**
	 * These are public static, so every instance and any other class reading them share one copy.
	 * Each one is overwritten whenever preferences are reloaded or a result arrives.
	 */
	public static String nicheng,phone,id,pic;
	public static String jifen,c_number,d_number,y_id;
	private View view;
	private TextView tx_kefu_toubu;
	private RelativeLayout re_xiaofei_tab,re_wode_youhuijuan;

	/**
	 * This code is passed by startActivityForResult on the profile screen and is handled as a
	 * profile edit in onActivityResult.
	 */
	public static final int REQUESTCODE_GR = 0;
	/**
	 * Used for the login screen and for most signed-in destinations. Any of them that returns data
	 * is treated as a login result, which resets the nickname, phone and avatar.
	 */
	public static final int REQUESTCODE_YH = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view must be assigned before init(), because init() looks up every widget
		// through this field.
		view = inflater.inflate(R.layout.fragment_wode, container, false);
		init();
		initListeners();
		// The keys read here must match the ones the login and settings screens write to
		// "first_pref".
		preferences = getActivity().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		nicheng  = preferences.getString("name", "点击登录");
		id = preferences.getString("id", "");
		phone = preferences.getString("user", "");
		pic = preferences.getString("u_img", "");
		// The stored phone may be the text "null", so it is skipped like an empty value. The
		// masking keeps the first three characters and everything from index 7 on. For example,
		// "12345678901" becomes "123" + "****" + "8901". A value shorter than 7 characters would
		// make substring throw.
		if(!"null".equals(phone) && !"".equals(phone)){
			String phone1 = phone.substring(0, 3);
			String phone2 = phone.substring(7,phone.length());
			String phone_all = phone1+"****"+phone2;
			tx_phone.setText(phone_all);
		}
		tx_nicheng.setText(nicheng);
		// With no stored avatar URL the layout's default image stays. Otherwise Picasso shows the
		// avatar drawable while it loads and again if the load fails.
		if(!pic.equals("") && !pic.equals(null)){
			Picasso.with(getActivity()).load(pic)
			.placeholder(R.drawable.avatar).error(R.drawable.avatar).into(im_touxiang);
		}
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Repeats the onCreateView load so that changes made by other screens, such as logging in
		// or out, show up when the user comes back to this tab.
		preferences = getActivity().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		nicheng  = preferences.getString("name", "点击登录");
		id = preferences.getString("id", "");
		phone = preferences.getString("user", "");
		pic = preferences.getString("u_img", "");
		if(!"null".equals(phone) && !"".equals(phone)){
			String phone1 = phone.substring(0, 3);
			String phone2 = phone.substring(7,phone.length());
			String phone_all = phone1+"****"+phone2;
			tx_phone.setText(phone_all);
		}
		tx_nicheng.setText(nicheng);
		if(!pic.equals("") && !pic.equals(null)){
			Picasso.with(getActivity()).load(pic)
			.placeholder(R.drawable.avatar).error(R.drawable.avatar).into(im_touxiang);
		}
		// The counts are fetched only when a user id is stored. Signed out, all three badges are
		// hidden so that counts from a previous user don't linger.
		if(!id.equals("null")&&!id.equals("")){
			getOrderCounts(id);
		}else{
			tx_daifukuang.setVisibility(View.GONE);
			tx_daipingjia.setVisibility(View.GONE);
			tx_daixiaofei.setVisibility(View.GONE);
		}
	}
	/**
	 * Every lookup assumes its id exists in fragment_wode. A missing id gives null here and then a
	 * NullPointerException in initListeners.
	 */
	private void init() {
		tx_nicheng = (TextView) view.findViewById(R.id.tx_nicheng);
		tx_phone = (TextView) view.findViewById(R.id.tx_phone);
		im_touxiang = (ImageView) view.findViewById(R.id.im_touxiang);
		re_wode_jifen = (RelativeLayout) view.findViewById(R.id.re_wode_jifen);
		re_wode_shangbu = (RelativeLayout) view.findViewById(R.id.re_wode_shangbu);
		re_wode_shoucang = (RelativeLayout) view.findViewById(R.id.re_wode_shoucang);
		re_wode_yijian = (RelativeLayout) view.findViewById(R.id.re_wode_yijian);
		re_wode_shangjia = (RelativeLayout) view.findViewById(R.id.re_wode_shangjia);
		re_wode_shehzi = (RelativeLayout) view.findViewById(R.id.re_wode_shehzi);
		tx_kefu_toubu = (TextView) view.findViewById(R.id.tx_kefu_toubu);
		re_daifukuan_tab = (RelativeLayout) view.findViewById(R.id.re_daifukuan_tab);
		re_daixiaofei_tab = (RelativeLayout) view.findViewById(R.id.re_daixiaofei_tab);
		re_daipingjia_tab = (RelativeLayout) view.findViewById(R.id.re_daipingjia_tab);
		re_xiaofei_tab = (RelativeLayout) view.findViewById(R.id.re_xiaofei_tab);
		tx_daifukuang = (TextView) view.findViewById(R.id.tx_daifukuang);
		tx_daipingjia = (TextView) view.findViewById(R.id.tx_daipingjia);
		tx_daixiaofei = (TextView) view.findViewById(R.id.tx_daixiaofei);
		re_wode_yaoqing = (RelativeLayout) view.findViewById(R.id.re_wode_yaoqing);
		re_wode_youhuijuan = (RelativeLayout) view.findViewById(R.id.re_wode_youhuijuan);
	}
	// 监听
	private void initListeners() {
		tx_nicheng.setOnClickListener(this);
		re_wode_jifen.setOnClickListener(this);
		im_touxiang.setOnClickListener(this);
		re_wode_shangbu.setOnClickListener(this);
		re_wode_shoucang.setOnClickListener(this);
		re_wode_yijian.setOnClickListener(this);
		re_wode_shangjia.setOnClickListener(this);
		re_wode_shehzi.setOnClickListener(this);
		re_wode_jifen.setOnClickListener(this);
		re_daifukuan_tab.setOnClickListener(this);
		re_daixiaofei_tab.setOnClickListener(this);
		re_daipingjia_tab.setOnClickListener(this);
		re_xiaofei_tab.setOnClickListener(this);
		re_wode_yaoqing.setOnClickListener(this);
		re_wode_youhuijuan.setOnClickListener(this);
		// The support label has its own listener instead of going through onClick, so it works the
		// same whether or not the user is logged in.
		tx_kefu_toubu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				// This writes to the shared static phone field. The dialog message and the tel:
				// URI both use it, and the next onResume reloads the field from preferences.
				phone = "000-00000000";
				builder.setMessage(phone)
				.setPositiveButton("呼叫",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0,
							int arg1) {
						Intent callIntent;
						// ACTION_CALL dials straight away instead of opening the dialer, so the
						// app needs the CALL_PHONE permission.
						callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						getActivity().startActivity(callIntent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the result carries no data Intent, for example after the user backs out, nothing
		// changes. Each branch below assumes "pic" is present; if it is missing, getStringExtra
		// returns null and equals throws.
		if(data!=null){
			switch (requestCode) {
			case REQUESTCODE_GR:
				pic = data.getStringExtra("pic");
				nicheng = data.getStringExtra("name");
				tx_nicheng.setText(nicheng);
				if(pic.equals("")){
					im_touxiang.setImageResource(R.drawable.avatar);
				}else{
					Picasso.with(getActivity()).load(pic)
					.placeholder(R.drawable.avatar).error(R.drawable.avatar).into(im_touxiang);
				}
				break;
			// Treated as a login result: nickname, the unmasked phone from the result and the
			// avatar are all replaced.
			case REQUESTCODE_YH:

				nicheng = data.getStringExtra("name");
				tx_nicheng.setText(nicheng);
				tx_phone.setText(data.getStringExtra("phone"));
				pic = data.getStringExtra("pic");
				if(pic.equals("")){
					im_touxiang.setImageResource(R.drawable.avatar);
				}else{
					Picasso.with(getActivity()).load(pic)
					.placeholder(R.drawable.avatar).error(R.drawable.avatar).into(im_touxiang);
				}
				break;
			// Code 4 comes only from the signed-out settings path in onClick. It clears the phone
			// and resets the avatar only when "pic" is empty.
			case 4:
				nicheng = data.getStringExtra("name");
				tx_nicheng.setText(nicheng);
				tx_phone.setText("");
				pic = data.getStringExtra("pic");
				if(pic.equals("")){
					im_touxiang.setImageResource(R.drawable.avatar);
				}
				break;
			}
		}
	}
	@Override
	public void onClick(View view) {
		// The label text acts as the login flag. An empty label or the default "点击登录" placeholder
		// from preferences counts as signed out.
		nicheng = tx_nicheng.getText().toString();
		if(nicheng.equals("") || nicheng.equals("点击登录")){
			switch (view.getId()) {
			case R.id.tx_nicheng:
			case R.id.re_wode_shangbu:
				intent = new Intent(getActivity(), DengLuActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.im_touxiang:
				intent = new Intent(getActivity(), DengLuActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_daifukuan_tab:
				intent = new Intent(getActivity(), DengLuActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_daixiaofei_tab:
				intent = new Intent(getActivity(), DengLuActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_daipingjia_tab:
				intent = new Intent(getActivity(), DengLuActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_xiaofei_tab:
				intent = new Intent(getActivity(), DengLuActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_wode_youhuijuan:
				intent = new Intent(getActivity(), DengLuActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			// Unlike its neighbours, this signed-out branch passes the stored id to the login
			// screen.
			case R.id.re_wode_jifen:
				intent = new Intent(getActivity(), DengLuActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_wode_shoucang:
				intent = new Intent(getActivity(), DengLuActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_wode_yaoqing:
				intent = new Intent(getActivity(), DengLuActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_wode_yijian:
				intent = new Intent(getActivity(), DengLuActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_wode_shangjia:
				intent = new Intent(getActivity(), DengLuActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			// Settings stays reachable while signed out and uses request code 4, so its result
			// follows the clearing path in onActivityResult.
			case R.id.re_wode_shehzi:
				intent = new Intent(getActivity(), SheZhiActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, 4);
				break;
			}
		}else{
			// Signed in, the order tabs, coupons and invite rows use startActivity and return no
			// result. The other rows expect a result, so returned data refreshes the header.
			switch (view.getId()) {
			case R.id.tx_nicheng:
			case R.id.re_wode_shangbu:
				intent = new Intent(getActivity(), GerRenActivity.class);
				startActivityForResult(intent, REQUESTCODE_GR);
				break;
			case R.id.im_touxiang:
				intent = new Intent(getActivity(), GerRenActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, REQUESTCODE_GR);
				break;
			// The title and "state" extras tell the order list which view to open. Other order
			// screens get only the user id.
			case R.id.re_daifukuan_tab:
				intent = new Intent(getActivity(), DaiFkActivity.class);
				intent.putExtra("title", "待付款");
				intent.putExtra("id", id);
				intent.putExtra("state", "1");
				startActivity(intent);
				break;
			case R.id.re_daixiaofei_tab:
				intent = new Intent(getActivity(), DaiXFActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				break;
			case R.id.re_daipingjia_tab:
				intent = new Intent(getActivity(), DaiPLActivity.class);
				intent.putExtra("title", "待评价");
				intent.putExtra("id", id);
				startActivity(intent);
				break;
			case R.id.re_xiaofei_tab:
				intent = new Intent(getActivity(), YiXiaoFeiActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				break;
			case R.id.re_wode_youhuijuan:
				intent = new Intent(getActivity(), YouHuiJuan.class);
				startActivity(intent);
				break;
			case R.id.re_wode_jifen:
				intent = new Intent(getActivity(), WoDeJiFen.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_wode_shoucang:
				intent = new Intent(getActivity(), ShouCangActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_wode_yaoqing:
				intent = new Intent(getActivity(), PromotionActivity.class);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_wode_yijian:
				intent = new Intent(getActivity(), YiJianActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_wode_shangjia:
				intent = new Intent(getActivity(), RuZhuActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			case R.id.re_wode_shehzi:
				intent = new Intent(getActivity(), SheZhiActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, REQUESTCODE_YH);
				break;
			}
		}

	}

	/**
	 * 获取待付款待消费待评价
	 */
	private void getOrderCounts(String id) {
		// Builds {"key":..., "u_id": id} as JSON, Base64-encodes it with NO_WRAP so there are no
		// line breaks, and sends it as the "params" form field alongside method=orderCount.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("u_id",id);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method","orderCount"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rparams.addBodyParameter(params);
		// The target URL comes from Net.getIP for the current activity. The request is
		// asynchronous, so the badges update only once the callback runs.
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(getActivity()),rparams,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Failures are only logged, and the badges keep whatever visibility they had
				// before.
				Log.e("", "连接失败");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Only returnCode 200 is acted on. A missing field or non-JSON body throws
					// JSONException, which is printed and leaves the badges unchanged.
					JSONObject serverJObj = new JSONObject(responseInfo.result);
					if(serverJObj.getInt("returnCode") == 200){
						// "data" is checked both as an empty string and as the literal text "null"
						// before it is read as an object. getJSONObject then requires it to really
						// be an object.
						if(!serverJObj.getString("data").equals("") && !serverJObj.getString("data").equals("null")){
							JSONObject obj = serverJObj.getJSONObject("data");
							String fukuang = obj.getString("paymentCount");
							String xiaofei = obj.getString("consumptionCount");
							String pingjia = obj.getString("appraiseCount");
							// The count is compared as text. A badge shows only when its value is
							// neither "null" nor "0"; for example "3" is shown and "0" hides it.
							// The two blocks below follow the same rule.
							if(!fukuang.equals("null")&&!fukuang.equals("0")){
								tx_daifukuang.setText(fukuang);
								tx_daifukuang.setVisibility(View.VISIBLE);
							}else{
								tx_daifukuang.setVisibility(View.GONE);
							}
							if(!xiaofei.equals("null")&&!xiaofei.equals("0")){
								tx_daixiaofei.setText(xiaofei);
								tx_daixiaofei.setVisibility(View.VISIBLE);
							}else{
								tx_daixiaofei.setVisibility(View.GONE);
							}
							if(!pingjia.equals("null")&&!pingjia.equals("0")){
								tx_daipingjia.setText(pingjia);
								tx_daipingjia.setVisibility(View.VISIBLE);
							}else{
								tx_daipingjia.setVisibility(View.GONE);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
