/*
 * Shows a paged community feed from the server in a pull-to-refresh list, and routes taps on its
 * rows to an article screen, a post detail screen, a personal page, a like toggle or a share
 * panel. getInformation posts a Base64-wrapped JSON request, turns each returned item into a
 * HashMap in infoList, and rebinds the adapter. initData then installs the row click and pull
 * handlers. infoList is shared by the adapter, the click handlers and the like callbacks, which
 * update counts in place. The upload button leads to an image picker or a login screen, and
 * onActivityResult routes picker and video-chooser results to the upload screens.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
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
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.alvivel.adapter.CommunityItemAdapter;
import com.alvivel.hudong_meidian.wode.DengLuActivity;
import com.alvivel.hudong_meidian.wode.PersonalPageActivity;
import com.alvivel.utils.LoginUtils;
import com.alvivel.utils.Net;
import com.alvivel.utils.StringUtil;
import com.alvivel.utils.ToastUtils;
import com.alvivel.utils.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityFragment extends Fragment implements View.OnClickListener,
		CommunityItemAdapter.Callback {
	/**
	 * Root view inflated in onCreateView; init looks up its children, so init must run after the
	 * inflate.
	 */
	private View communityLayout;
	private String tag = "hudong";

	private TextView tv_cmnupload;
	private PullToRefreshListView li_community;
	/**
	 * Request code for the login screen; onActivityResult only logs when it comes back with data.
	 */
	public static final int REQUEST_CODE = 1;
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Request code for the video chooser opened from PopupWindows.
	 */
	private static final int REQUEST_VIDEO = 257;
	// 记录第一页及当前页
	private int firstPage = 1;
	/**
	 * Page number used by the pull handlers. Pull-down resets it to 1 and pull-up increments it
	 * before requesting, so after the first load the first pull-up asks for page 2.
	 */
	private int topage = 1;
	/**
	 * Set to true when a page returns no items. Pull-up reads it right after sending its own
	 * request, so it reflects an earlier response, not the one just sent.
	 */
	boolean noMoreData = false;

	/**
	 * Sent with the feed, like and share requests. It is read again before likes and shares, so a
	 * login made after the view was created is picked up.
	 */
	String u_id;

	/**
	 * Opened on the "first_pref" file; the user id is stored under the key "id".
	 */
	SharedPreferences preferences;
	/**
	 * Built over infoList itself, so rows added or changed in infoList show up after a notify or a
	 * rebind.
	 */
	CommunityItemAdapter adapter;
	// 创建信息集合
	List<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Order matters here: inflate, then find the views, then read the user id, then build the
	 * adapter, and only then request page 1. The request uses u_id and fills infoList in its
	 * callback.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		communityLayout = inflater.inflate(R.layout.communityfrag,
				container, false);
		// Turns on logging in the share SDK's Log class.
		Log.LOG = true;
		init();

		preferences = getActivity().getSharedPreferences("first_pref",
				Context.MODE_PRIVATE);
		// 得到用户的id,为空则是游客
		u_id = preferences.getString("id", "");

		// 适配器
		adapter = new CommunityItemAdapter(getActivity(), infoList,this);

		// The first page loads once per view creation, over an emptied list. Later pages come
		// only from the pull handlers set up in initData.
		infoList.clear();
		// Returns at once; rows arrive later in the request callback.
		getInformation(firstPage);

		return communityLayout;
	}

	// 获得文章内容的数据并赋予列表
	private void getInformation(int page) {
		// Builds a map of key, u_id and page p, serialises it to JSON and Base64-encodes it as the
		// "params" form field next to method "information", then POSTs to the address from
		// Net.getIP. For example, page 2 sends p = 2 inside that encoded JSON.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(getActivity()));
		map.put("u_id", u_id);
		map.put("p", page);
		android.util.Log.e(tag, "=====第几页：" + page);

		JSONObject jsonObj = new JSONObject(map);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "information"));
		// NO_WRAP keeps the Base64 text on one line, so it travels as a single form value.
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));

		rParams.addBodyParameter(params);
		String webPath = Net.getIP(getActivity());
		android.util.Log.e(tag, "得到社区item信息路径：" + webPath);

		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String arg1) {
						// A failure is only logged: infoList, the adapter and noMoreData stay as
						// they were.
						android.util.Log.e(tag, "获取文章信息数据，连接服务器失败了。");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						android.util.Log.e(tag, "获取文章信息数据，成功连接服务器");
						try {
							JSONObject serverJObj = new JSONObject(
									responseInfo.result);
							android.util.Log.e(tag, "文章信息数据：" + serverJObj.toString());

							// 确认返回信息
							if (serverJObj.getInt("returnCode") == 200) {
								// Replies whose returnCode is not 200 are ignored without any
								// message.
								Gson gson = new Gson();
								ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
								// This Gson parse only tests whether "data" has elements. The
								// fields themselves are read from the JSONArray below.
								ArrayList<HashMap<String, Object>> data1 = gson
										.fromJson(
												String.valueOf(serverJObj
														.get("data")), data
														.getClass());
								// 判断信息是否为空

								if (data1 != null && data1.size() > 0) {
									JSONArray infoJsonArray = serverJObj
											.getJSONArray("data");
									android.util.Log.e(tag, "======文章量："
											+ infoJsonArray.length());
									// Each element becomes one HashMap with fixed keys, appended
									// to the end of infoList.
									for (int i = 0; i < infoJsonArray.length(); i++) {
										JSONObject infoJObj = infoJsonArray
												.getJSONObject(i);

										HashMap<String, Object> infoMap = new HashMap<String, Object>();
										infoMap.put("in_id", infoJObj.get("in_id"));
										infoMap.put("in_time",infoJObj.get("in_time"));
										infoMap.put("in_count",infoJObj.get("in_count"));
										infoMap.put("in_type",infoJObj.get("in_type"));
										infoMap.put("in_key",infoJObj.get("in_key"));
										infoMap.put("in_title",infoJObj.get("in_title"));
										
										// Type "0" items keep in_user_or_admin as a plain string
										// and store null for in_user_isLike. Every other type gets
										// an author map and the like flag from the server.
										String type=infoJObj.get("in_type").toString();
										if("0".equals(type)){
											infoMap.put("in_user_isLike",null);
											infoMap.put("in_user_or_admin",infoJObj.getString("in_user_or_admin"));
										}else{
											infoMap.put("in_user_isLike",infoJObj.get("in_user_isLike"));
											//得到用户信息列表
											HashMap<String, Object> author = new HashMap<String, Object>();
											// Gson gives untyped maps with numbers as doubles, so
											// the four author fields are overwritten with
											// getString values. For example, u_id 12 becomes "12"
											// here instead of 12.0.
											HashMap<String, Object> author1 = new Gson()
													.fromJson(
															infoJObj.get(
																	"in_user_or_admin")
																	.toString(),
															author.getClass());
											if(author1!=null){
												JSONObject authorJobj=infoJObj
														.getJSONObject("in_user_or_admin");
												author1.put("u_name", authorJobj.getString("u_name"));
												author1.put("u_sex",authorJobj.getString("u_sex"));
												author1.put("u_pic", authorJobj.getString("u_pic"));
												author1.put("u_id", authorJobj.getString("u_id"));
												infoMap.put("in_user_or_admin", author1);
											}else{
												infoMap.put("in_user_or_admin", null);
											}
										}
										
										//多图列表与加入信息图
										ArrayList<String> infoPic = new ArrayList<String>();

										// A missing in_pic throws JSONException, caught below.
										// Items already added from this page stay in infoList, and
										// the rest of the page, the rebind and initData are
										// skipped.
										JSONArray morPicJSONarr = infoJObj
												.getJSONArray("in_pic");
										ArrayList<String> morPicArr = new ArrayList<String>();

										for (int j = 0; j < morPicJSONarr
												.length(); j++) {
											String morPicPath = morPicJSONarr
													.get(j).toString();
											// 添加多图地址
											infoPic.add(morPicPath);
										}
										// 添加信息图列表
										infoMap.put("in_pic", infoPic);
										// 添加信息记录
										infoList.add(infoMap);
									}
									// Rebinds the adapter after every page and then scrolls to the
									// first new row. For example, with 10 old rows and 10 new
									// ones, size 20 minus 10 selects row 10. On page 1 it selects
									// row 0.
									li_community.setAdapter(adapter);
									li_community.getRefreshableView()
											.setSelection(infoList.size()
													- infoJsonArray.length());
									// Row clicks and pull handlers exist only after a non-empty
									// page. Each later page installs them again.
									initData();
								} else {
									// An empty first page shows a toast; any empty page marks the
									// end of the data.
									if (page == 1)
										ToastUtils.showToast(getActivity(), "暂时没有数据");
									noMoreData = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Wires row taps and both pull directions on the list. It is called from the feed callback,
	 * not from onCreateView.
	 */
	protected void initData() {
		li_community.setFocusable(true);
		li_community
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// Click positions are one ahead of infoList indexes, so every lookup uses
					// position - 1. For example, tapping the first post gives position 1 and reads
					// infoList[0].
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long itemId) {
						
						//判断类型，若是文章，进文章页，若是帖子则进展现页
						String type = infoList.get(position-1).get("in_type").toString();
						// Type "0" rows open the article screen. The "id" extra is the
						// in_user_or_admin string, the title is in_key, the content is in_title,
						// and the image is the first picture, so the row needs at least one
						// picture.
						if("0".equals(type)){
							String id = infoList.get(position - 1).get("in_user_or_admin")
									.toString();
							String title = infoList.get(position - 1).get("in_key")
									.toString();
							String img = ((ArrayList<String>) infoList.get(position - 1)
									.get("in_pic")).get(0).toString();
							// 采取列表的内容
							String content = infoList.get(position - 1).get("in_title")
									.toString();

							// 指明跳转的activity
							Intent intent = new Intent(
									getActivity(),
									ZiXunXiangQingActivity.class);
							intent = intent.putExtra("id", id);
							intent = intent.putExtra("title", title);
							intent = intent.putExtra("img", img);
							intent = intent.putExtra("content", content);
							startActivity(intent);
						}else{
							Intent detailIntent = new Intent(getActivity(),
									CommunityDetailActivity.class);

							HashMap<String, Object> itemMap = infoList
									.get(position - 1);
							
							// For non-"0" types this field holds the author map built in
							// getInformation, or null when the server sent none.
							HashMap<String, Object> authorMap = (HashMap<String, Object>) itemMap.get("in_user_or_admin");

							String u_name = authorMap.get("u_name").toString();
							String u_sex = authorMap.get("u_sex").toString();
							String u_pic = authorMap.get("u_pic").toString();
							String in_time = itemMap.get("in_time").toString();
							String in_title = itemMap.get("in_title").toString();
							ArrayList<String> in_pic = (ArrayList<String>) itemMap
									.get("in_pic");
							android.util.Log.e(tag, "传第一张图片："+in_pic.get(0));
							String in_key = itemMap.get("in_key").toString();
							String in_count = itemMap.get("in_count").toString();
							// Holds either the server value or the 1/0 written by
							// doLike/doCancelLike, so its text follows the latest toggle.
							String in_user_isLike=itemMap.get("in_user_isLike").toString();

							detailIntent
									.putExtra(
											"in_id",
											infoList.get(position - 1)
													.get("in_id").toString());
							detailIntent.putExtra("in_title", in_title);
							detailIntent.putStringArrayListExtra("in_pic",
									in_pic);

							detailIntent.putExtra("u_name", u_name);
							detailIntent.putExtra("u_sex", u_sex);
							detailIntent.putExtra("in_time", in_time);
							detailIntent.putExtra("in_title", in_title);
							detailIntent.putExtra("u_pic", u_pic);
							detailIntent.putExtra("in_key", in_key);
							detailIntent.putExtra("in_count", in_count);
							detailIntent.putExtra("in_user_isLike",
									in_user_isLike);
							startActivity(detailIntent);
						}
						
					}
				});
		// OnRefreshListener2 gives separate callbacks for pulling down (reload) and pulling up
		// (next page).
		li_community.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 重刷时清空原数据
				infoList.clear();
				// Emptying and notifying before the request clears the old rows at once. Page 1
				// fills the list again when its reply arrives.
				adapter.notifyDataSetChanged();

				topage = 1;

				// 再刷新数据
				getInformation(topage);

				// The refresh indicator is hidden after a fixed 500 ms, whether or not the request
				// has answered.
				li_community.postDelayed(new Runnable() {
					@Override
					public void run() {
						li_community.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request, so each pull-up asks for the page after the last
				// one requested.
				topage++;
				getInformation(topage);
				// This notify runs before the reply; the new rows are shown by the rebind in the
				// feed callback.
				adapter.notifyDataSetChanged();
				if (noMoreData) {
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT)
							.show();
				}
				li_community.postDelayed(new Runnable() {
					@Override
					public void run() {
						li_community.onRefreshComplete();
					}
				}, 500);
			}
		});
	}

	/**
	 * Finds the upload button and the list inside communityLayout and makes this fragment the
	 * button's listener.
	 */
	private void init() {
		tv_cmnupload = (TextView) communityLayout
				.findViewById(R.id.tv_cmnupload);
		tv_cmnupload.setOnClickListener(this);
		li_community = (PullToRefreshListView) communityLayout
				.findViewById(R.id.li_community);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logged-in users go straight to the multi-image picker (camera shown, up to 9 images)
		// under REQUEST_IMAGE. Others are sent to the login screen under REQUEST_CODE.
		case R.id.tv_cmnupload:
			// 转图片发布
			if (LoginUtils.isLogin(getActivity())) {
				Intent intent = new Intent(getActivity(),
						MultiImageSelectorActivity.class);
				// 是否显示拍摄图片
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA,
						true);
				// 最大可选择图片数量
				intent.putExtra(
						MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
				// 选择模式
				intent.putExtra(
						MultiImageSelectorActivity.EXTRA_SELECT_MODE,
						MultiImageSelectorActivity.MODE_MULTI);
				startActivityForResult(intent, REQUEST_IMAGE);
			} else {
				Intent loginIntent = new Intent(getActivity(),
						DengLuActivity.class);
				startActivityForResult(loginIntent, REQUEST_CODE);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * A popup filling its parent that is shown from the bottom as soon as it is constructed. It
	 * offers video, photo and cancel, and each button dismisses the popup before acting.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_upload_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_uploadpopup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A background drawable is set so the focusable popup can be dismissed by outside
			// touches and back presses, which older Android versions need.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button videoButton = (Button) view
					.findViewById(R.id.item_popupwindows_cmnvideo);
			Button photoButton = (Button) view
					.findViewById(R.id.item_popupwindows_cmnPhoto);
			Button cancelButton = (Button) view
					.findViewById(R.id.item_popupwindows_cmncancel);

			// Opens a chooser for any openable video content through the fragment, so the result
			// comes back to this fragment's onActivityResult.
			videoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					Intent videoIntent = new Intent();
					videoIntent.setType("video/*");
					videoIntent.setAction(Intent.ACTION_GET_CONTENT);
					videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
					// The video chooser returns under REQUEST_VIDEO, and onActivityResult routes
					// that code to the video upload screen.
					startActivityForResult(Intent.createChooser(videoIntent, "选择一个视频上传(建议在50M之间)"), REQUEST_VIDEO);
					
				}
			});
			// Opens the same picker settings as the upload button: camera shown, up to 9 images,
			// multi-select.
			photoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					Intent intent = new Intent(getActivity(),
							MultiImageSelectorActivity.class);
					// 是否显示拍摄图片
					intent.putExtra(
							MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
					// 最大可选择图片数量
					intent.putExtra(
							MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
					// 选择模式
					intent.putExtra(
							MultiImageSelectorActivity.EXTRA_SELECT_MODE,
							MultiImageSelectorActivity.MODE_MULTI);
					startActivityForResult(intent, REQUEST_IMAGE);
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Every result is first handed to the share SDK, which needs it to finish its own flows. Then
	 * the picker and chooser codes are handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(getActivity()).onActivityResult(requestCode,
				resultCode, data);
		// A null intent from the image or video picker shows the "no file" toast.
		if (data == null) {
			// A null intent for the login code is ignored without a message.
			if (requestCode == REQUEST_IMAGE || requestCode == REQUEST_VIDEO) {
				ToastUtils.showToast(getActivity(), "没有文件,请重新选择");
			}
		} else {
			switch (requestCode) {
			case REQUEST_CODE:
				// 登录回调
				android.util.Log.e(tag, "=========这是登录回调方法");
				break;
			case REQUEST_IMAGE:
				// Only an OK result moves on; the selected paths go to the image upload screen
				// under "imgsPath".
				if (resultCode == Activity.RESULT_OK) {
					ArrayList<String> path = data
							.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
					// 调转到输入界面
					Intent imgIntent = new Intent(getActivity(),
							CmnUploadImgActivity.class);
					imgIntent.putStringArrayListExtra("imgsPath", path);
					startActivity(imgIntent);

				}
				break;
			// The result code is not checked here; only the presence of a URI decides. If the URI
			// cannot be turned into a non-empty path, nothing happens.
			case REQUEST_VIDEO:
				// 选择视频后转到视频上传页
				Uri uri = data.getData();
				if (uri != null) {
					// 将视频uri转化为路径
					String path = UriUtils.getPath(getActivity(), uri);

					android.util.Log.e(tag, "======获取到的视频路径：" + path);

					if (!StringUtil.isNullOrEmpty(path)) {
						Intent toVideoIntent = new Intent(getActivity(),
								CmnUploadVideoActivity.class);
						toVideoIntent.putExtra("path", path);
						startActivity(toVideoIntent);
					}
				} else {
					ToastUtils.showToast(getActivity(), "视频出错，请重新选择");
				}
				break;
			}
		}
	}

	/**
	 * Adapter callback for controls inside a row. The view tag holds the row's infoList index
	 * directly, with no header offset. The author map is read up front for the avatar and share
	 * branches.
	 */
	@Override
	public void onItemClick(View v) {
		int position=Integer.parseInt(v.getTag().toString());
		HashMap<String,Object> author=(HashMap<String, Object>) infoList.get(position).get("in_user_or_admin");
		
		switch (v.getId()) {
		case R.id.img_head:
			String bu_id=author.get("u_id").toString();
			Intent personalIntent=new Intent(getActivity(),PersonalPageActivity.class);
			personalIntent.putExtra("bu_id", bu_id);
			personalIntent.putExtra("bu_name", author.get("u_name").toString());
			startActivity(personalIntent);
			break;
		// The like view's selected state chooses the call. Selected sends cancelLike and
		// unselected sends like, and each handler flips the state only after the server confirms.
		case R.id.ll_like:
			if (LoginUtils.isLogin(getActivity())) {
				u_id = preferences.getString("id", "");
				// Disabled so repeat taps can't send duplicate requests. Any server reply or a
				// failure turns it back on.
				v.setClickable(false);
				String in_id = infoList.get((Integer) v.getTag()).get("in_id")
						.toString();

				if (v.isSelected()) {
					doCancelLike(in_id, position, v);
				} else {
					doLike(in_id, position, v);
				}
			} else {
				Intent loginIntent = new Intent(getActivity(),
						DengLuActivity.class);
				startActivityForResult(loginIntent, REQUEST_CODE);
			}
			break;

		// Shares the tapped row, passing the author's name for the fallback title.
		case R.id.ll_share:
			android.util.Log.e(tag,
					"点击条目："
							+ infoList.get((Integer) v.getTag()).get("in_id"));
			String bu_name = author.get("u_name")
					.toString();
			doCommunityShare(position,bu_name);
			break;

		default:
			break;
		}
	}

	/**
	 * 社区分享
	 * @param position 分享item的position
	 * @param bu_name 被分享用户的name
	 */
	private void doCommunityShare(int position,String bu_name) {
		// The share panel offers these five platforms.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE };
		// 获取item图片
		UMImage image = new UMImage(getActivity(), ((ArrayList<String>) infoList
				.get(position).get("in_pic")).get(0).toString());
		UMShareAPI.get(getActivity());
		// 设置分享回调
		UMShareListener umShareListener = new UMShareListener() {

			@Override
			public void onResult(SHARE_MEDIA arg0) {
				android.util.Log.e(tag, "==========分享成功啦");
				Toast.makeText(getActivity(), " 分享成功啦",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA arg0, Throwable arg1) {
				android.util.Log.e(tag, "==========分享失败啦");
				Toast.makeText(getActivity(), " 分享失败啦",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0) {
				Toast.makeText(getActivity(), " 分享取消了",
						Toast.LENGTH_SHORT).show();
			}

		};

		// An empty title is replaced with a line built from the author name, for example a user
		// named A gets "A" followed by the fixed invitation text.
		String in_id=infoList.get(position).get("in_id").toString();
		String in_title=infoList.get(position).get("in_title").toString();
		
		if("".equals(in_title)){
			in_title=bu_name+"分享了ta的作品集，快来点个赞吧 ";
		}
		// Re-read so the share link carries the current user id.
		u_id = preferences.getString("id", "");
		// Opens the share panel using the title as both text and title, a target link built from
		// in_id and u_id, and the row's first picture as the image. Results go to umShareListener.
		new ShareAction(getActivity()).setDisplayList(displaylist)
				.withText(in_title).withTitle(in_title)
				.withTargetUrl("http://share.example/web20161018/consultation/ShareConsultation.html?in_id="+in_id+"&u_id="+u_id).withMedia(image)
				.setListenerList(umShareListener).open();
		
		
	}

	/**
	 * 取消点赞
	 * 
	 * */
	private void doCancelLike(String in_id, int position, View view) {
		// Same request format as getInformation, with method "cancelLike" and the post's in_id
		// instead of a page.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		// 携带点赞信息
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(getActivity()));
		map.put("u_id", u_id);
		map.put("in_id", in_id);

		JSONObject jsonObj = new JSONObject(map);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "cancelLike"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));

		rParams.addBodyParameter(params);
		String webPath = Net.getIP(getActivity());
		android.util.Log.e(tag, "得到取消点赞信息路径：" + webPath);

		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String arg1) {
						android.util.Log.e(tag, "获取取消点赞信息数据，连接服务器失败了。");
						// Re-enables the like view, which onItemClick disabled before sending.
						view.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						android.util.Log.e(tag, "获取取消点赞信息数据，成功连接服务器");
						// Re-enabled before parsing, so a non-200 reply or a JSON error still
						// leaves the view tappable.
						view.setClickable(true);
						try {
							JSONObject serverJObj = new JSONObject(
									responseInfo.result);
							android.util.Log.e(tag, "点赞信息数据：" + serverJObj.toString());

							// 确认返回信息
							if (serverJObj.getInt("returnCode") == 200) {
								// Only the exact success text in "data" changes the row. The view
								// is the like container, so the icon and count are looked up
								// inside it.
								if ("执行成功".equals(serverJObj.getString("data"))) {
									// 更新点赞状态
									infoList.get(position).put(
											"in_user_isLike", 0);
									// 点赞图标
									ImageView img_like = (ImageView) view
											.findViewById(R.id.img_like);
									img_like.setImageDrawable(getResources()
											.getDrawable(R.drawable.like));

									// 更改数据
									TextView tv_like = (TextView) view
											.findViewById(R.id.tv_like);

									// Count is stored as text and parsed here. For example, "5" is
									// shown as 4 and stored back as "4", so the next toggle starts
									// from 4.
									int in_count = Integer
											.parseInt(infoList.get(position)
													.get("in_count").toString());

									tv_like.setText("" + (in_count - 1));
									tv_like.setTextColor(getResources()
											.getColor(R.color.sy_item_note));

									// 更新原数据
									infoList.get(position).put("in_count",
											"" + (in_count - 1));

									ToastUtils
											.showToast(getActivity(), "取消点赞");
									// Unselected, so the next tap on this view sends a like.
									view.setSelected(false);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * 点赞
	 * */
	private void doLike(String in_id, int position, View view) {
		// Mirror of doCancelLike with method "like". On success it sets the liked flag to 1, swaps
		// the icon, adds one to the count and selects the view.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		// 携带点赞信息
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(getActivity()));
		map.put("u_id", u_id);
		map.put("in_id", in_id);

		JSONObject jsonObj = new JSONObject(map);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "like"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));

		rParams.addBodyParameter(params);
		String webPath = Net.getIP(getActivity());
		android.util.Log.e(tag, "得到点赞信息路径：" + webPath);

		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String arg1) {
						android.util.Log.e(tag, "获取点赞信息数据，连接服务器失败了。");
						view.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						android.util.Log.e(tag, "获取文章信息数据，成功连接服务器");
						view.setClickable(true);
						try {
							JSONObject serverJObj = new JSONObject(
									responseInfo.result);
							android.util.Log.e(tag, "点赞信息数据：" + serverJObj.toString());

							// 确认返回信息
							if (serverJObj.getInt("returnCode") == 200) {
								if ("执行成功".equals(serverJObj.getString("data"))) {
									// 更新点赞状态
									infoList.get(position).put(
											"in_user_isLike", 1);
									// 点赞图标
									ImageView img_like = (ImageView) view
											.findViewById(R.id.img_like);
									img_like.setImageDrawable(getResources()
											.getDrawable(R.drawable.like2));

									// 点赞人数加一并变色
									TextView tv_like = (TextView) view
											.findViewById(R.id.tv_like);

									// For example, a stored "5" is shown as 6 and saved as "6".
									int in_count = Integer
											.parseInt(infoList.get(position)
													.get("in_count").toString());

									tv_like.setText("" + (in_count + 1));
									tv_like.setTextColor(getResources()
											.getColor(R.color.appcolor2));
									// 更新原数据
									infoList.get(position).put("in_count",
											"" + (in_count + 1));

									ToastUtils.showToast(getActivity(), "已点赞");
									// Selected, so the next tap on this view sends cancelLike.
									view.setSelected(true);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
}
