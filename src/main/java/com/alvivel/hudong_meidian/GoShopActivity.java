/*
 * Shows a shop's position on a Baidu map and hands transit routing to the Baidu Map app. onCreate
 * initializes the map SDK before setContentView, reads the coordinates, name and address from the
 * starting Intent, then calls init. init zooms to level 15, places a marker titled with st_name,
 * creates a hidden pop view over that point and animates the map to it. Marker clicks toggle the
 * pop through the showMarker flag, and the "go" button builds a route from
 * MyApplication.bdLocation to the shop. resume, pause and destroy are forwarded to the MapView.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.alvivel.utils.MyApplication;

public class GoShopActivity extends Activity implements View.OnClickListener{
	
	String tag = "hudong";
	ImageButton img_return_shopinmap;
	LinearLayout ll_return_shopinmap;
	Button btn_toshop;
	MapView mMapView;
	BaiduMap mBaiduMap;
	LatLng point;
	/**
	 * Filled from Intent extras. A missing extra gives 0, which places the shop at latitude 0,
	 * longitude 0.
	 */
	double longitude,latitude;
	String st_name,st_address;
	private MyApplication myApplication;
	RoutePlanSearch mSearch;
	
	View pop;
	TextView tv_pop;
	/**
	 * True while the pop is showing. Each marker click flips it, so clicks alternate between
	 * showing and hiding.
	 */
	boolean showMarker=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要在setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		
		setContentView(R.layout.goshop_map);
		myApplication = (MyApplication)getApplication();
		
		Intent routeIntent = getIntent();
		// 0 is the fallback when the caller supplied no longitude.
		longitude = routeIntent.getDoubleExtra("longitude", 0);
		latitude = routeIntent.getDoubleExtra("latitude", 0);
		st_name = routeIntent.getStringExtra("st_name");
		st_address = routeIntent.getStringExtra("st_address");
		
		init();
		
	}

	private void init() {
		img_return_shopinmap = (ImageButton) findViewById(R.id.img_return_shopinmap);
		btn_toshop = (Button) findViewById(R.id.btn_toshop);
		ll_return_shopinmap = (LinearLayout) findViewById(R.id.ll_return_shopinmap);
		
		ll_return_shopinmap.setOnClickListener(this);
		img_return_shopinmap.setOnClickListener(this);
		btn_toshop.setOnClickListener(this);
		
		// 初始化地图
		mMapView = (MapView) findViewById(R.id.bmapview);
		// mMapView and mBaiduMap must be set here before markerOnMap and initPop run, because both
		// use them.
		mBaiduMap = mMapView.getMap();
		
		// 设置缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		// 改变地图状态
		mBaiduMap.setMapStatus(msu);
		// Map mode is set before the marker is added.
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 定义商家所在的点
		point = new LatLng(latitude, longitude);
		// point is built latitude first, matching LatLng's argument order.
		Log.e(tag,"经度："+longitude +"纬度："+ latitude);
		
		// 给点添加标注
		markerOnMap(point);
		
		// 定义地图状态：  新的经纬度
		MapStatusUpdate msu2 = MapStatusUpdateFactory.newLatLng(point);
		// 改变地图状态  ：  改到新的经纬度位置
		mBaiduMap.animateMapStatus(msu2);
		
	}
	
	// 给点添加标注,点
		private void markerOnMap(LatLng point) {
			// 加载的 图片
			BitmapDescriptor bitmap = BitmapDescriptorFactory
	                .fromResource(R.drawable.icon_gcoding);
			// 创建标注
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).title(st_name);
			// 将标注添加到地图上
			mBaiduMap.addOverlay(option);
			
			// Runs after point is set, because initPop places pop at point. It also runs before
			// any marker click, which relies on pop and tv_pop.
			initPop();
			
			// 设置标注点击事件
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					
					// When hidden, the click moves pop to the clicked marker with yOffset -60,
					// shows it and sets the text to the marker title, that is st_name; when shown,
					// the click only hides pop.
					if (showMarker==false) {
						MapViewLayoutParams pop_option = new MapViewLayoutParams.Builder()
						.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
						.position(marker.getPosition())
						.width(MapViewLayoutParams.WRAP_CONTENT)
						.height(MapViewLayoutParams.WRAP_CONTENT)
						.yOffset(-60).build();
						mMapView.updateViewLayout(pop, pop_option);
						pop.setVisibility(View.VISIBLE);
						tv_pop.setText(marker.getTitle());
						showMarker = true;
					}else {
						pop.setVisibility(View.INVISIBLE);
						showMarker=false;
					}
					// Returning true marks the click as handled.
					return true;
				}
			});
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The map view's own onDestroy runs after the activity's.
			mMapView.onDestroy();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			mMapView.onResume();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			mMapView.onPause();
		}
		
		private void initPop(){
			
			// 填充指定布局作为view
			 pop = View.inflate(getApplicationContext(), R.layout.pop_marker, null);
			
			// 构造图层参数对象
			MapViewLayoutParams pop_option = new MapViewLayoutParams.Builder()
			                   .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
			                   .position(point)
			                   .width(MapViewLayoutParams.WRAP_CONTENT)
			                   .height(MapViewLayoutParams.WRAP_CONTENT).build();
			// pop is added to the map view only once; later clicks only change its layout with
			// updateViewLayout.
			mMapView.addView(pop, pop_option);
			
			// Starts hidden, matching showMarker's initial false.
			pop.setVisibility(View.INVISIBLE);
			
			tv_pop = (TextView) pop.findViewById(R.id.tv_pop);
		}

		@Override
		public void onClick(View v) {
			
			// The back image and its container both close the screen.
			switch (v.getId()) {
			case R.id.img_return_shopinmap:
			case R.id.ll_return_shopinmap:
				finish();
				break;

			case R.id.btn_toshop:
				
				Log.e(tag,"点击去这里按钮");
				
				// 起始点
				LatLng pt_start =new LatLng(MyApplication.bdLocation.getLatitude(), MyApplication.bdLocation.getLongitude());
				// The route starts from the location stored in MyApplication.bdLocation, whose
				// coordinates are read on the line above.
				BDLocation myLocation = MyApplication.bdLocation;
				// The start label joins district, street and street number, for example district +
				// street + "8".
				String startname = myLocation.getDistrict()+myLocation.getStreet()+myLocation.getStreetNumber();
				// 终点
				LatLng pt_end = new LatLng(latitude, longitude);
				
				// The end point uses the intent coordinates and is labelled with st_address. The
				// bus strategy is bus_recommend_way.
				RouteParaOption para = new RouteParaOption()
				    .startPoint(pt_start)
				    .startName(startname)
				    .endPoint(pt_end)
				    .endName(st_address)
				    .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
				
				// Opens the transit route for para in the Baidu Map app, with this activity as
				// context.
				BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
			
				break;
				
			default:
				break;
			}
		}


}
