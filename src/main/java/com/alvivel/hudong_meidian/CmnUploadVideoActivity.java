/*
 * Previews a recorded video and publishes it with a description and hairstyle tags. The file path
 * comes from the launching intent, and `init` plays it at once in a `VideoView` with media
 * controls. It also builds toggling tag chips that fill `labels`. Publishing joins the tags, reads
 * the user id, disables the button and posts one multipart request with a Base64 JSON "params"
 * field and the video as "file". A progress dialog created in the request's `onStart` tracks the
 * upload percentage and is dismissed on success or failure. Only a 200 reply reading "发布成功" closes
 * the screen.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.utils.Log;
import com.alvivel.myview.XCFlowLayout;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CmnUploadVideoActivity extends Activity implements View.OnClickListener {

	VideoView vv_videoplay;
	Button bt_publicvideo;
	EditText et_videodescribe;
	private String tag = "hudong";
	/**
	 * The same path drives both playback and the uploaded file part.
	 */
	private String path;
	/**
	 * Created in the upload callback's `onStart`; `onFailure` and `onSuccess` dismiss it, relying
	 * on `onStart` having run first for the same request.
	 */
	private ProgressDialog progressDialog;
	LinearLayout ll_return_include;
	/**
	 * Entries are tag text plus a trailing space, so concatenation yields space-separated tags.
	 */
	ArrayList<String> labels = new ArrayList<String>();
	XCFlowLayout flowlayout2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.cmnuploadvideo);
		path = getIntent().getStringExtra("path");
		init();
	}

	private void init() {
		flowlayout2 = (XCFlowLayout) findViewById(R.id.flowlayout2);
		// Must follow the `flowlayout2` lookup, since `addLabel` adds its chips to it.
		addLabel();
		et_videodescribe = (EditText) findViewById(R.id.et_videodescribe);
		vv_videoplay = (VideoView) findViewById(R.id.vv_videoplay);
		ll_return_include = (LinearLayout) findViewById(R.id.ll_return_include);
		bt_publicvideo = (Button) findViewById(R.id.bt_publicvideo);
		ll_return_include.setOnClickListener(this);
		// Playback begins as soon as the screen is built; the completion listener only shows a
		// toast, so the video stops at its end rather than looping.
		bt_publicvideo.setOnClickListener(this);
		//创建并设置MediaController
		vv_videoplay.setMediaController(new MediaController(this));
		//设置监听器
		vv_videoplay.setOnCompletionListener(new MyPlayerOnCompletionListener());
		//设置要播放的视频
		vv_videoplay.setVideoPath(path);
		//开始播放
		vv_videoplay.start();
	}

	private void addLabel() {
		String[] mNames = new String[] { "刘海", "波波头", "齐肩发型", "梨花头", "沙宣头",
				"蘑菇头", "大背头", "子弹头", "朋克", "欧美发型", "韩式发型", "日系发型", "编发教程", "养发护发",
				"其他" };
		// 生成MarginLayoutParams布局参数
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置子View之间的间隔
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		for (int i = 0; i < mNames.length; i++) {
			final TextView view = new TextView(this);
			view.setText(mNames[i]);
			// Chip ids 0–14 are never seen by the activity's `onClick`, because each chip has its
			// own listener.
			view.setId(i);
			view.setTextColor(getResources().getColor(R.color.sy_beauty_type));
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg));
			flowlayout2.addView(view, lp);
			
			// "Selected" here marks an unchosen chip; the click handler inverts it and adds the
			// text when a chip leaves the selected state.
			view.setSelected(true);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(tag, "是否被点击："+view.isSelected());
					String text = view.getText().toString();
					if(view.isSelected()){
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg2));
						labels.add(text+" ");
						view.setSelected(false);
					}else{
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg));
						// Removes the first equal entry, which is this chip's own, since it was
						// added once when chosen.
						labels.remove(text+" ");
						view.setSelected(true);
					} 
				}
			}
			);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_publicvideo:
			//说明视频信息
			String describe = et_videodescribe.getText().toString().trim();
			
			//拼接所选的标签
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < labels.size(); i++) {
				sb.append(labels.get(i));
			}
			String label= sb.toString();
			Log.e(tag, "标签内容有："+label);
			
			SharedPreferences sp = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
			// Empty string when no id has been saved.
			String u_id = sp.getString("id", "");
			bt_publicvideo.setText("正在发布...");
			// Stays disabled until the request finishes, so a second upload cannot start
			// meanwhile.
			bt_publicvideo.setEnabled(false);
			//上传视频的各种信息
			uploadVideoInfo(describe,label,u_id);
			break; 
		case R.id.ll_return_include:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	//上传绑定的数据
	private void uploadVideoInfo(String describe, String label,String u_id) {
		//上传文件，设置超时的内容
		HttpUtils httpUtils = new HttpUtils(60000);
		// Replaces the 60 000 ms given to the constructor with 300 000 ms (five minutes), leaving
		// room for large video files.
		httpUtils.configTimeout(300000);
		// Text parts are encoded as UTF-8, so Chinese descriptions and tags reach the server
		// intact.
		RequestParams rparams = new RequestParams("UTF-8");
		//追加的参数
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(this));
		map.put("u_id", u_id);
		map.put("in_title", describe);
		map.put("in_key", label);
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "addVideoInformation"));
		paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(),Base64.NO_WRAP)));
		//追加固定的参数
		rparams.addBodyParameter(paramList);
		//追加上传的视频文件内容
		rparams.addBodyParameter("file",new File(path));
		
		// Shared endpoint; the "method" field selects the video operation.
		String webPath = Net.getIP(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams, new  RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(tag, "上传视频信息，连接服务器失败");
				// Dismissed before the button is restored, so the user can see the failure toast
				// and retry.
				progressDialog.dismiss();
				bt_publicvideo.setText("发布");
				bt_publicvideo.setEnabled(true);
				ToastUtils.showToast(CmnUploadVideoActivity.this, "连接失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				// Any answer but "发布成功" leaves the screen open with the button usable again.
				bt_publicvideo.setText("发布");
				bt_publicvideo.setEnabled(true);
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					Log.e(tag, "===上传视频信息返回的数据："+data);
					// A non-200 code, another message or a parse error leaves the screen open,
					// with the button already restored above.
					if(data.getInt("returnCode")==200){
						//判断是否发布成功
						if(data.get("data").toString().equals("发布成功")){
							ToastUtils.showToast(CmnUploadVideoActivity.this, "发布成功");
							CmnUploadVideoActivity.this.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			//上传过程中的监听
			public void onLoading(long total, long current, boolean isUploading) {
                // Only upload progress is shown. For example, 2 500 000 of 10 000 000 bytes gives
                // 2500000 / 10000000 × 100 = 25 percent.
                if (isUploading) {
                	int currents = (int)current;
                	float progress = (float) currents / total * 100;
                	progressDialog.setProgress((int)progress);
                }
            }
			
			//设置开始上传时要执行的方法
			public void onStart() {
				 // A new dialog is made for every upload. A horizontal ProgressDialog's maximum
				 // defaults to 100, so the percentage from `onLoading` maps straight onto it.
				 progressDialog = new ProgressDialog(CmnUploadVideoActivity.this);
				 progressDialog.setTitle("请稍等...");
				 // 设置ProgressDialog为水平，这个只对Progress有用。
				 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				 // 设置ProgressDialog能否点击取消
				 progressDialog.setCancelable(true);
				 // 设置点击ProgressDialog外部时是否取消
				 progressDialog.setCanceledOnTouchOutside(false);
				 // The back key can cancel the dialog, but no cancel listener is set, so
				 // cancelling only hides it and the upload keeps running.
				 progressDialog.show();
			}
		});
	}
	
	//生成视频的缩略图
	 private Bitmap createBitmapThumbnail(String videoPath) {
		     return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		  }
	
	 /**
	  * Runs when playback reaches the end and only shows a toast.
	  */
	 class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
		    @Override
		    public void onCompletion(MediaPlayer mp) {
		        ToastUtils.showToast(CmnUploadVideoActivity.this, "播放完成了");
		    }
		}
}
