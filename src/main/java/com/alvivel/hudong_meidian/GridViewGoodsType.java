/*
 * Shows a paged grid of goods for one category picked on the previous screen. onCreate reads the
 * key, title and coordinates, then asks for page 1. getGoodsTypeInfo posts an encoded request, and
 * its callback appends each returned item to the shared list and rebuilds the adapter. Pull-down
 * clears the list and starts again at page 1, and pull-up asks for the next page. A page that
 * comes back empty sets noMore, which drives the end-of-data toast, and tapping an item opens
 * ServiceDetailActivity with its id and the coordinates.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.adapter.GridViewAdapter;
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

public class GridViewGoodsType extends Activity implements View.OnClickListener {

	private ImageButton img_gv_return;
	private TextView tv_gv_goodstype;
	private PullToRefreshGridView pull_refresh_grid;
	
	String typeName;
	
	/**
	 * Rows behind the grid, each holding the six gs_ fields of one server item; pages are appended
	 * in arrival order, and item clicks read this list by grid position.
	 */
	private List<HashMap<String, Object>> list;
    private GridViewAdapter gridViewAdapter;
	private Intent goodsTypeIntent;
	double longitude;
	double latitude;
	private String tag = "hudong";
	private String key="";
	private int firstpage=1;
	/**
	 * Page last requested by a pull gesture. onCreate sends firstpage instead, so the first
	 * pull-up asks for page 2.
	 */
	private int toPage=1;
	
	/**
	 * Set once a page comes back empty. Only the pull-up handler reads it; a pull-down starts again
	 * at page 1 and clears it.
	 */
	boolean noMore = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridveiw_meidian);
		//获取key
				key=Net.getKeyParam(GridViewGoodsType.this);

		// Must run before the title is set and before the first request, because it binds the
		// views and creates the list that the response callback appends to.
		initViews();
		
		//接受上一页传过来的值
		goodsTypeIntent = getIntent();
		typeName = goodsTypeIntent.getStringExtra("typeName");
		tv_gv_goodstype.setText(typeName);
		
		// Missing coordinates default to 0; this screen only forwards them to the detail screen.
		longitude = goodsTypeIntent.getDoubleExtra("longitude", 0);
		latitude = goodsTypeIntent.getDoubleExtra("latitude", 0);
		
		getGoodsTypeInfo(firstpage);
	}
	
	
	/**
	 * 按类型分页获取服务器上的商品数据
	 */
	private void getGoodsTypeInfo(final int page) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		// The category arrives as an int extra and is sent as a string, "0" when absent.
		map.put("type", goodsTypeIntent.getIntExtra("type", 0) + "");
		map.put("address", goodsTypeIntent.getStringExtra("address"));
		map.put("p", page+"");
		
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "goodsTypeInfo"));
		// The server gets two form fields: the method name, and the whole JSON map (key, type,
		// address, page) Base64-encoded with no line breaks.
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rParams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		rParams.addBodyParameter(params);
		String webPath = Net.getIP(this);
		
		// The response arrives asynchronously, so this method returns before the list changes.
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(tag, "连接服务器失败啦");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// 拿到返回的信息
					JSONObject serverJObj = new JSONObject(responseInfo.result);

					// Any other return code leaves the list, adapter and noMore as they were.
					if (serverJObj.getInt("returnCode") == 200) {
						// 解析json数组，将其添加到商品集合中
						Gson gson = new Gson();
						ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

						// The Gson parse serves only to test whether data has elements; the rows
						// themselves are read below through org.json.
						ArrayList<HashMap<String, Object>> data1 = gson.fromJson(serverJObj.get("data").toString(), data.getClass());

						if (data1 != null && data1.size() > 0) {
							JSONArray goodsTypeJsonArray = serverJObj.getJSONArray("data");
							for (int i = 0; i < goodsTypeJsonArray.length(); i++) {
								JSONObject goodsTypeJsonObj = goodsTypeJsonArray.getJSONObject(i);

								HashMap<String, Object> goodsTypeInfo = new HashMap<String, Object>();
								goodsTypeInfo.put("gs_id", goodsTypeJsonObj.get("gs_id"));
								goodsTypeInfo.put("gs_pic", goodsTypeJsonObj.get("gs_pic"));
								goodsTypeInfo.put("gs_name", goodsTypeJsonObj.get("gs_name"));
								goodsTypeInfo.put("gs_pri", goodsTypeJsonObj.get("gs_pri"));
								goodsTypeInfo.put("gs_price", goodsTypeJsonObj.get("gs_price"));
								goodsTypeInfo.put("gs_num", goodsTypeJsonObj.get("gs_num"));

								list.add(goodsTypeInfo);
							}
							gridViewAdapter = new GridViewAdapter(GridViewGoodsType.this, list);
							pull_refresh_grid.setAdapter(gridViewAdapter);
							
							// Scrolls to the first new item: with 20 rows shown and 10 arriving,
							// the list holds 30 and the selection goes to index 20.
							pull_refresh_grid.getRefreshableView().setSelection(list.size() - goodsTypeJsonArray.length());
						}else {
							// An empty page 1 means the category has no goods; on later pages the
							// toast is skipped and only noMore marks the end.
							if (page==1) {
								//表示获取数据真的为空了
								ToastUtils.showToast(GridViewGoodsType.this, "暂时没有数据");
							}
							noMore = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
		});
	}
	
	private void initViews() {
		img_gv_return = (ImageButton) findViewById(R.id.img_gv_return);
		tv_gv_goodstype = (TextView) findViewById(R.id.tv_gv_goodstype);
		pull_refresh_grid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		pull_refresh_grid.setFocusable(false);
		list = new ArrayList<HashMap<String, Object>>();

		img_gv_return.setOnClickListener(GridViewGoodsType.this);
		pull_refresh_grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Empties the grid before page 1 is fetched again; the adapter stays null until
				// some page has loaded, hence the check.
				list.clear();
				if (gridViewAdapter != null) {
					gridViewAdapter.notifyDataSetChanged();
				}
				noMore = false;
				toPage = 1;
				getGoodsTypeInfo(toPage);
				//点完刷新后，调用下面方法重置刷新控件
				pull_refresh_grid.onRefreshComplete();
			}
			
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page number advances even once noMore is set, so every further pull-up
				// requests the next page.
				toPage++;
				getGoodsTypeInfo(toPage);
				if (gridViewAdapter != null) {
					gridViewAdapter.notifyDataSetChanged();
				}
				//点完刷新后，调用下面方法重置刷新控件
				pull_refresh_grid.onRefreshComplete();
				
				//已经加载所有的数据
				if (noMore) {
					Toast.makeText(GridViewGoodsType.this, "真的没有更多数据啦！", Toast.LENGTH_LONG)
					.show();
					// After the toast, the refresh widget is reset once more after 500 ms.
					pull_refresh_grid.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							//重置刷新控件
							pull_refresh_grid.onRefreshComplete();
						}
					}, 500);
				}
			}
		});
		pull_refresh_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent serviceIntent = new Intent(GridViewGoodsType.this, ServiceDetailActivity.class);
				// gs_id holds whatever JSON value came back and becomes an int through its string
				// form, so 15 becomes "15" and then 15.
				serviceIntent.putExtra("id", Integer.parseInt(list.get(position).get("gs_id").toString()));
				serviceIntent.putExtra("longitude", longitude);
				serviceIntent.putExtra("latitude", latitude);
				startActivity(serviceIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_gv_return:
			finish();
			break;

		default:
			break;
		}
	}

}
