/*
 * Shows one user's profile page: a header with avatar, nickname and sex, and a pull-to-refresh
 * list of that user's posts that can be liked and shared. getMyDynamics posts a Base64-encoded
 * JSON request and, on a 200 reply, fills userMap for the header and appends one row per post to
 * dateArr, the list the adapter displays. Pull-down clears dateArr and reloads page 1, while
 * pull-up asks for the next page. The like and share buttons in each row call back into
 * onItemClick, which picks doLike, doCancelLike or doCommunityShare. The like calls update both
 * the row's views and the matching dateArr entry.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.alvivel.adapter.DynamicAdapter;
import com.alvivel.hudong_meidian.R;
import com.alvivel.myview.CircleImageView;
import com.alvivel.utils.LoginUtils;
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

/**
 * 个人主页
 */
public class PersonalPageActivity extends Activity implements View.OnClickListener, DynamicAdapter.Callback {

	private String tag = "hudong";
	private ImageView img_personalreturn;
	private ImageView img_personalshare;
	private CircleImageView cimg_pimg;
	private TextView tv_pnickname;
	private TextView tv_psex;
	private PullToRefreshListView plistv_personal;
	private TextView tv_lazynote;
	private DynamicAdapter adapter;
    private SharedPreferences preferences;
	/**
	 * Read from the "id" key of the "first_pref" preferences. doLike and doCancelLike send this
	 * field, so onItemClick reads it again just before calling them, in case a login has changed
	 * it.
	 */
	private String u_id;           //个人id

	/**
	 * Arrives in the launching Intent and is sent as "in_user_or_admin" in the list request and
	 * the profile share link.
	 */
	private String bu_id;
	private String bu_name;

	/**
	 * Rows gathered across all loaded pages. Row positions from the adapter index into this list,
	 * and the like handlers write back into its maps.
	 */
	private ArrayList<HashMap<String, Object>> dateArr = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filled from the "in_user_or_admin" object of each successful reply. The header, the profile
	 * share and the adapter all read it.
	 */
	HashMap<String, String> userMap = new HashMap<String, String>();
	
