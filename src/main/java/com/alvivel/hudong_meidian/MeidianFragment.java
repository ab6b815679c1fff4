/*
 * Shows nearby stores in a pull-to-refresh list, with a header of district and type filter labels,
 * and loads them from the server. Tapping a filter label recolors its row, stores the choice in
 * address or type and calls getAllStores. getAllStores posts the filters and the current location,
 * and on a 200 answer it refills meidianStoreList, the same list the adapter draws. initData then
 * attaches the adapter and the item and pull listeners. Refreshes restart location and query
 * again, through reGetLocation, one second later with the newest position.
 */
package com.alvivel.hudong_meidian;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.adapter.SyStoreInfoAdapter;
import com.alvivel.utils.MyApplication;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles swipe refresh through onRefresh; the list's own pull gestures use listeners set in
 * initData.
 */
public class MeidianFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	View MeidianLayout;
	PullToRefreshListView listv_meidian_store;
	ProgressBar pgb_mloading;
	AnimationDrawable animdraw;
	String tag = "hudong";
	TextView tv_meidian;
	private ArrayList<String> allDistrict, allType;
	private SwipeRefreshLayout swipe_container;
	
	LinearLayout ll_all_district, ll_all_type;
	int tv_tag1;
	/**
	 * Rows of store fields keyed by names such as st_id; the adapter is built over this same list
	 * object, so it is cleared and refilled in place, never replaced.
	 */
	private List<HashMap<String, Object>> meidianStoreList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Current filters, null until a label is tapped; getAllStores leaves each out while it is null
	 * or holds its all label.
	 */
	private String address, type;
	private boolean isLoadData = false;
	private double mLatitude;
	private double mLongtitude;
	private LocationClient mdLocationClient;
	private BDLocationListener bdListener;
	
	private SyStoreInfoAdapter adapter;
	private MyApplication myApplication;
	
	/**
	 * place is the location sent with each request, read from the application's bdLocation; it may
	 * be null, and then no coordinates are sent.
	 */
	private BDLocation place,myPlace;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated before init, which looks up the progress bar inside this layout.
		MeidianLayout = inflater.inflate(R.layout.meidianfrag, container, false);
		
		myApplication=(MyApplication) getActivity().getApplication();
		place=myApplication.bdLocation;
		
		init();
		listv_meidian_store = (PullToRefreshListView) MeidianLayout
				.findViewById(R.id.listv_meidian_store);
		
		View headerView = View.inflate(MyApplication.getInstance(),
				R.layout.headertochoose, null);
		ll_all_district = (LinearLayout) headerView
				.findViewById(R.id.ll_all_district);
		ll_all_type = (LinearLayout) headerView.findViewById(R.id.ll_all_type);
		// Both filter rows are filled before the header is added to the list.
		createChildView();
		createTypeChildView();
		ListView lv = listv_meidian_store.getRefreshableView();
		// This header is one of the two rows that initData's click handler skips with position -
		// 2.
		lv.addHeaderView(headerView);
		// Without a connection no request is made, so the spinner shown by init stays visible.
		if(MyApplication.isNetworkConnected(getActivity())){
			getAllStores();
		}else{
			ToastUtils.showToast(getActivity(), "网络不给力，请检查网络");
		}
		
		return MeidianLayout;
	}

	private void init() {
		pgb_mloading = (ProgressBar) MeidianLayout
				.findViewById(R.id.pgb_mloading);
		pgb_mloading.setVisibility(View.VISIBLE);
		// The adapter wraps meidianStoreList itself and is attached to the list only in initData,
		// after a successful response.
		adapter=new SyStoreInfoAdapter(getActivity(), meidianStoreList);
	}

	private void createTypeChildView() {
		initType();
		TextView textView = null;
		LinearLayout.LayoutParams lp = null;
		for (int i = 0; i < allType.size(); i++) {
			textView = new TextView(getActivity());
			textView.setText(allType.get(i));
			// The first label, the all entry, starts in the selected color.
			if (i == 0) {
				textView.setTextColor(getResources().getColor(
						R.color.wode_jiaoyi));
			} else {
				textView.setTextColor(getResources().getColor(
						R.color.sy_beauty_type));
			}
			textView.setTextSize(15);
			textView.setTag(i);
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 15;
			textView.setLayoutParams(lp);
			ll_all_type.addView(textView);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every label is reset first, so only the tapped one shows as selected.
					setViewByForeach(ll_all_type);
					TextView tv = (TextView) v;
					tv.setTextColor(getResources()
							.getColor(R.color.wode_jiaoyi));
					// Labels map to codes: 美容 to 1, 美发 to 2, 综合 to 3; the remaining label 全部类型 is
					// kept as text, which getAllStores treats as no type filter. Tapping 美发
					// therefore sends type 2.
					String types = tv.getText().toString();
					if (types.equals("美容")) {
						type = "1";
					} else if (types.equals("美发")) {
						type = "2";
					} else if (types.equals("综合")) {
						type = "3";
					}else{
						type=types;
					}
					getAllStores();
				}
			});
		}
	}

	private void createChildView() {
		initDistrict();
		TextView textView = null;
		LinearLayout.LayoutParams lp = null;
		for (int i = 0; i < allDistrict.size(); i++) {
			textView = new TextView(getActivity());
			textView.setText(allDistrict.get(i));
			if (i == 0) {
				textView.setTextColor(getResources().getColor(
						R.color.wode_jiaoyi));
			} else {
				textView.setTextColor(getResources().getColor(
						R.color.sy_beauty_type));
			}
			textView.setTextSize(15);
			textView.setTag(i);
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 15;
			textView.setLayoutParams(lp);
			ll_all_district.addView(textView);
			textView.setOnClickListener(new View.OnClickListener() {
				// 监听全部区域的点击
				@Override
				public void onClick(View v) {
					setViewByForeach(ll_all_district);
					// 将该地点对应的文字颜色改变
					TextView tv = (TextView) v;
					tv.setTextColor(getResources()
							.getColor(R.color.wode_jiaoyi));
					// The label text itself is the district sent; 全部 means no address filter.
					address = tv.getText().toString();
					// Parses the index stored by setTag(i).
					tv_tag1 = Integer.parseInt(v.getTag().toString());
					getAllStores();
				}
			});
		}
	}

	/**
	 * Sets every child to the unselected color; every child must be a TextView or the cast fails.
	 */
	private void setViewByForeach(LinearLayout llayout) {
		int childCount = llayout.getChildCount();
		TextView textView = null;
		for (int j = 0; j < childCount; j++) {
			textView = (TextView) llayout.getChildAt(j);
			textView.setTextColor(getResources().getColor(
					R.color.sy_beauty_type));
		}
	}

	
	// 本地数据展示视图
		private void initData() {
			// Runs after each successful load, so the adapter and listeners are set again each
			// time; hiding the spinner here ends the loading state.
			listv_meidian_store.setAdapter(adapter);
			pgb_mloading.setVisibility(View.GONE);
			listv_meidian_store
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent storeListIntent = new Intent(getActivity(),
									StoreDetailActivity.class);
							// Positions count two rows before the first store, one of them the
							// filter header, so position 2 maps to row 0.
							storeListIntent.putExtra("id", meidianStoreList
									.get(position - 2).get("st_id").toString());
							startActivity(storeListIntent);
						}
					});
			listv_meidian_store
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Emptying the rows and notifying first blanks the list at once while
							// a new location and answer are awaited.
							meidianStoreList.clear();
							adapter.notifyDataSetChanged();
							if(MyApplication.isNetworkConnected(getActivity())){
								if(!MyApplication.mLocationClient.isStarted()){
									MyApplication.mLocationClient.start();
								}
								MyApplication.initLocation();
								place=myApplication.bdLocation;
								// The query waits for reGetLocation's timer, since bdLocation may
								// not be updated yet.
								reGetLocation();
							}else{
								ToastUtils.showToast(getActivity(), "网络不给力，请检查网络");
							}
							// The pull indicator closes after 500 ms whether or not the request
							// has answered.
							listv_meidian_store.postDelayed(new Runnable() {
								@Override
								public void run() {
									listv_meidian_store.onRefreshComplete();
								}
							}, 500);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pulling up loads nothing more; it only closes the indicator.
							listv_meidian_store.postDelayed(new Runnable() {
								@Override
								public void run() {
									listv_meidian_store.onRefreshComplete();
								}
							}, 500);
						}
					});
		}
	

	/**
	 * 根据选择条件
	 * 获得附近商家信息
	 */
	public void getAllStores() {
		Log.e(tag,"————————美店：进入获取附近商家信息的方法");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		// Example: with district 徐汇, type 美发 and a known place, the map holds key, address 徐汇,
		// type 2, longitude and latitude.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(getActivity()));
		if (address != null && !address.equals("全部")) {
			map.put("address", address);
		}
		if (type != null && !type.equals("全部类型")) {
			map.put("type", type);
		}
		if(place!=null){
			map.put("longitude", place.getLongitude());
			map.put("latitude", place.getLatitude());
		}
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "storeInfo"));
		// The JSON is Base64-encoded with NO_WRAP, so the params value has no line breaks, and is
		// sent beside method storeInfo.
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			// UTF-8 is a standard charset, so the catch only prints a trace.
			rParams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String webPath = Net.getIP(getActivity());
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(tag, "美店，连接服务器失败。");
						// A failure hides the spinner but keeps the current rows.
						pgb_mloading.setVisibility(View.GONE);
						ToastUtils.showToast(getActivity(), "连接失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject serverJObj = new JSONObject(responseInfo.result);
							// Any returnCode other than 200 is ignored without a message, so the
							// list keeps the rows it had.
							if (serverJObj.getInt("returnCode") == 200) {
								// Cleared here, on the main thread, so the rows change only when an
								// answer replaces them and a later answer never adds to an earlier one.
								meidianStoreList.clear();
								ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
								// Gson serves only to tell a JSON null data value, which parses to
								// null, from an array; the rows themselves are read from the
								// JSONArray below.
								data = new Gson().fromJson(serverJObj.get("data").toString(), data.getClass());
								if (data!=null) {
									JSONArray storeJsonArray=serverJObj.getJSONArray("data");
									Log.e(tag, "美店附近图片数量"+storeJsonArray.length());
									for(int i=0;i<storeJsonArray.length();i++){
										// Each field is copied with get, which throws
										// JSONException if a key is absent; that ends the loop and
										// is only printed, keeping the rows read so far.
										JSONObject storeJsonObj=storeJsonArray.getJSONObject(i);
										HashMap<String, Object> storeInfo=new HashMap<String, Object>();
										storeInfo.put("st_name", storeJsonObj.get("st_name"));
										storeInfo.put("st_level", storeJsonObj.get("st_level"));
										storeInfo.put("st_distance", storeJsonObj.get("st_distance"));
										storeInfo.put("st_id", storeJsonObj.get("st_id"));
										storeInfo.put("st_latitude", storeJsonObj.get("st_latitude"));
										storeInfo.put("st_longitude", storeJsonObj.get("st_longitude"));
										storeInfo.put("st_pic", storeJsonObj.get("st_pic"));
										storeInfo.put("st_tid", storeJsonObj.get("st_tid"));
										storeInfo.put("st_num", storeJsonObj.get("st_num"));
										storeInfo.put("st_count", storeJsonObj.get("st_count"));
										meidianStoreList.add(storeInfo);
									}
									
									listv_meidian_store.setVisibility(View.VISIBLE);
									initData();
								} else {
									// A null data value hides the list and shows a toast instead.
									listv_meidian_store.setVisibility(View.GONE);
									Toast.makeText(getActivity(), "该区域暂时还没有入驻商家",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The first entry 全部 stands for all districts and is left out of requests; list order sets
	 * each label's tag.
	 */
	private void initDistrict() {
		allDistrict = new ArrayList<String>();
		allDistrict.add("全部");allDistrict.add("闵行");
		allDistrict.add("徐汇");allDistrict.add("宝山");
		allDistrict.add("静安");allDistrict.add("浦东");
		allDistrict.add("黄浦");allDistrict.add("长宁");
		allDistrict.add("虹口");allDistrict.add("杨浦");
		allDistrict.add("普陀");allDistrict.add("闸北");
		allDistrict.add("嘉定");allDistrict.add("青浦");
		allDistrict.add("奉贤");allDistrict.add("南汇");
		allDistrict.add("松江");allDistrict.add("金山");
		allDistrict.add("崇明");allDistrict.add("卢湾");
	}

	private void initType() {
		allType = new ArrayList<String>();
		// Order fixes each label's tag and makes 全部类型 the one that starts selected.
		allType.add("全部类型");allType.add("综合");
		allType.add("美发");allType.add("美容");
	}
	//刷新，重新获得附近图片以及商家信息。
	@Override
	public void onRefresh() {
		// Same steps as a pull-down, except init also shows the spinner and makes a fresh adapter
		// over the same rows, attached by initData on the next successful answer.
		meidianStoreList.clear();
		adapter.notifyDataSetChanged();
		init();
		if(MyApplication.isNetworkConnected(getActivity())){
			if(!MyApplication.mLocationClient.isStarted()){
				MyApplication.mLocationClient.start();
			}
			MyApplication.initLocation();
			place=myApplication.bdLocation;
			reGetLocation();
		}else{
			ToastUtils.showToast(getActivity(), "网络不给力，请检查网络");
		}
		if (swipe_container.isRefreshing()) {
			swipe_container.setRefreshing(false);
		}
	}
	/** 重新定位，获取新的位置信息。再根据新的位置查询相关附近商家。*/
	private void reGetLocation() {
		// The Timer runs its task once, 1000 ms later, on its own background thread, giving the
		// location client time to update bdLocation.
		final Timer timer=new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				place=myApplication.bdLocation;
				// If no position is known yet, nothing is requested.
				if(place!=null){
					Log.e(tag, "==美店刷新时重新定位"+place.getDistrict());
					getAllStores();
				}
				// Cancelling ends the Timer's thread after its single run.
				timer.cancel();
			}
		}, 1000);
	}
	@Override
	public void onResume() {
	        super.onResume();
	        // Redraws the rows from the shared list when the fragment returns to the foreground.
	        adapter.notifyDataSetChanged();
	}
}
