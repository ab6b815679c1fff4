/*
 * Shows a pull-to-refresh list of information items loaded from the server, and opens a detail
 * screen for a tapped item. onCreateView inflates the layout, wires the image view through init,
 * then calls getInformation. That method posts a Base64-encoded JSON request. On a 200 answer with
 * data it builds one map per item into list, sets a new AdapterZiXun and calls initData. initData
 * attaches the item-click and refresh listeners, so they exist only after a successful load or a
 * tap on im_zixun. Pull-down fetches again; pull-up only reports that there is no more data.
 */
package com.alvivel.hudong_meidian;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.adapter.AdapterZiXun;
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

public class ZixunFragment extends Fragment{
		View ZixunLayout;
		/**
		 * id, pic and title are overwritten for each parsed item, so after a load they hold the
		 * last item's values.
		 */
		String id;
		String pic;
		String title;
		boolean noMoreData = false;
		/**
		 * Rows of the current load, one map per item with keys img, title, id, time, number,
		 * content and url. It is null until the first pull-down or successful answer, and the
		 * click listener indexes it by position.
		 */
		private List<Map<String, Object>> list;
		private ImageView im_zixun;
		private ProgressBar pgb__daipingjia;
		private PullToRefreshListView li_zixun;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			ZixunLayout = inflater.inflate(R.layout.zixunfrag, container, false);
			init();
			getInformation();
			return ZixunLayout;
		}

		private void init() {
			li_zixun = (PullToRefreshListView) ZixunLayout.findViewById(R.id.li_zixun);
			im_zixun = (ImageView) ZixunLayout.findViewById(R.id.im_zixun);
			im_zixun.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the image attaches the list listeners without fetching again. The
					// image is made visible only when a 200 answer carries empty data.
					initData();
				}
			});
			
		}

		private void initData(){
			//条目点击
			li_zixun.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					Intent intent = new Intent(getActivity(), ZiXunXiangQingActivity.class);
					// PullToRefreshListView counts its header row in position, so position-1
					// indexes list; for example, the first item arrives as position 1 and reads
					// list.get(0). The extra named id carries the item's url value, not its in_id.
					String id = list.get(position-1).get("url").toString();
					String title = list.get(position-1).get("title").toString();
					String img = list.get(position-1).get("img").toString();
					String content = list.get(position-1).get("content").toString();
					intent = intent.putExtra("id", id).putExtra("title", title).putExtra("img", img).putExtra("content", content);
					startActivity(intent);
					
				}
			});
			//下拉刷新上拉加载
			li_zixun.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					// A new list drops the old rows; the shown adapter keeps its own list until the
					// answer sets a new adapter.
					list = new ArrayList<>();
					getInformation();
					// The refresh indicator is closed after 500 ms whether or not the request has
					// answered.
					li_zixun.postDelayed(new Runnable() {

						@Override
						public void run() {
							li_zixun.onRefreshComplete();
						}
					}, 500);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					// Shows a toast saying there is no more data; no request is made.
					Toast.makeText(getActivity(),"没有更多数据了", Toast.LENGTH_SHORT).show();
					li_zixun.postDelayed(new Runnable() {

						@Override
						public void run() {
							li_zixun.onRefreshComplete();
						}
					}, 500);
				}
			});
		}
		
		private void getInformation() {
			 HttpUtils httpUtils = new HttpUtils();
			 com.lidroid.xutils.http.RequestParams rparams = new com.lidroid.xutils.http.RequestParams();
			 HashMap<String, Object> map = new HashMap<String, Object>();
			 // The body is a form with method set to information and params holding the Base64 of
			 // this JSON object, encoded with NO_WRAP so no line breaks are added.
			 map.put("key", "YOUR_API_KEY");
			 JSONObject jsonObj = new JSONObject(map);
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("method", "information"));
			 params.add(new BasicNameValuePair("params",Base64.encodeToString(
						jsonObj.toString().getBytes(), Base64.NO_WRAP)));// 编码
			 try {
				rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 

					rparams.addBodyParameter(params);
					// The URL comes from Net.getIP. The callback runs when the answer arrives, and
					// until then the list view keeps its previous adapter.
					httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(getActivity()),
									rparams, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// A failed connection is only logged; the list and im_zixun
									// stay as they were.
									Log.e("zixun", "连接失败");
								}

								@Override
								public void onSuccess(ResponseInfo<String> response) {
									try {
										JSONObject serverJObj = new JSONObject(response.result);
										// A fresh list is made on every response.
										list = new ArrayList<>();
										// Any returnCode other than 200 leaves the screen
										// unchanged.
										if (serverJObj.getInt("returnCode") == 200) {
											// For data sent as JSON null, getString returns the
											// text null, which passes this test. getJSONArray then
											// throws, and the catch only prints the trace.
											if (serverJObj.getString("data") != null && !serverJObj.get("data").equals("")) {
												JSONArray array = serverJObj.getJSONArray("data");
												for (int i = 0; i < array.length(); i++) {
													JSONObject obj = array
															.getJSONObject(i);
													Map<String, Object> map = new HashMap<>();
													id = obj.getString("in_id");
													pic = obj.getString("in_pic");
													title = obj.getString("in_key");
													obj.getString("in_url");
													map.put("img", pic);
													map.put("title", title);
													map.put("id", id);
													map.put("time", obj.getString("in_time"));
													map.put("number", obj.getString("in_count"));
													map.put("content", obj.getString("in_title"));
													map.put("url", obj.getString("in_url"));
													list.add(map);
												}
												// Each load gets a new adapter, which replaces the
												// old rows. initData then sets the listeners again,
												// replacing the earlier ones.
												AdapterZiXun adapter = new AdapterZiXun(getActivity(), list); 
												li_zixun.setAdapter(adapter);
												initData();
											}else{
												im_zixun.setVisibility(View.VISIBLE);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}

							});
		}

}
