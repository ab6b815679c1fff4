/*
 * Shows one community post's detail screen from values passed in the launching Intent, and lets
 * the user like or unlike it, share it through the share SDK, or report it. onCreate reads the
 * stored user id, binds the views, copies the Intent extras into fields, and then fills the views;
 * initData depends on fields set by getIntentData and on views bound by initViews. Like, unlike
 * and report each build a JSON object with a key and ids, Base64-encode it, and POST it with a
 * method name to the address from Net.getIP. The like callbacks update the shared fields in_count
 * and in_user_isLike, the like views and the selected flag. A popup offers a second route into the
 * share and report methods.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.alvivel.adapter.CmnImgGridItemAdapter;
import com.alvivel.hudong_meidian.wode.DengLuActivity;
import com.alvivel.myview.CircleImageView;
import com.alvivel.myview.NoScrollGridView;
import com.alvivel.utils.LoginUtils;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区图片详情页
 */
public class CommunityDetailActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Log tag used by every Log.e call in this class except one in doTipoff, which passes the same
	 * literal.
	 */
	String tag ="hudong";
	LinearLayout ll_return_include;
	
	private  CircleImageView img_head;
	private TextView tv_nickname;
	private ImageView img_showsex;
	private TextView tv_publictime;
	private TextView tv_describe;
	private TextView tv_label;
	private NoScrollGridView gdv_community;
	private ImageView img_like;
	private TextView tv_like;
	
	String in_id;// 社区帖子列表 : in_id
	String in_title;// 社区帖子列表 : in_title
	String in_pic;//分享要用到，取第一张图片
	ArrayList<String> in_pics;//帖子的全部图片
	/**
	 * Empty when no id is stored. It is read again before each like request and each share, so an
	 * id saved after onCreate, for example by a sign-in done from this screen, is used.
	 */
	String u_id;//用户 id
	String u_name;//用户昵称: u_name
	String u_pic;//用户头像：	u_pic
	String u_sex;//用户性别：	女/男
	String in_time;//发帖时间： in_time
	String in_key;//标签： in_key
	/**
	 * Kept as text but must hold a decimal integer, because the like callbacks parse it, add or
	 * subtract one, and store the result back as text.
	 */
	String in_count;//点赞数： in_count
	/**
	 * Only the exact value "1" counts as liked; null or any other value shows the post as not
	 * liked.
	 */
	String in_user_isLike;// 1:用户已经点赞	0:用户没有点赞
	
	ImageView img_more;
	SharedPreferences preferences;
	private LinearLayout ll_like;
	private LinearLayout ll_share;
	
	WebView webview_cmndetail;
	
	 /**
	  * Passed to startActivityForResult when a logged-out user taps like; onActivityResult only
	  * logs for this code.
	  */
	 public static final int REQUEST_CODE = 1;//登录请求码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.communitydetail);
		Log.LOG=true;//打开分享SDK的日志
		// The user id is stored under the key "id" in this private preferences file.
		preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
		u_id = preferences.getString("id", "");
		initViews();
		getIntentData();
		initData();
	}

	private void initData() {
		
		// Loads the avatar from the u_pic address into the round head image.
		BitmapUtils bmutil = new BitmapUtils(this);
		bmutil.display(img_head, u_pic);
		tv_nickname.setText(u_name);
		// Comparing on the literal keeps a null u_sex safe; only the exact value "女" selects the
		// girl icon, and anything else, null included, gets the boy icon.
		if ("女".equals(u_sex)) {
			img_showsex.setImageDrawable(getResources().getDrawable(
					R.drawable.girl));
		} else {
			img_showsex.setImageDrawable(getResources().getDrawable(
					R.drawable.boy));
		}
		tv_publictime.setText(in_time);
		tv_describe.setText(in_title);
		tv_label.setText(in_key);
		
		//分析要取用户传递的全部图片张数
		CmnImgGridItemAdapter adapter =new CmnImgGridItemAdapter(this,in_pics);
		gdv_community.setAdapter(adapter);
		gdv_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				//详情页图片点击放大
				imageBrowser(position, in_pics);
			}
		});
		
		tv_like.setText(in_count);
		
		// The selected flag on ll_like set here is what onClick later reads to choose between like
		// and unlike, so it must match the like icon and colour.
		if ("1".equals(in_user_isLike)) {
			ll_like.setSelected(true);
			img_like.setImageDrawable(getResources().getDrawable(R.drawable.like2));
			tv_like.setTextColor(getResources().getColor(R.color.appcolor2));
		}else{
			ll_like.setSelected(false);
			img_like.setImageDrawable(getResources().getDrawable(R.drawable.like));
			tv_like.setTextColor(getResources().getColor(R.color.sy_item_note));
		}
		
	}
	
	/**
	 * 图片点击大图时，触发此方法
	 * @param position
	 * @param urls 代表每一个使用者对应的所有 url （图片url集合）
	 */
	protected void imageBrowser(int position, ArrayList<String> urls) {
		// The pager receives the tapped index under "position" and the whole list under
		// "storeImgsList2".
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("position", position);// 点击的是那张图片
		intent.putExtra("storeImgsList2", urls);
		startActivity(intent);
	}

	private void initViews() {
		ll_return_include = (LinearLayout) findViewById(R.id.ll_return_include);

		img_more = (ImageView) findViewById(R.id.img_more);
		img_head = (CircleImageView) findViewById(R.id.img_head);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		img_showsex = (ImageView)findViewById(R.id.img_showsex);
		tv_publictime = (TextView) findViewById(R.id.tv_publictime);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
		tv_label = (TextView) findViewById(R.id.tv_label);
		gdv_community = (NoScrollGridView) findViewById(R.id.gdv_community);
		img_like = (ImageView) findViewById(R.id.img_like);
		ll_like = (LinearLayout) findViewById(R.id.ll_like);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		tv_like = (TextView) findViewById(R.id.tv_like);
		
		// All four click targets are routed to the switch in onClick.
		ll_return_include.setOnClickListener(this);
		img_more.setOnClickListener(this);
		ll_like.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		
	}
	
	/**
	 * 获取意图对象的数据
	 */
	private void getIntentData() {
		
		Intent intent = getIntent();
		in_id = intent.getStringExtra("in_id");//帖子id
		in_title = intent.getStringExtra("in_title");
		// Only an empty title is replaced, and a null title stays null. The default text reads the
		// u_name extra directly because the u_name field is not set until a few lines below.
		if ("".equals(in_title)) {//如果分享的描述为空，有默认值
			in_title = intent.getStringExtra("u_name")+"分享了ta的作品集，快来点个赞吧 ";
		}
		in_pics = intent.getStringArrayListExtra("in_pic");
		u_name = intent.getStringExtra("u_name");
		u_sex = intent.getStringExtra("u_sex");
		u_pic = intent.getStringExtra("u_pic");
		in_time = intent.getStringExtra("in_time");
		in_key = intent.getStringExtra("in_key");
		in_count = intent.getStringExtra("in_count");
		in_user_isLike = intent.getStringExtra("in_user_isLike");
		Log.e(tag, "得到描述："+in_title);
		// The extra "in_pic" must be a non-empty list, since get(0) throws on an empty list and a
		// null list fails here too.
		in_pic=in_pics.get(0);//取出第一张图片用来分享
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_more:
			// 弹出分享/举报选择框
			new PopupWindows(this, img_more);
			break;
		case R.id.ll_like:
			
			//判断用户是否登录了
			if (LoginUtils.isLogin(CommunityDetailActivity.this)) {
				u_id = preferences.getString("id", "");
				// Blocks repeat taps while a like or unlike request is in flight. Any answer or a
				// failure turns it back on.
				v.setClickable(false);
				// The view's selected flag decides the request: selected sends an unlike,
				// unselected sends a like.
				if (v.isSelected()) {
					// 已经点过赞，执行取消点赞
					doCancelLike(v);
					
				}else {
					doLike(v);
				}
			}else{//用户未登录
				Intent loginIntent = new Intent(this, DengLuActivity.class);
				startActivityForResult(loginIntent, REQUEST_CODE);
			}
			break;
		case R.id.ll_share:
			doShare();
			break;
		case R.id.ll_return_include:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 点赞
	 * @param view
	 */
	private void doLike(final View view) {
		// Sends method "like" with params set to the Base64 form of {key, u_id, in_id}. NO_WRAP
		// keeps the encoded text on one line with no line breaks.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		// 参数拼String json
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
						// On a network failure the view is clickable again, but its state and the
						// count stay unchanged.
						view.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(tag, "获取文章信息数据，成功连接服务器");
						// The view is made clickable again before the reply is parsed, so a reply
						// without code 200, or one that is not JSON, still frees the button.
						view.setClickable(true);
						try {
							JSONObject serverJObj = new JSONObject(
									responseInfo.result);
							Log.e(tag, "点赞信息数据：" + serverJObj.toString());
							// 要先判断返回码
							if (serverJObj.getInt("returnCode") == 200) {
								if ("执行成功".equals(serverJObj
										.getString("data"))) {
									
									in_user_isLike = "1";
									img_like.setImageDrawable(getResources().getDrawable(R.drawable.like2));
									// For example, with in_count "5" the label shows "6" and
									// in_count becomes "6".
									int count =Integer.parseInt(in_count);
									tv_like.setText(((count+1)+""));
									tv_like.setTextColor(getResources().getColor(R.color.appcolor2));
									in_count=(count+1)+"";
									
									ToastUtils.showToast(
											CommunityDetailActivity.this,
											"已点赞");
									
									// Marking the view selected sends the next tap to
									// doCancelLike.
									view.setSelected(true);
									
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 取消点赞
	 * @param view
	 */
	private void doCancelLike(final View view) {
		// Works like doLike with method "cancelLike", and on success it reverses every change
		// doLike makes.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		// 参数拼String json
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
							JSONObject serverJObj = new JSONObject(
									responseInfo.result);
							Log.e(tag, "点赞信息数据：" + serverJObj.toString());
							// 要先判断返回码
							if (serverJObj.getInt("returnCode") == 200) {
								if ("执行成功".equals(serverJObj
										.getString("data"))) {
									
									in_user_isLike = "0";
									img_like.setImageDrawable(getResources().getDrawable(R.drawable.like));
									// For example, with in_count "6" the label shows "5" and
									// in_count becomes "5".
									int count =Integer.parseInt(in_count);
									tv_like.setText(((count-1)+""));
									tv_like.setTextColor(getResources().getColor(R.color.sy_item_note));
									in_count=(count-1)+"";
									
									ToastUtils.showToast(
											CommunityDetailActivity.this,
											"取消点赞");
									
									// Clearing the flag sends the next tap back to doLike.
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
	 * 社区举报
	 */
	protected void doTipoff() {
		// Sends method "complaints" with only the key and in_id, so no user id goes with it. There
		// is no login check and no button is disabled, so each tap on report sends a new request.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rParams = new RequestParams();
		// 参数拼String json
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(this));
		map.put("in_id", in_id);
		Log.e("hudong", "in_id："+in_id);

		JSONObject jsonObj = new JSONObject(map);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "complaints"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		rParams.addBodyParameter(params);

		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(tag, "获取举报信息数据，连接服务器失败了。");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(tag, "获取举报信息数据，成功连接服务器");
						try {
							JSONObject serverJObj = new JSONObject(
									responseInfo.result);
							Log.e(tag, "举报信息数据：" + serverJObj.toString());
							// 要先判断返回码
							if (serverJObj.getInt("returnCode") == 200) {
								// A toast appears only when data equals this exact text, and the
								// toast shows the server's own data string.
								if ("已投诉，正在处理中...".equals(serverJObj
										.getString("data"))) {
									ToastUtils
											.showToast(
													CommunityDetailActivity.this,
													serverJObj
															.getString("data"));
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Every result is passed to the share SDK first, before the request code is checked, so
	    // the SDK gets the results of platform screens it opened.
	    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		case REQUEST_CODE:
			Log.e(tag,"=========这是登录回调方法");
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 分享SDK
	 */
	private void doShare() {
		
		 // The share panel offers exactly these five platforms.
		 SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
				 {
				       SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE
				 };
		 
		 //设置分享预览图片
		 UMImage image = new UMImage(this,in_pic);
		 UMShareAPI.get(this);
		 
		 UMShareListener umShareListener = new UMShareListener() {
		     @Override
		     public void onResult(SHARE_MEDIA platform) {
		    	 // platform 为所选的分享平台
		    	 Log.e(tag, "分享，分享成功了");
		    	 Toast.makeText(CommunityDetailActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
		        }
		     
		    //分享失败回调
		    @Override
		    public void onError(SHARE_MEDIA platform, Throwable t) {
		        Toast.makeText(CommunityDetailActivity.this,  " 分享失败啦", Toast.LENGTH_SHORT).show();
		    }
		    //分享取消回调
		    @Override
		    public void onCancel(SHARE_MEDIA platform) {
		        Toast.makeText(CommunityDetailActivity.this, " 分享取消了",Toast.LENGTH_SHORT).show();
		    }
		 };

		 // The shared link carries in_id and u_id as query values; u_id is empty when no id is
		 // stored.
		 u_id = preferences.getString("id", "");
		 new ShareAction(this).setDisplayList(displaylist).withText(in_title)
		 .withTitle(in_title)
		 .withTargetUrl("http://share-host.example/web20161018/consultation/ShareConsultation.html?in_id="+in_id+
				 "&u_id="+u_id)
		 .withMedia(image)
		 .setListenerList(umShareListener)
		 .open(); 
		
	}
	
	/**
	 * 弹出分享/举报的选择框
	 */
	public class PopupWindows extends PopupWindow {
		/**
		 * The constructor builds the popup and shows it straight away, so creating an instance, as
		 * onClick does, is enough to display it.
		 */
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_upload_popupwindows,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_uploadpopup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			// The popup covers the whole window. A non-null background together with focusable and
			// outside-touchable lets an outside touch or Back close it.
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			// The layout's first two buttons get new labels here: item_popupwindows_cmnvideo
			// becomes share and item_popupwindows_cmnPhoto becomes report. The third button only
			// closes the popup.
			Button shareButton = (Button) view
					.findViewById(R.id.item_popupwindows_cmnvideo);
			Button reportButton = (Button) view
					.findViewById(R.id.item_popupwindows_cmnPhoto);
			Button cancelButton = (Button) view
					.findViewById(R.id.item_popupwindows_cmncancel);
			shareButton.setText("分享");
			reportButton.setText("举报");

			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the action runs, so it does not stay on screen
					// over the share panel or the report toast.
					dismiss();
					doShare();
					}
			});
			reportButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					doTipoff();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

}
