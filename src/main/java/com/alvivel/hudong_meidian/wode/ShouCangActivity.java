/*
 * Lists the stores the logged-in user has saved and lets the user open or remove one. onCreate
 * reads the user id from first_pref, prepares a confirm popup and calls getStoreShouCang. That
 * method posts method collect and turns each returned entry that has a store into a map for
 * ShouCangAdapter. A tap opens StoreDetailActivity for the entry's store id with the stored
 * location; a long press shows the popup, whose confirm calls deleteCollect with the entry's
 * collect record id. After a delete reply the list is fetched again, and each load replaces the
 * list field rather than editing it.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.adapter.ShouCangAdapter;
import com.alvivel.hudong_meidian.R;
import com.alvivel.hudong_meidian.StoreDetailActivity;
import com.alvivel.utils.MyApplication;
import com.alvivel.utils.Net;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏
 * 
 */
public class ShouCangActivity extends Activity {
	// 返回
	private RelativeLayout re_fanhui;
	/**
	 * User id from preferences, empty when none is stored; deleteCollect reads it back through
	 * ShouCangActivity.this.id to reload the list.
	 */
	String id;
	// 列表
	private ListView li_shoucang;

	/**
	 * One map per saved store, with the keys filled in getStoreShouCang; the item listeners index
	 * it by list position.
	 */
	private List<Map<String, Object>> list;
	private ShouCangAdapter adapter;
	// 删除收藏弹窗
	private PopupWindow mPopWindow;
	/**
	 * Inflated once; the long-press handler looks up its buttons on each press and rebinds them.
	 */
	private View contentview;
	private MyApplication myApplication;
	private ProgressBar pgb__daipingjia;
	/**
	 * Loading overlay: shown at the start of each fetch and hidden once a reply is parsed.
	 */
	private RelativeLayout in_par;

