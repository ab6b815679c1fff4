/*
 * Builds the home screen: the view is inflated and wired, then, when the network is up,
 * upgrade-check, banner and coupon requests go out at once, and a one-second poll waits for a
 * location fix on MyApplication.bdLocation. Once a fix exists, the poll fetches the nearby-store
 * list and the regional ad and posts a message so the location labels are set through the handler.
 * Every request is a POST of two form fields: "method" names the server action and "params" is
 * Base64 of a JSON object that carries "key" plus the action's own fields. The field place is
 * shared by the request builders, the click handler and the lifecycle methods. Pulling down clears
 * the lists and repeats the same sequence.
 */
package com.alvivel.hudong_meidian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.adapter.RollPagerViewAdapter;
import com.alvivel.adapter.SyStoreInfoAdapter;
import com.alvivel.bean.CarouselImages;
import com.alvivel.mylistview.UsualListViewForScroll;
import com.alvivel.myview.CustomDialog;
import com.alvivel.myview.RollPagerView;
import com.alvivel.utils.LoginUtils;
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
 * Suppresses the lint warning raised by the anonymous Handler subclass assigned to the handler
 * field below.
 */
@SuppressLint("HandlerLeak")
public class ShouyeFragment extends Fragment implements OnClickListener,OnRefreshListener2{
	
	/**
	 * Log tag shared by every Log.e call in this fragment.
	 */
	private String tag= "hudong";
	private Activity mActivity;	
	private View shouyeLayout;
	//首页顶部容器对象
	RelativeLayout in_par;
	//首页的线性布局
	private LinearLayout ll_shouye;
	private RollPagerView mRollPagerView;
	//顶部轮播图的适配器
	RollPagerViewAdapter rollAdapter;
	//附近商家列表适配器
	SyStoreInfoAdapter adapter;
	//顶部优惠券图片
	private ImageView img_sycp;
	//顶部同城版块
	private TextView tv_hot;
	private RelativeLayout rl_sy_zaoxing;
	private RelativeLayout rl_sy_tangran;
	private RelativeLayout rl_sy_hufu;
	private RelativeLayout rl_sy_huodong;
	//底部广告区域
	private ImageButton imgbtn_ad;
	
	//当前定位地址
	private TextView tv_sy_locate;
	private TextView tv_now_locate;
	
	// 更新版本要用到的一些信息
	public static final String appName = "互动美店";
	//定位使用的控件
	private LocationClient mLocationClient;
	private BDLocationListener bdListener;
	/**
	 * Current location fix, copied from MyApplication.bdLocation in onStart, onResume, the polling
	 * task and pull-down refresh. It stays null until the first fix; the store and ad requests and
	 * most clicks read it.
	 */
	private BDLocation place;
	private MyApplication myApplication;	
	public BDLocation myPlace;
	private double mLatitude;
	private double mLongtitude;
	//广告区域位置
	private LinearLayout ll_adInfoAddress;
	//附近商家列表
	private UsualListViewForScroll listv_sy_nearstore;
	private PullToRefreshScrollView prsv_sy;
	//轮播图data数据
	private List<CarouselImages> carImgList = new ArrayList<CarouselImages>();
	//底部广告图片的data数据
	private ArrayList<CarouselImages> adImgList = new ArrayList<CarouselImages>();
	//底部广告项
	private CarouselImages adImg = new CarouselImages();
	//附近商家图片列表
	private List<HashMap<String, Object>> nearStoreList = new ArrayList<HashMap<String,Object>>();

