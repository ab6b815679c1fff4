/*
 * Lists the latest activities page by page with pull-to-refresh. onCreate reads the key and
 * coordinates, binds views in init and asks for page 1. getNewActivityData posts an encoded
 * request; on success it appends each activity to newActList, rebuilds the adapter and then
 * registers the click and refresh listeners through initData. Since initData runs only after a
 * non-empty page, the list has no click or refresh handling until data first arrives, and adapter
 * is always set when those handlers run. An empty page sets noMoreData, which the pull-up handler
 * reports.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.adapter.HuoDongAdapter;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuoDongActivity extends Activity implements View.OnClickListener {

	ImageButton img_return_newact;
	List<HashMap<String, Object>> newActList;
	private HuoDongAdapter adapter;
	PullToRefreshListView plistv_activity;
	double longitude;
	double latitude;
	private String tag = "hudong";
	private String key = "";
	private int firstPage = 1;
	/**
	 * Page the refresh handlers last requested; init sets it to 1, so the first pull-up asks for
	 * page 2.
	 */
	private int topage;
	/**
	 * Set when a page returns no data; a pull-down starts again at page 1 and resets it.
	 */
	boolean noMoreData =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodongactivity);

		// 获取key
		key = Net.getKeyParam(HuoDongActivity.this);
		// 得到传入的定位信息数据
		Intent intent = getIntent();
		// Coordinates default to 0; this screen only forwards them to the detail screen.
		longitude = intent.getDoubleExtra("longitude", 0);
		latitude = intent.getDoubleExtra("latitude", 0);
		init();
		// init has to run first: it creates newActList, which the response callback appends to.
		getNewActivityData(firstPage);

	}

	/**
	 * 设置列表点击及上拉、下拉刷新监听
	 */
	private void initData() {
		plistv_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent serviceIntent = new Intent(HuoDongActivity.this, ServiceDetailActivity.class);
				// The position is shifted down by one before indexing, so position 1 reads
				// newActList index 0.
				serviceIntent.putExtra("id", Integer.parseInt(newActList.get(position - 1).get("ac_gs_id").toString()));
				Log.e(tag, "==========活动的item位置：" + position);
				Log.e(tag, "活动的id：" + Integer.parseInt(newActList.get(position - 1).get("ac_gs_id").toString()));
				serviceIntent.putExtra("longitude", longitude);
				serviceIntent.putExtra("latitude", latitude);
				startActivity(serviceIntent);
			}
		});
		// 设置上拉刷新或下拉刷新数据
		plistv_activity.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				newActList.clear();
				// Empties the visible list before page 1 is fetched again.
				adapter.notifyDataSetChanged();
				noMoreData = false;
				topage =1;
				getNewActivityData(topage);
				// The refresh widget is reset after 500 ms; the request completes on its own
				// schedule.
				plistv_activity.postDelayed(new Runnable() {

					public void run() {
						// 重置刷新控件
						plistv_activity.onRefreshComplete();
					}
				}, 500);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// topage keeps advancing on every pull-up, even after noMoreData is set.
				topage++;
				getNewActivityData(topage);
				adapter.notifyDataSetChanged();
				// The flag read here was set by responses that have already arrived, not by the
				// request just sent.
				if (noMoreData) {
					Toast.makeText(HuoDongActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
				plistv_activity.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 重置刷新控件
						plistv_activity.onRefreshComplete();
					}
				}, 500);
			}
		});
	}

	private void init() {
		img_return_newact = (ImageButton) findViewById(R.id.img_return_newact);
		img_return_newact.setOnClickListener(this);
		plistv_activity = (PullToRefreshListView) findViewById(R.id.plistv_activity);

		newActList = new ArrayList<HashMap<String, Object>>();
		topage = 1;
	}

	/**
	 * 分页获取最新活动数据
	 */
	private void getNewActivityData(final int page) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("p", page + "");

		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "activity"));
		// Two form fields are sent: the method name, and the JSON map of key and page,
		// Base64-encoded with no line breaks.
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rParams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		rParams.addBodyParameter(params);
		String webPath = Net.getIP(this);
		Log.e(tag, "最新活动请求路径：" + webPath);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(tag, "获取最新活动数据，连接服务器失败了。");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(tag, "获取最新数据，成功连接服务器");
				try {
					// 拿到返回的信息
					JSONObject serverJObj = new JSONObject(responseInfo.result);
					Log.e(tag, "活动数据：" + serverJObj.toString());

					// Other return codes leave the list and noMoreData unchanged.
					if (serverJObj.getInt("returnCode") == 200) {
						Gson gson = new Gson();
						ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
						// Gson only tests whether data has elements; the rows are read from the
						// org.json array below.
						ArrayList<HashMap<String, Object>> data1 = gson.fromJson(String.valueOf(serverJObj.get("data")), data.getClass());

						if (data1 != null && data1.size() > 0) {
							JSONArray newActJsonArray = serverJObj.getJSONArray("data");
							Log.e(tag, "======活动量：" + newActJsonArray.length());
							Log.e(tag, "最新活动解析json数组：" + newActJsonArray.toString());

							for (int i = 0; i < newActJsonArray.length(); i++) {
								JSONObject newActJObj = newActJsonArray.getJSONObject(i);

								HashMap<String, Object> newActMap = new HashMap<String, Object>();
								newActMap.put("ac_gs_id", newActJObj.get("ac_gs_id"));
								newActMap.put("ac_title", newActJObj.get("ac_title"));
								newActMap.put("ac_pic", newActJObj.get("ac_pic"));
								newActMap.put("gs_price", newActJObj.get("gs_price"));
								Log.e(tag, "活动的每个id：" + newActJObj.get("ac_gs_id").toString());
								newActList.add(newActMap);
							}

							// After every non-empty page the adapter is rebuilt over the whole
							// list, and initData registers both listeners again.
							adapter = new HuoDongAdapter(HuoDongActivity.this, newActList);
							plistv_activity.setAdapter(adapter);
							initData();
						}else {
							// Only an empty first page shows the no-data toast; later empty pages
							// just set the flag.
							if (page == 1) {
								ToastUtils.showToast(HuoDongActivity.this, "暂时没有数据");
							}
							noMoreData = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_return_newact:
			finish();
			break;

		default:
			break;
		}
	}
}