	boolean Dog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoucang);
		SharedPreferences preferences = getSharedPreferences("first_pref",
				Context.MODE_PRIVATE);
		id = preferences.getString("id", "");
		init();
		initListeners();
		contentview = LayoutInflater.from(this).inflate(R.layout.activity_qxsc,
				null);
		// The final true makes this popup focusable, so it takes focus while shown.
		mPopWindow = new PopupWindow(contentview,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentview);
		// 获取收藏店铺
		getStoreShouCang(id);

	}

	private void init() {
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		li_shoucang = (ListView) findViewById(R.id.li_shoucang);
		pgb__daipingjia = (ProgressBar) findViewById(R.id.pgb__daipingjia);
		in_par = (RelativeLayout) findViewById(R.id.in_par);
		re_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	private void initListeners() {
		li_shoucang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShouCangActivity.this,
						StoreDetailActivity.class);

				// s_d_id holds the entry's uc_st_id, the store's id, not the collect record's id.
				intent.putExtra("id", list.get(position).get("s_d_id")
						.toString());
				// The coordinates are read from the static MyApplication.bdLocation at click time,
				// so they are whatever location was last stored there.
				intent.putExtra("longitude",MyApplication.bdLocation.getLongitude());//经度
				intent.putExtra("latitude",MyApplication.bdLocation.getLatitude());  //纬度
				ShouCangActivity.this.startActivity(intent);
			}
		});
		// 取消收藏
		li_shoucang.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 收藏记录的id
				final String collectId = list.get(position).get("u_id").toString();
				// Both buttons are rebound on every long press so that confirm captures the
				// collectId of the row just pressed, not an earlier one.
				Button bt_queren_qx = (Button) contentview
						.findViewById(R.id.bt_queren_qx);
				bt_queren_qx.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The list is reloaded once the delete has answered, so it no longer
						// shows the removed store.
						mPopWindow.dismiss();
						deleteCollect(collectId);
					}

				});
				Button bt_quxiao_qx = (Button) contentview
						.findViewById(R.id.bt_quxiao_qx);
				bt_quxiao_qx.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopWindow.dismiss();
					}

				});
				View rootview = getWindow().getDecorView();
				mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
				// Returning true consumes the long press, so the item click does not also open the
				// store.
				return true;
			}

		});

	}

	/**
	 * 获取收藏店铺
	 * 
	 * @param id
	 */
	private void getStoreShouCang(String id) {
		// Dismissing first keeps the popup from staying open over a reloaded list; dismissing a
		// popup that is not showing has no effect.
		mPopWindow.dismiss();
		in_par.setVisibility(View.VISIBLE);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		// The body is JSON {key, u_id}, Base64-encoded into the params field beside method=collect
		// and posted as a form to Net.getIP.
		map.put("key", "YOUR_API_KEY");
		map.put("u_id", id);
		JSONObject json = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "collect"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(json
				.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rParams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rParams.addBodyParameter(params);

		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this),
				rParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed connection only shows a toast; the overlay and any earlier list
						// stay as they were.
						Toast.makeText(ShouCangActivity.this, "连接失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("kuaisu", responseInfo.result);
						JSONObject serverobj;
						try {
							serverobj = new JSONObject(responseInfo.result);
							// getString turns a JSON null into the text "null", so both an empty
							// and a null data field mean no saved stores; a missing data key
							// throws and is only printed.
							if ("".equals(serverobj.getString("data"))
									|| "null".equals(serverobj.getString("data"))) {
								list = new ArrayList<Map<String, Object>>();
								pgb__daipingjia.setVisibility(View.GONE);
								in_par.setVisibility(View.GONE);
								Toast toast = Toast.makeText(
										ShouCangActivity.this, "没有收藏店铺",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								adapter = new ShouCangAdapter(
										ShouCangActivity.this, list);
								li_shoucang.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} else {
								Map<String, Object> map;
								list = new ArrayList<Map<String, Object>>();
								JSONArray array = serverobj.getJSONArray("data");
								// An entry whose store is null is skipped, but it resets the
								// adapter to the stores gathered so far and shows the empty toast.
								// For example, with three entries and a null middle store, one
								// toast appears and the final refresh below shows two stores.
								for (int i = 0; i < array.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject obj = array.getJSONObject(i);

									if (!obj.getString("store").equals("null")) {

										JSONObject store = obj
												.getJSONObject("store");
										String id = obj.getString("uc_id");
										map.put("count", store.getString("st_count"));
										map.put("name", store.getString("st_name"));
										map.put("level", store.getString("st_level"));
										map.put("num", store.getString("st_num"));
										map.put("pic", store.getString("st_pic"));
										map.put("state", store
												.getString("st_state"));
										map.put("s_id", store.getString("st_tid"));
										// u_id here holds the collect record id uc_id, not a user
										// id; the long-press handler sends it to deleteCollect.
										map.put("u_id", id);
										map.put("s_d_id",
												obj.getString("uc_st_id"));
										list.add(map);
									} else {
										pgb__daipingjia.setVisibility(View.GONE);
										in_par.setVisibility(View.GONE);
										adapter = new ShouCangAdapter(
												ShouCangActivity.this, list);
										li_shoucang.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										Toast toast = Toast
												.makeText(ShouCangActivity.this,
														"没有收藏店铺",
														Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								}
								// This refresh after the loop replaces any adapter set inside it,
								// so the list shows every entry that had a store.
								pgb__daipingjia.setVisibility(View.GONE);
								in_par.setVisibility(View.GONE);
								adapter = new ShouCangAdapter(
										ShouCangActivity.this, list);
								li_shoucang.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 取关
	 * 
	 * @param id
	 *            收藏记录的id
	 */
	private void deleteCollect(String id) {
		// Posts method deleteCollect with the record id as uc_id and toasts the server's data text
		// unless it is null. It then reloads the saved stores.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "YOUR_API_KEY");
		map.put("uc_id", id);

		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "deleteCollect"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj
				.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		rparams.addBodyParameter(params);
		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this),
				rparams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("daixiaofei", "连接失败");
						Toast.makeText(ShouCangActivity.this, "连接失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("daixiaofei", "服务器返回的数据：" + responseInfo.result);

						JSONObject serverJObj;
						try {
							serverJObj = new JSONObject(responseInfo.result);
							// getString reports a JSON null as "null", so only a real message is
							// shown.
							if (!"null"
									.equals(serverJObj.getString("data"))) {
								Toast toast = Toast.makeText(
										ShouCangActivity.this,
										serverJObj.getString("data"),
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The reload sits outside the try, so it runs after every successful
						// reply, even one that fails to parse. It uses the field because the
						// parameter id here is the record id.
						getStoreShouCang(ShouCangActivity.this.id);
					}
				});

	}

}
