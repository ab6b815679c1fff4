/*
 * Binds community feed records, each a string-keyed map, to list rows of three layouts chosen by
 * in_type: image posts with a grid of pictures, news items with one picture and a read count, and
 * video posts with a thumbnail that opens a player screen. getView inflates or reuses a row, keeps
 * its views in a holder stored as the row tag, then fills them from the record and its nested
 * in_user_or_admin map of author details. Video thumbnails are decoded on a background thread by
 * createVideoThumbnail and handed back through a Handler in setVideo. Taps on like, share and (in
 * image rows) avatar views carry the row index as their tag and go to the Callback given to the
 * constructor, while taps on pictures and thumbnails start activities directly.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.utils.Log;
import com.alvivel.hudong_meidian.ImagePagerActivity;
import com.alvivel.hudong_meidian.R;
import com.alvivel.hudong_meidian.VideoPlayActivity;
import com.alvivel.myview.CircleImageView;
import com.alvivel.myview.NoScrollGridView;
import com.alvivel.myview.ScalableVideoView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the like, share and avatar views of all rows, so one Callback
 * serves the whole list.
 */
public class CommunityItemAdapter extends BaseAdapter implements
		View.OnClickListener {
	

	public static final int REQUEST_CODE = 1;
	String tag="hudong";

	private Context context;
	private List<HashMap<String, Object>> list;
	/**
	 * Types run from 0 to 2 to match getItemViewType, and the list keeps one recycle pool for each
	 * type.
	 */
	final int VIEW_TYPE = 3;
	final int TYPE_IMAGE = 0;
	final int TYPE_INFO = 1;
	final int TYPE_VIDEO = 2;

	public boolean isScrolling = false;

	private MyVideoThumbLoader mVideoThumbLoader;

	LayoutInflater mInflater;
	MediaMetadataRetriever mmr;

	public CommunityItemAdapter(Context context,
			List<HashMap<String, Object>> list, Callback mCallback) {
		super();
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.mCallback = mCallback;
		mmr = new MediaMetadataRetriever();
		mVideoThumbLoader = new MyVideoThumbLoader();
	}

	/**
	 * Shows a video's thumbnail without blocking the list: it tags the thumbnail view with the
	 * url, decodes a frame on a new thread, and posts the frame back to the calling thread. Of the
	 * parameters, only thumbnailView and url are read.
	 */
	public void setVideo(final ScalableVideoView videoView,
			final String url, final ImageView img_play,
			final ImageView thumbnailView) {
		
		
		
		// Created on the calling thread, which is the UI thread inside getView, so handleMessage
		// runs where views may be changed.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 1:
					Bitmap btp = (Bitmap) msg.obj;
					// A recycled row shows another video by now: its own load sets its thumbnail.
					if (url.equals(thumbnailView.getTag(R.id.img_showvideothubnail))) {
						thumbnailView.setImageBitmap(btp);
					}

					break;

				default:
					break;
				}
			}

		};

		// The tag must be set before the thread starts, so even a fast decode finds it; a later
		// bind of the same view overwrites it with its own url.
		thumbnailView.setTag(R.id.img_showvideothubnail, url);
		// 获取视频缩略图
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Returns null when the source can't be read; if the tag still matches,
				// setImageBitmap(null) then clears the thumbnail.
				Bitmap btp = createVideoThumbnail(url, 700,
						406);
				Message mg = new Message();
				mg.what = 1;
				mg.obj = btp;
				handler.sendMessage(mg);
			}
		}) {
		}.start();

	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		int type=0;
		// Example: in_type "2" gives TYPE_VIDEO, "0" gives TYPE_INFO, and any other text, such as
		// "1", gives TYPE_IMAGE. A record without in_type throws on toString.
		String in_type=list.get(position).get("in_type").toString();
		if("2".equals(in_type)){
		     type = TYPE_VIDEO;
		}else{
			type = "0".equals(in_type) ? TYPE_INFO : TYPE_IMAGE;
		}
		return  type;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;

	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		// 初始化页面
		ViewHolderImage vhImage = null;
		ViewHolderInfo vhInfo = null;
		ViewHolderVideo vhVideo = null;
		// The list only passes back a row created for the same type, so each tag cast in the else
		// branch matches the holder built here.
		if (convertView == null) {
			switch (type) {
			case TYPE_IMAGE:
				convertView = mInflater.inflate(R.layout.communityone, null);
				vhImage = new ViewHolderImage();
				vhImage.img_head = (CircleImageView) convertView
						.findViewById(R.id.img_head);
				vhImage.tv_nickname = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				vhImage.tv_label = (TextView) convertView
						.findViewById(R.id.tv_label);
				vhImage.tv_publictime = (TextView) convertView
						.findViewById(R.id.tv_publictime);
				vhImage.tv_describe = (TextView) convertView
						.findViewById(R.id.tv_describe);
				vhImage.img_showsex=(ImageView) convertView.findViewById(R.id.img_showsex);
				vhImage.gdv_community=(NoScrollGridView) convertView.findViewById(R.id.gdv_community);
				
				
				//点赞的话一整行都要
				vhImage.ll_like=(LinearLayout) convertView.findViewById(R.id.ll_like);
				vhImage.tv_like=(TextView) convertView.findViewById(R.id.tv_like);
				
				vhImage.ll_share=(LinearLayout) convertView.findViewById(R.id.ll_share);
				
				vhImage.img_like=(ImageView) convertView.findViewById(R.id.img_like);
				Log.e(tag, "convertview = TYPE_IMAGE");
				convertView.setTag(vhImage);
				break;
			case TYPE_INFO:
				// 说明是资讯部分的
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_zixun, null);
				vhInfo = new ViewHolderInfo();
				vhInfo.img_zixun = (ImageView) convertView
						.findViewById(R.id.img_zixun);
				vhInfo.zixun_title = (TextView) convertView
						.findViewById(R.id.zixun_title);
				vhInfo.zixun_content = (TextView) convertView
						.findViewById(R.id.zixun_content);
				vhInfo.zixun_time = (TextView) convertView
						.findViewById(R.id.zixun_time);
				vhInfo.zixun_yuelan = (TextView) convertView
						.findViewById(R.id.zixun_yuelan);
				convertView.setTag(vhInfo);
				break;
			case TYPE_VIDEO:
				// 说明是视频部分的
				// type是视频的时候就写视频的
				convertView = mInflater.inflate(R.layout.communityvideo, null);
				vhVideo = new ViewHolderVideo();
				vhVideo.img_head2 = (CircleImageView) convertView
						.findViewById(R.id.img_head2);
				vhVideo.tv_nickname2 = (TextView) convertView
						.findViewById(R.id.tv_nickname2);
				vhVideo.tv_label2 = (TextView) convertView
						.findViewById(R.id.tv_label2);
				vhVideo.tv_publictime2 = (TextView) convertView
						.findViewById(R.id.tv_publictime2);
				vhVideo.tv_describe2 = (TextView) convertView
						.findViewById(R.id.tv_describe2);
				vhVideo.img_sex = (ImageView) convertView
						.findViewById(R.id.img_sex);
				vhVideo.img_play = (ImageView) convertView
						.findViewById(R.id.img_play);// 播放按钮
				vhVideo.img_showvideothubnail=(ImageView)convertView.findViewById(R.id.img_showvideothubnail);//视频缩略图
				
				//点赞
			    vhVideo.ll_like=(LinearLayout) convertView.findViewById(R.id.ll_like);
				vhVideo.tv_like=(TextView) convertView.findViewById(R.id.tv_like);
				
				vhVideo.ll_share=(LinearLayout) convertView.findViewById(R.id.ll_share);
				
				vhVideo.img_like=(ImageView) convertView.findViewById(R.id.img_like);
				
				Log.e(tag, "convertview = TYPE_IMAGE");
				convertView.setTag(vhVideo);
				break;

			}
		} else {
			switch (type) {
			case TYPE_IMAGE:
				vhImage = (ViewHolderImage) convertView.getTag();
				Log.e(tag, "convertview = TYPE_IMAGE");
				break;
			case TYPE_INFO:
				vhInfo = (ViewHolderInfo) convertView.getTag();
				break;
				
			case TYPE_VIDEO:
				vhVideo = (ViewHolderVideo) convertView.getTag();
				break;
			}

		}
		// 获取到页面以后就把值给加载到页面中
		switch (type) {
		case TYPE_IMAGE:

			
			
			// A new BitmapUtils is built on every bind. The avatar url comes from the nested
			// author map, which every image and video record must carry.
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(vhImage.img_head,
					((HashMap<String, Object>) list.get(position).get(
							"in_user_or_admin")).get("u_pic").toString());
			vhImage.tv_label.setText(list.get(position).get("in_key")
					.toString());
			vhImage.tv_publictime.setText(list.get(position).get("in_time")
					.toString());
			vhImage.tv_describe.setText(list.get(position).get("in_title").toString());
			vhImage.tv_like.setText(list.get(position).get("in_count").toString());
			vhImage.tv_nickname.setText(((HashMap<String, Object>) list.get(position).get(
							"in_user_or_admin")).get("u_name").toString());
			
			//这里就是获取到图片的集合,一个动态中的图片集合
			final ArrayList<String> infoPic = (ArrayList<String>) list
					.get(position).get("in_pic");
			CmnImgGridItemAdapter adapter = new CmnImgGridItemAdapter(context, infoPic);
			vhImage.gdv_community.setAdapter(adapter);
			// This listener's position is the tapped picture's index within the grid, not the row
			// index, and it becomes the page that ImagePagerActivity opens on.
			vhImage.gdv_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					imageBrowser(position, infoPic);
					
				}
			});
			
			
			
			//性别判断
			String u_sex=((HashMap<String, Object>) list.get(position).get(
					"in_user_or_admin")).get("u_sex").toString();
			// Any value other than "女", including an empty one, shows the boy icon.
			if("女".equals(u_sex)){
				vhImage.img_showsex.setImageDrawable(context.getResources().getDrawable(R.drawable.girl));
			}else{
				vhImage.img_showsex.setImageDrawable(context.getResources().getDrawable(R.drawable.boy));
			}
			
			String in_user_isLike=list.get(position).get("in_user_isLike").toString();
			// Both branches set the selection, the icon and the text colour, because a recycled
			// row may still show the previous record's like state. Example: "1" selects the row
			// with like2 and appcolor2, while "0" or any other text resets it to like and
			// sy_item_note.
			if("1".equals(in_user_isLike)){
				vhImage.ll_like.setSelected(true);
				vhImage.img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.like2));
				vhImage.tv_like.setTextColor(context.getResources().getColor(R.color.appcolor2));
			}else{

				vhImage.ll_like.setSelected(false);
				vhImage.img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.like));
				vhImage.tv_like.setTextColor(context.getResources().getColor(R.color.sy_item_note));
			}
			
			
			
			//点击事件
			vhImage.ll_like.setTag(position);
			vhImage.ll_like.setOnClickListener(this);
			vhImage.ll_share.setTag(position);
			vhImage.ll_share.setOnClickListener(this);
			vhImage.img_head.setTag(position);
			vhImage.img_head.setOnClickListener(this);

			
			break;
		case TYPE_INFO:
			//说明资讯就用picasso加载
			convertView.measure(0, 0);
			int width=convertView.getMeasuredWidth();
			int height=convertView.getMeasuredHeight();
			// Only the first in_pic entry is shown, so an empty list throws here.
			String img= ((ArrayList<String>) list.get(position).get("in_pic")).get(0).toString();
			//获取到图片，然后按照convertView的宽高来加载
			Picasso.with(context).load(img).resize(width, height).into(vhInfo.img_zixun);
			vhInfo.zixun_title.setText(" "+list.get(position).get("in_key").toString()+" ");
			vhInfo.zixun_content.setText(list.get(position).get("in_title").toString());
			//时间
			vhInfo.zixun_time.setText(list.get(position).get("in_time").toString());
			
			//阅读量
			//in_count
			Double dou=Double.valueOf(list.get(position).get("in_count").toString());
			if(dou>10000){
				//文字+万
				DecimalFormat df=new DecimalFormat("0.0"); 
				String s=df.format((dou/10000));
				vhInfo.zixun_yuelan.setText(s+"万");
			}else{
				vhInfo.zixun_yuelan.setText(list.get(position).get("in_count").toString());
			}
			
			break;
		case TYPE_VIDEO:

			//用户信息一定得有，不可能没有
			Log.e(tag, "是否有用户信息："+list.get(position).get("in_user_or_admin"));
			BitmapUtils bitmapUtils2 = new BitmapUtils(context);
			bitmapUtils2.display(vhVideo.img_head2,
					((HashMap<String, Object>) list.get(position).get(
							"in_user_or_admin")).get("u_pic").toString());
		
			// For video records, the first in_pic entry is the video url, used both for the
			// thumbnail and for playback.
			final String url= ((ArrayList<String>) list.get(position).get("in_pic")).get(0).toString();
			
			
			setVideo(vhVideo.img_showvideo, url, vhVideo.img_play,
					vhVideo.img_showvideothubnail);// 设置视频预览图
			//得到视频缩略图
			//给这个缩略图加一个点击时间然后打开另一个页面
			vhVideo.img_showvideothubnail.setTag(position);
			// A new listener is set on every bind, so the captured url always belongs to the
			// record now shown. The player screen receives it as the path extra.
			vhVideo.img_showvideothubnail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it=new Intent(context,VideoPlayActivity.class);
					it.putExtra("path", url);
					context.startActivity(it);
				}
			});
			vhVideo.tv_label2.setText(list.get(position).get("in_key").toString());
			vhVideo.tv_publictime2.setText(list.get(position).get("in_time").toString());
			vhVideo.tv_describe2.setText(list.get(position).get("in_title").toString());
			vhVideo.tv_like.setText(list.get(position).get("in_count").toString());
			vhVideo.tv_nickname2.setText(((HashMap<String, Object>) list.get(position).get(
							"in_user_or_admin")).get("u_name").toString());
			
			
			
			//性别判断
			String u_sex_video=((HashMap<String, Object>) list.get(position).get(
					"in_user_or_admin")).get("u_sex").toString();
			if("女".equals(u_sex_video)){
				vhVideo.img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.girl));
			}else{
				vhVideo.img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.boy));
			}
			
			// 判断是否点赞
			String in_user_isLike2 = list.get(position).get("in_user_isLike").toString();
			if ("1".equals(in_user_isLike2)) {
				vhVideo.ll_like.setSelected(true);
				vhVideo.img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.like2));
				vhVideo.tv_like.setTextColor(context.getResources().getColor(R.color.appcolor2));
			} else {
	
				vhVideo.ll_like.setSelected(false);
				vhVideo.img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.like));
				vhVideo.tv_like.setTextColor(context.getResources().getColor(R.color.sy_item_note));
			}
			// Video rows have no avatar click. Like and share carry the row index in their tags,
			// as in image rows.
			vhVideo.ll_like.setOnClickListener(this);
	
				vhVideo.ll_like.setTag(position);
				vhVideo.ll_share.setTag(position);
				vhVideo.ll_share.setOnClickListener(this);
				break;
			
		}

		

		return convertView;
	}

	/**
	 * 获取视频缩略图，在子线程中获取，免得卡
	 * @param videoPath 视频地址
	 * @param width     缩略图宽
	 * @param height    缩略图高
	 * @return 视频缩略图
	 */
	private Bitmap createVideoThumbnail(String videoPath, int width, int height) {
	    // Runs on the worker thread started by setVideo. An IllegalArgumentException or any other
	    // RuntimeException while reading leaves bitmap null, so the caller gets null instead of an
	    // exception.
	    Bitmap bitmap = null;
	    int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
	    // 创建媒体元数据检索接口的实例
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    try {
	        // 设置视频的数据源
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            // From API 14 on, the overload that takes a header map is used, which accepts
	            // network urls as well as local paths; the map passed here is empty.
	            retriever.setDataSource(videoPath, new HashMap<String, String>());
	        } else {
	            retriever.setDataSource(videoPath);
	        }
	        // 检索第一个有效帧
	        bitmap = retriever.getFrameAtTime();

	    } catch(IllegalArgumentException ex ) {

	    } catch(RuntimeException ex) {

	    } finally {
	        try {
	            // Released in finally, so the retriever is freed whether or not a frame was read.
	            retriever.release();
	        } catch (Exception ex) {
	            // Ignore failures while cleaning up.
	        }
	    }
	    // When the kind check passes and a frame exists, the frame is cropped and scaled to width
	    // by height (700 by 406 from setVideo). OPTIONS_RECYCLE_INPUT recycles the full-size
	    // frame, so only the returned bitmap may be used.
	    if((kind == MediaStore.Images.Thumbnails.MICRO_KIND) && bitmap!= null) {
	        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
	                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	    }
	    return bitmap;
	}

	class ViewHolderImage {
		CircleImageView img_head;
		TextView tv_nickname;
		TextView tv_label;// 显示标签，例如查跳蚤等
		TextView tv_publictime;// 显示发布时间
		TextView tv_describe;// 显示评论内容

		TextView tv_like;
		LinearLayout ll_like;
		LinearLayout	ll_share;
		ImageView img_showsex;
		NoScrollGridView gdv_community;
		ImageView img_like;

	}

	class ViewHolderVideo {
		CircleImageView img_head2;
		TextView tv_nickname2;
		TextView tv_label2;// 显示标签，例如查跳蚤等
		TextView tv_publictime2;// 显示发布时间
		TextView tv_describe2;// 显示评论内容
		ScalableVideoView img_showvideo;
		ImageView img_play;
		ImageView img_sex;
		TextView tv_like;
		LinearLayout ll_like;
		LinearLayout	ll_share;
		ImageView img_like;
		ImageView img_showvideothubnail;
	}

	class ViewHolderInfo {
		ImageView img_zixun; // 资讯中的图片
		TextView zixun_title;// 标签例如好店推荐
		TextView zixun_content;//内容
		TextView zixun_time;// 显示发布时间
		TextView zixun_yuelan;// 显示阅读量
	
	}
	
	/**
	 * Set by the constructor and called for every forwarded click, so it must be non-null by the
	 * time clicks arrive.
	 */
	private Callback mCallback;
	
	/**
	 * Receives the tapped view; its tag holds the row index set in getView.
	 */
	public interface Callback {
		public abstract void onItemClick(View v);
	}


	/**
	 * Opens the picture pager on the tapped index, passing the post's full url list under
	 * storeImgsList2.
	 */
	protected void imageBrowser(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("storeImgsList2", urls);
		context.startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		mCallback.onItemClick(v);
		
	}

	
	
}