	// 页数
	private int firstPage = 1;
	/**
	 * Page used by pull-to-refresh. It is reset to 1 on pull-down and grows by one on each
	 * pull-up.
	 */
	private int topage = 1;
	/**
	 * Request code for the login screen that onItemClick starts when a like is tapped while logged
	 * out.
	 */
	public static final int REQUEST_CODE = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalhomepage);
		initViews();
		// preferences must be set before getMyDynamics runs, because that method reads the user id
		// from it.
		preferences =getSharedPreferences("first_pref",MODE_PRIVATE );
		u_id =preferences.getString("id", "");
		bu_id = getIntent().getStringExtra("bu_id");
		bu_name = getIntent().getStringExtra("bu_name");
		getMyDynamics(firstPage);
	}

	private void initViews() {
		img_personalreturn = (ImageView) findViewById(R.id.img_personalreturn);
		img_personalshare = (ImageView) findViewById(R.id.img_personalshare);
		cimg_pimg = (CircleImageView) findViewById(R.id.cimg_pimg);
		tv_pnickname = (TextView) findViewById(R.id.tv_pnickname);
		tv_psex = (TextView) findViewById(R.id.tv_psex);
		plistv_personal = (PullToRefreshListView) findViewById(R.id.plistv_personal);
		tv_lazynote = (TextView) findViewById(R.id.tv_lazynote);

		img_personalreturn.setOnClickListener(this);
		img_personalshare.setOnClickListener(this);
	}
	
	/**
	 * 实例化适配器
	 * @param dateArrList  查询信息的数据集合
	 */
	private void initAdapterDatas(ArrayList<HashMap<String, Object>> dateArrList) {
		// Runs on every non-empty reply, so each page builds a new adapter over the whole dateArr
		// and registers the refresh listener again.
		adapter = new DynamicAdapter(this, dateArrList , this,userMap);
		plistv_personal.setAdapter(adapter);

		plistv_personal
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// 下拉刷新，清空原有dateArr中的数据
						dateArr.clear();
						adapter.notifyDataSetChanged();
						topage = 1;
						getMyDynamics(topage);
						
						
						// The refresh spinner is stopped after a fixed 500 ms, whether or not the
						// request has answered by then.
						plistv_personal.postDelayed(new Runnable() {

							@Override
							public void run() {
								plistv_personal.onRefreshComplete();
							}
						}, 500);

					}

					
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {

						// 上拉加载时,查询下一页的数据
						topage += 1;
						// The page number rises even when the previous page came back empty.
						getMyDynamics(topage);
						
						adapter.notifyDataSetChanged();
						// getMyDynamics only sends the request, so this flag reflects the last
						// reply that had already arrived, not this page's reply.
						if (noMoreData) {
							Toast.makeText(PersonalPageActivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						}
						
						plistv_personal.postDelayed(new Runnable() {

							@Override
							public void run() {
								plistv_personal.onRefreshComplete();
							}
						}, 500);
					}
				});
	}
	
	
	
	
	/**
	 * 初始化界面数据
	 */
	private void initDatas() {

		// 头像，用BitmapUtils去请求数据
		BitmapUtils bmUtils = new BitmapUtils(this);
		// BitmapUtils loads the avatar by its URL and fills the view when the image arrives.
		bmUtils.display(cimg_pimg, userMap.get("u_pic"));

		tv_pnickname.setText(userMap.get("u_name"));
		tv_psex.setText(userMap.get("u_sex"));

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_personalreturn:
			finish();
			break;
		case R.id.img_personalshare:

			// 友盟分享

			String pic = userMap.get("u_pic");
			u_id = preferences.getString("id", "");
			// The profile link carries both the current user id and the profile owner's id.
			String url =  "http://share.example/web20161018/personal/personal.html?u_id=" + u_id +"&in_user_or_admin="+ bu_id;
			String allin_title = bu_name + "分享了ta的作品集，快来点个赞吧";
			if ("".equals(allin_title)) {
				allin_title = bu_name + "分享了ta的作品集，快来点个赞吧";
			}
			doCommunityShare(pic, url, allin_title);

			break;

		default:
			break;
		}
	}

	/**
	 * Set to true by the list callback when a reply's "date" array is empty.
	 */
	boolean noMoreData = false;

	/**
	 * 取得用户动态
	 */
	private void getMyDynamics(final int page) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		// Request body: "method" names the server action, and "params" is this map as JSON,
		// Base64-encoded without line breaks. For page 2 the JSON holds "p":2 next to key, u_id
		// and in_user_or_admin.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(this));
		map.put("u_id", preferences.getString("id", ""));
		map.put("in_user_or_admin", bu_id);
		map.put("p", page);

		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "userInformation"));
		paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		rparams.addBodyParameter(paramList);
		String webPath = Net.getIP(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(tag, "获取用户动态集合，连接服务器失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject data = new JSONObject(responseInfo.result);
							Log.e(tag, "获取用户动态集合返回的数据："+data);
							// 返回码
							int returnCode = data.getInt("returnCode");
							if (returnCode == 200) {
								// 取得data的json对象
								JSONObject dataJson = data.getJSONObject("data");
								JSONObject userInfo = dataJson.getJSONObject("in_user_or_admin");

								userMap.put("u_name", userInfo.getString("u_name"));
								userMap.put("u_sex", userInfo.getString("u_sex"));
								userMap.put("u_pic", userInfo.getString("u_pic"));
								ArrayList<HashMap<String, Object>> dateArrList = new ArrayList<HashMap<String, Object>>();
								// The Gson result is used only to test whether "date" has entries.
								// The rows themselves are built from the org.json array below.
								dateArrList = new Gson().fromJson(dataJson.get("date").toString(), dateArrList.getClass());

								if (dateArrList != null && dateArrList.size() > 0){
									JSONArray dateJArr = dataJson.getJSONArray("date");
									for (int i = 0; i < dateJArr.length(); i++){
										JSONObject dateObj = dateJArr.getJSONObject(i);
										HashMap<String, Object> dateMap = new HashMap<String, Object>();
										// Only these fields, plus in_pic, are copied into each
										// row. Their values keep the JSON types the server sent.
										dateMap.put("in_id", dateObj.get("in_id"));
										dateMap.put("in_time", dateObj.get("in_time"));
										dateMap.put("in_user_isLike",dateObj.get("in_user_isLike"));
										dateMap.put("in_count", dateObj.get("in_count"));
										dateMap.put("in_type", dateObj.get("in_type"));
										dateMap.put("in_key", dateObj.get("in_key"));
										dateMap.put("in_title", dateObj.get("in_title"));

										ArrayList<String> infoPic = new ArrayList<String>();
										// "in_pic" must be an array. If it is missing or of
										// another type, a JSONException ends this callback before
										// initAdapterDatas and initDatas run.
										JSONArray morPicJSONarr = dateObj.getJSONArray("in_pic");
										ArrayList<String> morPicPathArr = new ArrayList<String>();
										for (int j = 0; j < morPicJSONarr.length(); j++){
											String morPicPath = morPicJSONarr.get(j).toString();
											infoPic.add(morPicPath);
										}
										dateMap.put("in_pic", infoPic);

										// 将dateMap添加到dateArr中
										dateArr.add(dateMap);
									}

									initAdapterDatas(dateArr);

								}else{
									// 如果没有信息数据
									if (page == 1) {
										// 显示文字提示
										tv_lazynote.setVisibility(View.VISIBLE);
										// 隐藏原有listview
										plistv_personal.setVisibility(View.GONE);
									}
									noMoreData = true;
								}
								
								// The header is refreshed from userMap on every 200 reply,
								// including empty pages.
								initDatas();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 回调接口，获取登录页面传回的信息
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the share library so its share callbacks can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// Results without an Intent are ignored. The login result only logs.
		if (data != null) {
			switch (requestCode) {
			case REQUEST_CODE:

				Log.e(tag, "=========这是登录回调方法");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * adapter的监听
	 */
	@Override
	public void onItemClick(View v) {
		// Each row button's tag holds the row's position in dateArr as a string, and this position
		// indexes the list below.
		int position = Integer.parseInt(v.getTag().toString());
		// 获取咨询id
		final String in_id = dateArr.get((Integer) v.getTag()).get("in_id").toString();

		switch (v.getId()) {
		case R.id.ll_like:

			// 判断是否登录，如果没有登录，跳到登录界面
			if (LoginUtils.isLogin(this)) {
				u_id = preferences.getString("id", "");
				// Clicks on this button stay off while the request is in flight. Any reply or a
				// failure of doLike or doCancelLike turns them back on.
				v.setClickable(false);
				Log.e(tag, "个人动态得到的用户id：" + in_id);

				// 如果是选中状态
				if (v.isSelected()) {
					// 取消点赞
					doCancelLike(in_id, position, v);
				} else {
					// 点赞
					doLike(in_id, position, v);
				}
			} else {
				// 跳到登录界面
				Intent loginIntent = new Intent(this, DengLuActivity.class);
				startActivityForResult(loginIntent, REQUEST_CODE);
			}
			break;
		case R.id.ll_share:

			Log.e(tag, "点击条目："
					+ dateArr.get((Integer) v.getTag()).get("in_id"));
			// 获取分享图片路径地址,默认分享当前咨询第一张图片
			String pic = ((ArrayList<String>) dateArr.get(position).get(
					"in_pic")).get(0).toString();
			u_id = preferences.getString("id", "");
			String url = "http://share.example/web20161018/consultation/ShareConsultation.html?in_id="
					+ in_id + "&u_id=" + u_id;
			String in_title = dateArr.get(position).get("in_title").toString();
			// 如果分享标题为空,则设置默认标题分享
			if ("".equals(in_title)) {
				in_title = bu_name + "分享了ta的作品集，快来点个赞吧";
			}
			doCommunityShare(pic, url, in_title);
			break;
		default:
			break;
		}
		return;
	}


	/**
	 * 分享到社区
	 */
	private void doCommunityShare(String pic, String url, String in_title) {

		// Platforms offered in the share panel.
		SHARE_MEDIA[] displaylist = { SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE };

		// 设置分享图片
		UMImage image = new UMImage(this, pic);

		UMShareAPI.get(this);
		// 设置分享监听器
		UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Log.e(tag, "==========分享成功啦");
				Toast.makeText(PersonalPageActivity.this, " 分享成功啦",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Log.e(tag, "==========分享失败啦");
				Toast.makeText(PersonalPageActivity.this, " 分享失败啦",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(PersonalPageActivity.this, " 分享取消了",
						Toast.LENGTH_SHORT).show();
			}
		};

		// 开始调用第三方社区分享平台
		new ShareAction(this).setDisplayList(displaylist).withText(in_title)
				.withTitle(in_title).withTargetUrl(url).withMedia(image)
				.setListenerList(umShareListener).open();
	}

	/**
	 * 点赞功能
	 * @param in_id 咨询id
	 * @param position 咨询适配器的第几个条目
	 * @param view 这个条目的View
	 */
	private void doLike(String in_id, final int position, final View view) {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		// Same request envelope as getMyDynamics, with method "like" and the post id instead of a
		// page.
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("key", Net.getKeyParam(this));
		map.put("u_id", u_id);
		map.put("in_id", in_id);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "like"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		rParams.addBodyParameter(params);
		String webPath = Net.getIP(this);
		Log.e(tag, "得到点赞信息路径：" + webPath);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(tag, "获取点赞信息数据，连接服务器失败了。");
						// Turns the button back on so a failed request does not leave the row
						// locked.
						view.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(tag, "获取文章信息数据，成功连接服务器");
						// Turns the button back on before parsing, so a bad reply does not leave
						// the row locked either.
						view.setClickable(true);
						try {
							JSONObject serverJObj = new JSONObject(responseInfo.result);
							Log.e(tag, "点赞信息数据：" + serverJObj.toString());
							// 返回码
							int returnCode = serverJObj.getInt("returnCode");
							// The like counts only when returnCode is 200 and "data" is exactly
							// "执行成功". Any other reply leaves the row unchanged.
							if (returnCode == 200
									&& "执行成功".equals(serverJObj
											.getString("data"))) {
								// 将点赞状态存放在dateArr集合中，以备刷新时使用
								dateArr.get(position).put("in_user_isLike", 1);

								ImageView img_like = (ImageView) view
										.findViewById(R.id.img_like);
								img_like.setImageDrawable(getResources()
										.getDrawable(R.drawable.like2));
								TextView tv_like = (TextView) view
										.findViewById(R.id.tv_like);
								// 转成int类型
								int in_count = Integer.parseInt(dateArr.get(
										position).get("in_count").toString());
								tv_like.setText(in_count + 1 + "");
								tv_like.setTextColor(getResources().getColor(
										R.color.appcolor2));

								// The new count is stored as a string, and later parses accept
								// that form.
								dateArr.get(position).put("in_count",
										(in_count + 1) + "");

								ToastUtils.showToast(PersonalPageActivity.this,
										"已点赞");

								// view添加标记
								view.setSelected(true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 取消点赞功能
	 * @param in_id 咨询 id
	 * @param position 咨询适配器的第几个条目
	 * @param view 这个条目的View
	 */
	private void doCancelLike(String in_id, final int position, final View view) {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		// Same envelope as doLike, with method "cancelLike".
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("key", Net.getKeyParam(this));
		map.put("u_id", u_id);
		map.put("in_id", in_id);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "cancelLike"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		rParams.addBodyParameter(params);
		String webPath = Net.getIP(this);
		Log.e(tag, "得到取消点赞信息路径：" + webPath);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(tag, "获取取消点赞信息数据，连接服务器失败了。");
						view.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(tag, "获取取消点赞信息数据，成功连接服务器");
						view.setClickable(true);
						try {
							JSONObject serverJObj = new JSONObject(responseInfo.result);
							Log.e(tag, "点赞信息数据：" + serverJObj.toString());
							// 返回码
							int returnCode = serverJObj.getInt("returnCode");
							// Same success test as doLike. Any other reply leaves the row
							// unchanged.
							if (returnCode == 200
									&& "执行成功".equals(serverJObj
											.getString("data"))) {
								// 将点赞状态存放在dateArr集合中，以备刷新时使用
								dateArr.get(position).put("in_user_isLike", 0);

								ImageView img_like = (ImageView) view
										.findViewById(R.id.img_like);
								img_like.setImageDrawable(getResources()
										.getDrawable(R.drawable.like));
								TextView tv_like = (TextView) view
										.findViewById(R.id.tv_like);
								// For example, a stored count of "6" shows 5 and is stored back as
								// "5". Nothing here stops the count from going below zero.
								int in_count = Integer.parseInt(dateArr.get(
										position).get("in_count").toString());
								tv_like.setText(in_count - 1 + "");
								tv_like.setTextColor(getResources().getColor(
										R.color.sy_item_note));

								dateArr.get(position).put("in_count",
										(in_count - 1) + "");

								ToastUtils.showToast(PersonalPageActivity.this,
										"取消点赞");

								// view添加标记
								view.setSelected(false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

}
