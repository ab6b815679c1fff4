/*
 * Shows a paged, pull-to-refresh list of reviews for the item whose "gs_id" arrives in the
 * launching intent. onCreate builds the views, binds a ReviewAdapter to the shared `list`, then
 * requests page 1. getReviewData posts a Base64-encoded JSON request and, on success, appends one
 * map per review to `list` and refreshes the adapter. Pull-down clears `list` and restarts from
 * page 1, pull-up advances `topage` and requests the next page, and `noMoreData` records that a
 * page came back empty.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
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
import com.alvivel.adapter.ReviewAdapter;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewServiceActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView plistv_review;

	private List<HashMap<String, Object>> list;
	private ReviewAdapter adapter;
	
	private int topage;
	
	private Intent serviceReviewIntent;
	private String tag = "hudong";
	private int page = 1;
	private int firstPage = 1;
	boolean noMoreData = false;
	private ArrayList<ArrayList<String>> morPicList;
	private ImageButton img_return_review;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_service);
		serviceReviewIntent = getIntent();
		// initView must run first because initData uses the list view and the `list` instance that
		// initView creates.
		initView();
		initData(null);
		getReviewData(firstPage);
	}

	/**
	 * The request body is a JSON object of key, gs_id and p (page as a string, e.g. page 2 sends
	 * "p":"2"), Base64-encoded and sent with method "appraiseInfo".
	 */
	private void getReviewData(int page) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		/**
		 * 以此判断是那个店，那个页面的评论数据
		 */
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(ReviewServiceActivity.this));
		map.put("gs_id", serviceReviewIntent.getStringExtra("gs_id"));
		map.put("p", page + "");
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "appraiseInfo"));
		// NO_WRAP keeps the Base64 text on one line so it travels as a single form value.
		paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		// 设置访问参数，以便查询数据库
		rparams.addBodyParameter(paramList);
		String webPath = Net.getIP(ReviewServiceActivity.this);
		// The reply arrives asynchronously, so `list` changes only inside these callbacks, after
		// this method has already returned.
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {

				Log.e(tag, "连接服务器失败");
				ToastUtils.showToast(ReviewServiceActivity.this, "连接失败");
				// Steps topage back so that the next pull-up increments to this same page again,
				// e.g. page 3 fails, topage becomes 2, and the next pull-up asks for 3.
				topage = page - 1;// 这一页没有取到，下次上拉再取
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					Log.e(tag, "评论数据：" + data);
					// Any other returnCode leaves the list unchanged and shows nothing.
					if (data.getInt("returnCode") == 200) {
						ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
						// The Gson parse serves only as an emptiness test; the entries themselves
						// are read again through JSONArray below. A "data" of [] takes the else
						// branch.
						ArrayList<HashMap<String, Object>> dataList1 = new Gson().fromJson(data.get("data").toString(), dataList.getClass());
						if (dataList1 != null && dataList1.size() > 0) {
							JSONArray jArray = data.getJSONArray("data");
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jobj = jArray.getJSONObject(i);
								HashMap<String, Object> reviewMap = new HashMap<String, Object>();
								reviewMap.put("u_pic", jobj.get("u_pic"));
								reviewMap.put("u_name", jobj.get("u_name"));
								reviewMap.put("ap_text", jobj.get("ap_text"));
								reviewMap.put("ap_time", jobj.get("ap_time"));
								reviewMap.put("ap_level", jobj.get("ap_level"));
								// The map is added before "ap_pic" is set; because the list holds
								// the same map object, the later put is still visible to the
								// adapter.
								list.add(reviewMap);
								/******** 获取图片列表 *******/
								ArrayList<ArrayList<String>> morPicData = new ArrayList<ArrayList<String>>();
								// A JSON null "ap_pic" prints as "null", which Gson parses to
								// null, so that review gets a null picture list.
								ArrayList<ArrayList<String>> morPicData1 = new Gson().fromJson(jobj.get("ap_pic").toString(), morPicData.getClass());
								if (morPicData1 != null) {
									// If "ap_pic" is not an array this throws, the catch below
									// ends the loop, and the remaining reviews and the adapter
									// refresh are skipped.
									JSONArray morPicJSONarr = jobj.getJSONArray("ap_pic");
									Log.e(tag, "每一项中图片的数量：" + morPicJSONarr.length());
									ArrayList<String> picList = new ArrayList<String>();
									for (int j = 0; j < morPicJSONarr.length(); j++) {
										String morPicPath = morPicJSONarr.get(j).toString();
										picList.add(morPicPath);
									}
									reviewMap.put("ap_pic", picList);
								} else {
									Log.e(tag, "每一项中图片的数量2：0");
									reviewMap.put("ap_pic", null);
								}
								Log.e(tag, "查看放入map中的图片：" + reviewMap.get("ap_pic"));
							}

							// A single refresh after the whole page has been appended.
							adapter.notifyDataSetChanged();
						} else {
							// 用户上拉到最后一页时，提示“没有更多的数据了”
							if (page == 1) {
								ToastUtils.showToast(ReviewServiceActivity.this, "暂时没有数据");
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

	protected void initData(	ArrayList<HashMap<String, Object>> dataList) {
		// The adapter shares the same `list` that getReviewData appends to, so
		// notifyDataSetChanged shows the appended rows.
		adapter = new ReviewAdapter(ReviewServiceActivity.this, list);
		plistv_review.setAdapter(adapter);
		plistv_review.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			/** 下拉刷新 **/
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing and notifying right away removes the old rows before page 1 comes back.
				list.clear();
				adapter.notifyDataSetChanged();
				topage = 1;
				noMoreData = false;
				getReviewData(topage);
				// The refresh indicator stops after 500 ms whether or not the reply has arrived.
				plistv_review.postDelayed(new Runnable() {

					@Override
					public void run() {
						plistv_review.onRefreshComplete();
					}
				}, 500);
			}

			/** 上拉加载更多 **/
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The request is sent even when noMoreData is set. Because getReviewData returns
				// before its reply, the flag checked below reflects only the replies received
				// earlier.
				topage++;
				getReviewData(topage);
				adapter.notifyDataSetChanged();
				if (noMoreData) {
					Toast.makeText(ReviewServiceActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
				plistv_review.postDelayed(new Runnable() {
					@Override
					public void run() {
						plistv_review.onRefreshComplete();
					}
				}, 500);

			}
		});

	}

	private void initView() {
		img_return_review=(ImageButton) findViewById(R.id.img_return_review);
		img_return_review.setOnClickListener(this);
		plistv_review = (PullToRefreshListView) findViewById(R.id.plistv_review);
		list = new ArrayList<HashMap<String, Object>>();
		morPicList = new ArrayList<ArrayList<String>>();
		// Starts at 1 to match the first page that onCreate requests.
		topage = 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return_review:
			finish();
			break;

		default:
			break;
		}
		
	}
}