	/**
	 * Read once in onCreateView and sent by the banner, store and ad requests; the upgrade and
	 * coupon requests call Net.getKeyParam again instead.
	 */
	private String key = "";
	private Context context;
	//广告信息、列表加载完成的标记
	private boolean isLoadData = false;
	private boolean isLoadData2 = false;
	/**
	 * The what code the polling task sends so the handler fills the location labels.
	 */
	private final int SHOW_LOCATE = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the container does not receive the view here; the
		// fragment returns it instead.
		shouyeLayout = inflater.inflate(R.layout.shouyefrag, container, false);
		//若布局已有父容器，先将其移除
		ViewGroup parent = (ViewGroup) shouyeLayout.getParent();
		// A view can have only one parent, so the view is detached before it is returned, in case
		// it already has one.
		if(parent != null) {
			parent.removeView(shouyeLayout);
		}		
	    //获得全局变量
	    myApplication = (MyApplication) getActivity().getApplication();
		context = MyApplication.getInstance();
		// mActivity is already set here, because onAttach runs before onCreateView.
		key = Net.getKeyParam(mActivity);
		
		Log.e(tag, "版本号：" + LoginUtils.getVersionCode(mActivity) + "  版本字符串：" + LoginUtils.getVersionName(mActivity));
		//附近商店列表的适配器
		adapter = new SyStoreInfoAdapter(context, nearStoreList);
		//定位后的位置信息
		Log.e(tag, "==在fragment中得到application定位值："+place);
		Log.e(tag, "===912首页Activity的onCreate方法");
		//初始化布局中的控件
		initView();
		//在进入首页时查询网络状态
		if (MyApplication.isNetworkConnected(getActivity()) == false) {
			// When offline, none of the requests and no location polling start; a pull-down
			// refresh is the later chance to load.
			Toast toast = Toast.makeText(getActivity(), "网络不给力,请检查网络", Toast.LENGTH_LONG);
			// 可以控制toast显示的位置
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			//获取升级信息、轮播图、优惠券，定位后再获取区域广告和附近商家
			getUpgradeInfo();
			getCarouselImage();
			getCoupon();
			// The store and ad requests need place, so they are not called directly; the polling
			// started here triggers them once a fix is available.
			reGetLocation();
		}
		return shouyeLayout;
	}
	
	/**
	 * 获取版本升级信息
	 * */
	private void getUpgradeInfo(){
		// The request asks the "upgrade" action about this build's version name with ap_id "2"; a
		// reply that names a newer version leads to the update dialog.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key",Net.getKeyParam(mActivity));
		map.put("ap_id", "2");
		map.put("version", LoginUtils.getVersionName(mActivity));
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "upgrade"));
		// NO_WRAP keeps the Base64 text on one line so it travels as a single form value. getBytes
		// with no argument uses the platform default charset.
		paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		rparams.addBodyParameter(paramList);
		String webPath = Net.getIP(mActivity);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {				
				Log.e(tag, "获取版本升级信息，连接服务器失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					Log.e(tag, "获取版本信息返回的数据：" + data);
					// Any returnCode other than 200 is dropped without a message, as is a reply
					// that fails to parse.
					if(data.getInt("returnCode")==200){
						// On success "data" is either the fixed "latest version" string, so
						// nothing is shown, or an object whose "url" field is the download address
						// of the new package.
						if("当前版本为最新版本".equals(data.get("data").toString())){
							//不用升级
							Log.e(tag, "===当前为最新版本");
						}else{
							//获取版本信息
							JSONObject versionJSON = data.getJSONObject("data");
							Log.e(tag, "版本信息：" + versionJSON.toString()
									+" 版本提示信息："+ versionJSON.get("message"));
							//获取apk下载地址
							String downloadURL =  versionJSON.getString("url");
							Log.e(tag, "安装包下载地址：" +downloadURL);
							showReminder(downloadURL);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	/**
	 * 提示用户有新版本可以更新
	 * 
	 * @param downloadURL
	 */
	protected void showReminder(final String downloadURL) {
		// Positive button starts UpdateService with the app name and download URL as extras;
		// negative only closes the dialog.
		new CustomDialog.Builder(mActivity)
				.setMessage("发现新版本啦！亲，又可以更新啦...")
				.setTitle("提示信息")
				.setPositiveButton("去更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 使用服务下载更新
								Intent intent = new Intent(mActivity, UpdateService.class);
								intent.putExtra("Key_App_Name", appName);
								intent.putExtra("Key_Down_Url", downloadURL);
								mActivity.startService(intent);
								dialog.dismiss();
							}
						})
				.setNegativeButton("再说吧",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}
	/**
	 * 获取美店的优惠券信息
	 */
	private void getCoupon() {

		// Asks the "advertisement" action for the coupon banner; the reply's data.ad_pic URL is
		// loaded into img_sycp.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key",Net.getKeyParam(mActivity));
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "advertisement"));
		paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		rparams.addBodyParameter(paramList);
		String webPath = Net.getIP(mActivity);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {				
				Log.e(tag, "获取优惠券信息，连接服务器失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					if(data.getInt("returnCode")==200){
						JSONObject cpObj = new JSONObject();
						 // The Gson result only decides visibility: non-null shows the image, null
						 // hides it. If "data" is not a JSON object, getJSONObject throws and the
						 // image keeps its current state.
						 cpObj = new Gson().fromJson(data.getJSONObject("data").toString(), cpObj.getClass());
						 if(cpObj != null){
							img_sycp.setVisibility(View.VISIBLE);
							 //优惠券图片
							String cpImg = data.getJSONObject("data").getString("ad_pic");
							//获取网络图片
							BitmapUtils mBitmapUtils = new BitmapUtils(mActivity);
							mBitmapUtils.display(img_sycp, cpImg);
						 }else{
							 img_sycp.setVisibility(View.GONE);
						 }

					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	
	}
	
	// 获取附近商家列表
	private void getNearStoreList() {
		// Needs place to be non-null; only the polling task calls this, and only after it has seen
		// a fix.
		Log.e(tag, "进入获取附近商家信息的方法");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key",key);
		// Inside Shanghai the district alone is sent, otherwise a fixed "徐汇区". For example, a fix
		// in 上海市 with district 徐汇区 sends "徐汇区", and any other city sends "徐汇区" too. Coordinates
		// always come from the real fix.
		if("上海市".equals(place.getCity())){
			map.put("address",place.getDistrict());
		}else{
			map.put("address","徐汇区");
		}
		map.put("longitude", place.getLongitude()+"");
		map.put("latitude", place.getLatitude()+"");
		JSONObject jsonObj = new JSONObject(map);
		// A second copy without "key" is what gets logged, so the key is left out of the log.
		JSONObject logObj = new JSONObject(map);
		logObj.remove("key");
		Log.e(tag, "封装的json格式："+logObj);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
	    map2.put("method","storeInfo");
	    map2.put("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP));
	    List<NameValuePair> params = new ArrayList<NameValuePair>();   
	    params.add(new BasicNameValuePair("method","storeInfo"));
	    params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));  
	    try {
			// This request sets the body as a UTF-8 form entity, while the others use
			// addBodyParameter.
			rParams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String webPath = Net.getIP(context);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath,rParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String message) {
				Log.e(tag, "获取附近商家列表时，连接服务器失败啦");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject serverJObj = new JSONObject(responseInfo.result);
					if (serverJObj.getInt("returnCode") == 200) {
						// Cleared before refilling so repeated refreshes replace the rows instead
						// of appending to them.
						nearStoreList.clear();
						ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();				
						data = new Gson().fromJson(String.valueOf(serverJObj.getJSONArray("data")),data.getClass());
						// An empty or missing array hides the list and appends a "no data"
						// TextView to ll_shouye.
						if(data == null || data.size() <=0){
							listv_sy_nearstore.setVisibility(View.GONE);
							TextView tv_noData = new TextView(context);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tv_noData.setLayoutParams(lp);
							tv_noData.setText("该区域暂时没有数据");
							ll_shouye.addView(tv_noData);
						}else{
							JSONArray storeJsonArray = serverJObj.getJSONArray("data");
							Log.e(tag, "附近图片数量" + storeJsonArray.length());
							// Each store becomes a map of ten fixed keys; the adapter and the
							// item-click handler read from these maps.
							for (int i = 0; i < storeJsonArray.length(); i++) {
								JSONObject storeJsonObj = storeJsonArray.getJSONObject(i);
								HashMap<String, Object> storeInfo = new HashMap<String, Object>();
								storeInfo.put("st_name", storeJsonObj.get("st_name"));
								storeInfo.put("st_level",storeJsonObj.get("st_level"));
								storeInfo.put("st_distance", storeJsonObj.get("st_distance"));
								storeInfo.put("st_id",storeJsonObj.get("st_id"));
								storeInfo.put("st_latitude", storeJsonObj.get("st_latitude"));
								storeInfo.put("st_longitude", storeJsonObj.get("st_longitude"));
								storeInfo.put("st_pic", storeJsonObj.get("st_pic"));
								storeInfo.put("st_tid", storeJsonObj.get("st_tid"));
								storeInfo.put("st_num", storeJsonObj.get("st_num"));
								storeInfo.put("st_count", storeJsonObj.get("st_count"));
								nearStoreList.add(storeInfo);
							}
							// The list holding the adapter and click handler is only set up when
							// at least one store arrived.
							initNearStoreList();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}

			}
		});	
	
	}
	
	//描述：获取首页顶部轮播图图片
	private void getCarouselImage(){
		Log.e(tag, "进入获取轮播图片的方法");
		// Cleared before the request so a failed request leaves an empty banner, not stale images.
		carImgList.clear();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key",key);
		JSONObject jsonObj = new JSONObject(map);

	    List<NameValuePair> params = new ArrayList<NameValuePair>();   
	    params.add(new BasicNameValuePair("method","bannerInfo"));
	    params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));  
	    rParams.addBodyParameter(params);
	    
		String webPath = Net.getIP(context);
		Log.e(tag, "请求路径：" +webPath);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath,
				rParams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						Log.e(tag, "获取轮播图片失败");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {		
						JSONObject serverJObj;
						try {
							serverJObj = new JSONObject(responseInfo.result);
							if (serverJObj.getInt("returnCode") == 200) {
								JSONArray imgJsonArray = serverJObj.getJSONArray("data");
								// Each banner keeps its image URL (b_pic) and the store id
								// (b_st_id) it links to.
								for (int i = 0; i < imgJsonArray.length(); i++) {
									JSONObject imgJsonObj = imgJsonArray.getJSONObject(i);
									CarouselImages carouselImg = new CarouselImages();
									carouselImg.setAd_pic(imgJsonObj.getString("b_pic"));
									carouselImg.setAd_store(imgJsonObj.getInt("b_st_id"));
									carImgList.add(carouselImg);
								}
								// Re-attaches the adapter that initView built from carImgList, so
								// the pager picks up the filled list.
								mRollPagerView.setAdapter(rollAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					};
				});
	}
	
	/** 获取地区广告信息 ***/
	private void getAdInfo() {
		// Cleared first, so initAdInfoData hides the ad area when the reply brings nothing.
		adImgList.clear();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key",key);
		// Unlike the store list, this sends city and district together. For example, district 徐汇区
		// in 上海市 gives "上海市徐汇区", and any other city falls back to that same string.
		if ("上海市".equals(place.getCity())) {
			map.put("address", place.getCity() + place.getDistrict());
		}else{
			map.put("address", "上海市" + "徐汇区");
		}	
		JSONObject jsonObj = new JSONObject(map);
		String enToStr = Base64.encodeToString(jsonObj.toString().getBytes(),Base64.NO_WRAP);

		List<NameValuePair> array = new ArrayList<NameValuePair>();
		array.add(new BasicNameValuePair("method", "recommendStore"));
		array.add(new BasicNameValuePair("params", enToStr));
		rParams.addBodyParameter(array);
		String webPath = Net.getIP(context);
		Log.e(tag, "请求路径：" + webPath);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(tag, "获取区域广告数据，与服务器连接成功");
						try {
							JSONObject serverJObj = new JSONObject(responseInfo.result);
							Log.e(tag, "==广告区域："+serverJObj.toString());
							// Only one ad is kept: rs_pic for the image and rs_store for the store
							// opened on tap. initAdInfoData runs after every successful response,
							// even one with a bad code or unparseable JSON.
							if(serverJObj.getInt("returnCode")==200) {
								HashMap<String, Object> data = new HashMap<String,Object>();
								data = new Gson().fromJson(serverJObj.getJSONObject("data").toString(), data.getClass());
								if(data != null && data.size()>0){
									JSONObject imgJsonObj = serverJObj.getJSONObject("data");
									CarouselImages carouselImg = new CarouselImages();
									carouselImg.setAd_pic(imgJsonObj.getString("rs_pic"));
									carouselImg.setAd_store(imgJsonObj.getInt("rs_store"));
									adImgList.add(carouselImg);
								}else{
									Log.e(tag, "广告区域没有数据返回");
									ll_adInfoAddress.setVisibility(View.GONE);
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						//获取了广告和地区信息之后加载到界面中去
						initAdInfoData();
						
					}
				});

	}

	/**
	 * 描述：初始化布局中的控件
	 */
	private void initView() {	
		//顶部轮播图
		mRollPagerView = (RollPagerView) shouyeLayout.findViewById(R.id.roll_view_pager);
		//设置切换动画时长
		mRollPagerView.setAnimationDurtion(1000);
		//创建顶部轮播图的适配器
		rollAdapter = new RollPagerViewAdapter(carImgList, mActivity);

		//顶部同城
		tv_hot = (TextView)shouyeLayout.findViewById(R.id.tv_hot);
		//当前定位地区
		tv_sy_locate = (TextView)shouyeLayout.findViewById(R.id.tv_sy_locate);
		// 当前定位地址
		tv_now_locate = (TextView)shouyeLayout.findViewById(R.id.tv_now_locate);
		// On first creation place is usually still null; the labels are then filled later through
		// the handler.
		if(place!=null){
			tv_sy_locate.setText(place.getCity());//设置地区
			tv_now_locate.setText(place.getDistrict()+place.getStreet()+place.getStreetNumber());//设置街道
		}
		
		//造型版块
		rl_sy_zaoxing = (RelativeLayout)shouyeLayout.findViewById(R.id.rl_sy_zaoxing);
		//烫染版块
		rl_sy_tangran = (RelativeLayout)shouyeLayout.findViewById(R.id.rl_sy_tangran);
		// 护肤版块
		rl_sy_hufu = (RelativeLayout)shouyeLayout.findViewById(R.id.rl_sy_hufu);
		// 活动版块
		rl_sy_huodong = (RelativeLayout)shouyeLayout.findViewById(R.id.rl_sy_huodong);
		//设置点击事件
		rl_sy_zaoxing.setOnClickListener(this);
		rl_sy_tangran.setOnClickListener(this);
		rl_sy_hufu.setOnClickListener(this);
		rl_sy_huodong.setOnClickListener(this);
		
		//界面上的线性布局		
		ll_shouye =  (LinearLayout)shouyeLayout.findViewById(R.id.ll_shouye);
		ll_adInfoAddress = (LinearLayout)shouyeLayout.findViewById(R.id.ll_adInfoAddress);
		//底部的广告图片按钮
		imgbtn_ad = (ImageButton)shouyeLayout.findViewById(R.id.imgbtn_ad);
		//设置按钮的点击事件方法
		imgbtn_ad.setOnClickListener(this);
		//顶部优惠卷
		img_sycp = (ImageView)shouyeLayout.findViewById(R.id.img_sycp);
		//设置点击事件
		img_sycp.setOnClickListener(this);
		//附近商家列表
		listv_sy_nearstore = (UsualListViewForScroll)shouyeLayout.findViewById(R.id.listv_sy_nearstore);
		listv_sy_nearstore.setFocusable(false);
		//scrollview的下拉刷新效果
		prsv_sy=(PullToRefreshScrollView)shouyeLayout.findViewById(R.id.prsv_sy);
		//设置刷新模式两者都有
		prsv_sy.setMode(Mode.BOTH);
		// Mode.BOTH makes both pull directions fire; only pull-down reloads data.
		prsv_sy.setOnRefreshListener(this);
		
	}
	
	/**
	 * 根据获取的广告信息初始化布局中的数据
	 */
	private void initAdInfoData(){
		// Shows the first ad image with a placeholder drawable while it loads. Without an ad, the
		// area is hidden and the button made non-clickable.
		if(adImgList!=null && adImgList.size()>0){
			ll_adInfoAddress.setVisibility(View.VISIBLE);
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			BitmapDisplayConfig bitmapConfig = new BitmapDisplayConfig();
			bitmapConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.icon2left));
			bitmapUtils.display(imgbtn_ad, adImgList.get(0).getAd_pic(),bitmapConfig);
		}else{
			ll_adInfoAddress.setVisibility(View.GONE);
			// Non-clickable as well as hidden, so onClick is not reached for imgbtn_ad when there
			// is no ad id.
			imgbtn_ad.setClickable(false);
		}
	}
	
	//显示附近商家列表
	private void initNearStoreList(){
		
		// Does nothing for an empty list, leaving the visibility set by the empty branch of the
		// store request.
		if(nearStoreList!=null && nearStoreList.size()>0){
			listv_sy_nearstore.setVisibility(View.VISIBLE);
			listv_sy_nearstore.setAdapter(adapter);
			listv_sy_nearstore.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent storeListIntent = new Intent(context,StoreDetailActivity.class);
		        	// position indexes nearStoreList directly, the same list the adapter was built
		        	// over, so row and map stay in step.
		        	storeListIntent.putExtra("id", nearStoreList.get(position).get("st_id").toString());
		        	storeListIntent.putExtra("longitude", place.getLongitude());
		        	storeListIntent.putExtra("latitude", place.getLatitude());
		        	startActivity(storeListIntent);
				}								
			});
		}
	}

	//处理点击事件
	@Override
	public void onClick(View view) {
		// All but the coupon pass on the location, which is null until the first fix.
		if (place == null && view.getId() != R.id.img_sycp) {
			ToastUtils.showToast(mActivity, "正在定位，请稍后再试");
			return;
		}
		// The three category tiles open the same goods screen with types 0, 1 and 2. The activity
		// tile passes only coordinates, the coupon opens its screen with no extras, and the ad
		// opens store detail.
		switch (view.getId()) {
		case R.id.rl_sy_zaoxing:
			Intent zaoxingIntent = new Intent(context,GridViewGoodsType.class);
			zaoxingIntent.putExtra("typeName", "造型");
			zaoxingIntent.putExtra("type", 0);
			Log.e(tag, "城市："+place.getCity() + "  所在区：" + place.getDistrict());
			// The same Shanghai rule as the ad request: inside Shanghai city plus district,
			// otherwise the fixed 上海市徐汇区.
			if("上海市".equals(place.getCity())){
				zaoxingIntent.putExtra("address", place.getCity()+place.getDistrict());
			}else{
				zaoxingIntent.putExtra("address", "上海市" + "徐汇区");
			}										
			zaoxingIntent.putExtra("longitude", place.getLongitude());
			zaoxingIntent.putExtra("latitude", place.getLatitude());
			startActivity(zaoxingIntent);
			break;
		case R.id.rl_sy_tangran:
			Intent trIntent = new Intent(context,GridViewGoodsType.class);
			trIntent.putExtra("typeName", "烫染");
			trIntent.putExtra("type", 1);
			if("上海市".equals(place.getCity())){
				trIntent.putExtra("address", place.getCity()+place.getDistrict());
			}else{
				trIntent.putExtra("address", "上海市" + "徐汇区");
			}										
			trIntent.putExtra("longitude", place.getLongitude());
			trIntent.putExtra("latitude", place.getLatitude());
			startActivity(trIntent);
			break;
		case R.id.rl_sy_hufu:
			Intent hfIntent = new Intent(context,GridViewGoodsType.class);
			hfIntent.putExtra("typeName", "护肤");
			hfIntent.putExtra("type", 2);
			if("上海市".equals(place.getCity())){
				hfIntent.putExtra("address", place.getCity()+place.getDistrict());
			}else{
				hfIntent.putExtra("address", "上海市" + "徐汇区");
			}										
			hfIntent.putExtra("longitude", place.getLongitude());
			hfIntent.putExtra("latitude", place.getLatitude());
			startActivity(hfIntent);
			break;
		case R.id.rl_sy_huodong:
			Intent hdIntent = new Intent(mActivity,HuoDongActivity.class);
			hdIntent.putExtra("longitude", place.getLongitude());
        	hdIntent.putExtra("latitude", place.getLatitude());
			startActivity(hdIntent);
			break;
		case R.id.img_sycp:
			Intent cpIntent = new Intent(context,CouponActivity3.class);					
			startActivity(cpIntent);
			break;
		case R.id.imgbtn_ad:
			Intent leftAdIntent = new Intent(context,StoreDetailActivity.class);
			leftAdIntent.putExtra("longitude", place.getLongitude());
			leftAdIntent.putExtra("latitude", place.getLatitude());
			// The store id is added only when an ad was loaded; otherwise the detail screen gets
			// coordinates alone.
			if(adImgList!=null && adImgList.size()>=1){
				leftAdIntent.putExtra("id",adImgList.get(0).getAd_store()+"");
			}
			startActivity(leftAdIntent);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Label updates go through this handler because the polling TimerTask runs on the Timer's own
	 * thread, not the UI thread.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) { 
			switch(msg.what){
			case SHOW_LOCATE:
				// place is non-null here because the message is only sent after the task has seen
				// a fix.
				tv_sy_locate.setText(place.getCity());
				tv_now_locate.setText(place.getDistrict()+place.getStreet()+place.getStreetNumber());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Polls MyApplication.bdLocation once per second, starting one second after the call. On the
	 * first non-null fix it starts the store and ad requests, posts SHOW_LOCATE and cancels its
	 * own timer. Without a fix it keeps polling, and each call creates a new Timer.
	 */
	private void reGetLocation(){
		    final Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					// Shared field written from the timer thread and read by the callbacks and
					// clicks on the UI thread.
					place = MyApplication.bdLocation;
					if(place != null){
						
						Log.e(tag, "==刷新时重新定位"+place.getDistrict());
						getNearStoreList();
						getAdInfo();
						Message message = new Message();
						message.what = SHOW_LOCATE;
						handler.sendMessage(message);
						// Cancelling inside run stops later runs, so each timer fires its requests
						// at most once.
						timer.cancel();
					}
					
				
				}
				
			}, 1000, 1000);
			
		
	}
	@Override
	public void onStart() {
		super.onStart();
		// Picks up any fix the application obtained while the fragment was not started.
		place = MyApplication.bdLocation;
	}
	
	//刷新界面中的列表
	@Override
	public void onResume() {
		super.onResume();
		//在启动时再次获取一次定位信息
		place = MyApplication.bdLocation;
		// Redraws the store list from nearStoreList, which the store request may have changed
		// meanwhile.
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the location requests, dialogs, toasts and services; onCreateView reads it.
		mActivity = activity;// 在onAttach()中接收传递过来的activity对象
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// All three lists are emptied and the list redrawn before reloading, so stale rows vanish
		// even when offline.
		carImgList.clear();
		adImgList.clear();
		nearStoreList.clear();
		adapter.notifyDataSetChanged();
		//先判断网络可用性
		if(MyApplication.isNetworkConnected(mActivity)){
			getCarouselImage();
			getCoupon();
			// Starts the shared location client if needed and re-initialises it, then polling
			// waits for the new fix as on first load.
			if(!MyApplication.mLocationClient.isStarted()){
				MyApplication.mLocationClient.start();
			}
			MyApplication.initLocation();//重新初始化定位，该方法在MyApplication类中
			place = MyApplication.bdLocation;
			
			reGetLocation();
		}else{
			ToastUtils.showToast(mActivity, "网络不给力，请检查网络");
		}
		
		
		
		// Called right after the requests are sent, so the refresh indicator closes before any
		// reply arrives.
		prsv_sy.onRefreshComplete();
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up loads nothing; it only closes the indicator that Mode.BOTH allows.
		prsv_sy.onRefreshComplete();
	}

}
