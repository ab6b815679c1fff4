/*
 * Binds a list of post maps to list rows of two layouts: an image-grid row and a video-thumbnail
 * row. The layout for each row comes from that row's "in_type". getItemViewType and
 * getViewTypeCount make the list view recycle a row only into a slot of the same type, so getView
 * can cast a recycled row's tag to the matching holder. Avatar, name and sex come from the one
 * userMap shared by all rows, while the content comes from each row's own map. Like and share taps
 * go through this adapter's onClick to the Callback, with the row position carried in the tapped
 * view's tag.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.socialize.utils.Log;
import com.alvivel.hudong_meidian.ImagePagerActivity;
import com.alvivel.hudong_meidian.R;
import com.alvivel.hudong_meidian.VideoPlayActivity;
import com.alvivel.myview.CircleImageView;
import com.alvivel.myview.NoScrollGridView;
import com.alvivel.myview.ScalableVideoView;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicAdapter extends BaseAdapter implements View.OnClickListener{
	 /**
	  * Kept by reference, not copied. Each row map must carry in_type, in_key, in_time, in_title,
	  * in_count, in_pic and in_user_isLike, because getView calls toString on each one and a
	  * missing key throws NullPointerException.
	  */
	 private ArrayList<HashMap<String, Object>> list;
	 private Context context;
	 LayoutInflater mInflater;
	 String tag="hudong";
	 /**
	  * Supplies u_pic, u_name and u_sex for every row, so every post shows the same author.
	  */
	 private HashMap<String, String> userMap;
	 public static final int REQUEST_CODE = 1;
	 /**
	  * Reported by getViewTypeCount. The list view requires each type to fall in 0 to VIEW_TYPE -
	  * 1, which TYPE_IMAGE 0 and TYPE_VIDEO 1 satisfy.
	  */
	 final int VIEW_TYPE = 2;
	 final int TYPE_IMAGE = 0;
	 final int TYPE_VIDEO = 1;
	 /**
	  * Receives each like and share click through onClick, so it must be non-null before any row
	  * is tapped.
	  */
	 private Callback mCallback;
public DynamicAdapter(Context context,ArrayList<HashMap<String, Object>> list,Callback mCallback,HashMap<String, String> userMap) {
		 this.context=context;
		 this.list=list;
		 mInflater = LayoutInflater.from(this.context);
		 this.mCallback = mCallback;
		 this.userMap = userMap;
	}
@Override
public int getCount() {
	return list.size();
}
@Override
public int getItemViewType(int position) {
	// Any in_type other than "2", for example "1", falls back to the image layout.
	int lei = 0;
	lei = TYPE_IMAGE;
	// in_type 为 "2" 的条目按视频类型处理
	if ("2".equals(list.get(position).get("in_type").toString())) {
			lei = TYPE_VIDEO;
	}
	return lei;
}
/**
 * 返回所有的布局数
 */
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
	ViewHolderImage vhImage = null;//图集
	ViewHolderVideo vhVideo = null;//视频
	// Computed once and used for inflating, fetching the holder and binding, so all three steps
	// work on the same layout.
	final int type = getItemViewType(position);
	//在这里处理holder
	if (null == convertView) {
		switch (type) {
			case TYPE_IMAGE:
				// Inflated with a null parent, so the layout's root is not given layout parameters
				// from the list view.
				convertView=mInflater.inflate(R.layout.communityone, null);
				vhImage=new ViewHolderImage();
				vhImage.img_head=(CircleImageView) convertView.findViewById(R.id.img_head);
			       vhImage.tv_nickname=(TextView) convertView.findViewById(R.id.tv_nickname);
			       vhImage.tv_label=(TextView) convertView.findViewById(R.id.tv_label);
			       vhImage.tv_publictime=(TextView) convertView.findViewById(R.id.tv_publictime);
			       vhImage.tv_describe=(TextView) convertView.findViewById(R.id.tv_describe);
			       vhImage.img_showsex=(ImageView) convertView.findViewById(R.id.img_showsex);
			       vhImage.gdv_community=(NoScrollGridView) convertView.findViewById(R.id.gdv_community);
			       vhImage.ll_like=(LinearLayout) convertView.findViewById(R.id.ll_like);
			       vhImage.tv_like=(TextView) convertView.findViewById(R.id.tv_like);
			       vhImage.ll_share=(LinearLayout) convertView.findViewById(R.id.ll_share);
			       vhImage.img_like=(ImageView) convertView.findViewById(R.id.img_like);
				Log.e(tag, "convertview = TYPE_IMAGE");
				// Storing the holder in the tag lets later recycles of this row skip the
				// findViewById lookups.
				convertView.setTag(vhImage);
				break;
			case TYPE_VIDEO:
				convertView=mInflater.inflate(R.layout.communityvideo, null);
				vhVideo = new ViewHolderVideo();
				   vhVideo.img_head2=(CircleImageView) convertView.findViewById(R.id.img_head2);
				   vhVideo.tv_nickname2=(TextView) convertView.findViewById(R.id.tv_nickname2);
				   vhVideo.tv_label2=(TextView) convertView.findViewById(R.id.tv_label2);
				   vhVideo.tv_publictime2=(TextView) convertView.findViewById(R.id.tv_publictime2);
				   vhVideo.tv_describe2=(TextView) convertView.findViewById(R.id.tv_describe2);
				   vhVideo.img_sex=(ImageView) convertView.findViewById(R.id.img_sex);
				   vhVideo.img_play=(ImageView) convertView.findViewById(R.id.img_play);
				   vhVideo.img_showvideothubnail=(ImageView) convertView.findViewById(R.id.img_showvideothubnail);
				   // The video layout uses the same ids for ll_like, tv_like, ll_share and
				   // img_like as the image layout, so the callback sees the same view ids from
				   // either row type.
				   vhVideo.ll_like=(LinearLayout) convertView.findViewById(R.id.ll_like);
				       vhVideo.tv_like=(TextView) convertView.findViewById(R.id.tv_like);
				       vhVideo.ll_share=(LinearLayout) convertView.findViewById(R.id.ll_share);
				       vhVideo.img_like=(ImageView) convertView.findViewById(R.id.img_like);
				Log.e(tag, "convertview = TYPE_IMAGE");
				convertView.setTag(vhVideo);
				break;
		}
	}else {
		switch (type) {
			case TYPE_IMAGE:
				// A recycled row always has the same view type as the position, so its tag holds a
				// ViewHolderImage here.
				vhImage = (ViewHolderImage) convertView.getTag();
				Log.e(tag, "convertview = TYPE_IMAGE");
				break;
			case TYPE_VIDEO:
				vhVideo = (ViewHolderVideo) convertView.getTag();
				break;
		}
	}
	switch (type) {
		case TYPE_IMAGE:
			//头像
			 BitmapUtils bitmapUtils3=new BitmapUtils(context);
		       bitmapUtils3.display(vhImage.img_head,userMap.get("u_pic"));
		       //内容
		       vhImage.tv_label.setText(list.get(position).get("in_key").toString());
		       vhImage.tv_publictime.setText(list.get(position).get("in_time").toString());
		       vhImage.tv_describe.setText(list.get(position).get("in_title").toString());
		       vhImage.tv_like.setText(list.get(position).get("in_count").toString());
			       vhImage.tv_nickname.setText(userMap.get("u_name"));
		       //图片设置
		       final ArrayList<String> infoPic=   (ArrayList<String>) ( list.get(position).get("in_pic"));
		       // A fresh grid adapter is set on every bind, replacing the pictures of whatever row
		       // this view showed before.
		       CmnImgGridItemAdapter adapter = new CmnImgGridItemAdapter(context,infoPic);
		       vhImage.gdv_community.setAdapter(adapter);
		       vhImage.gdv_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Here position is the tapped grid cell, not the list row, and it shadows
						// the outer parameter. A tap on the third picture passes 2 together with
						// the row's whole picture list.
						imageBrowser(position, infoPic);
					}
				
				});
		       String u_sex=userMap.get("u_sex");
			   if ("女".equals(u_sex)) {
				   vhImage.img_showsex.setImageDrawable(context.getResources().getDrawable(R.drawable.girl));
			   }
			   else {
				   vhImage.img_showsex.setImageDrawable(context.getResources().getDrawable(R.drawable.boy));
			   }
		       // in_user_isLike "1" selects the like area and applies the filled icon and accent
		       // color; any other value resets all three. The else branch matters because a
		       // recycled row still holds the previous row's like state.
		       String in_user_isLike = list.get(position).get("in_user_isLike").toString();
		       if ("1".equals(in_user_isLike)) {
		    	   vhImage.ll_like.setSelected(true);
		    	   vhImage.img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.like2));
		    	   vhImage.tv_like.setTextColor(context.getResources().getColor(R.color.appcolor2));
		       }else {
		    	   vhImage.ll_like.setSelected(false);
		    	   vhImage.img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.like));
		    	   vhImage.tv_like.setTextColor(context.getResources().getColor(R.color.sy_item_note));
		       }
	          // The row position goes into the tag so the callback can tell which row was tapped.
	          // The listener is this adapter itself.
	          vhImage.ll_like.setTag(position);
	          vhImage.ll_like.setOnClickListener( this);
	          vhImage.ll_share.setTag(position);
	          vhImage.ll_share.setOnClickListener( this);
			break;
		case TYPE_VIDEO:
			   //头像
			 BitmapUtils bitmapUtils2=new BitmapUtils(context);
		       bitmapUtils2.display(vhVideo.img_head2,userMap.get("u_pic"));
		       //视频图片
		       ArrayList<String> videoList=   (ArrayList<String>) ( list.get(position).get("in_pic"));
		       // Only the first in_pic entry is used as the video path, and an empty list throws
		       // IndexOutOfBoundsException.
		       final    String url =videoList.get(0).toString();
		       vhVideo.img_showvideothubnail.setTag(position);
		       // Each bind installs a new listener that captures this row's url, replacing the
		       // listener left from the row this view showed before.
		       vhVideo.img_showvideothubnail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
				    	   Intent intent=new Intent( context, VideoPlayActivity.class);
				    	   intent.putExtra("path", url);
				    	   context.startActivity(intent);
					}
				});
		       vhVideo.tv_label2.setText(list.get(position).get("in_key").toString());
		       vhVideo.tv_publictime2.setText(list.get(position).get("in_time").toString());
		       vhVideo.tv_describe2.setText(list.get(position).get("in_title").toString());
		       vhVideo.tv_like.setText(list.get(position).get("in_count").toString());
			       vhVideo.tv_nickname2.setText(userMap.get("u_name"));
			       String u_sex2=userMap.get("u_sex");
				   if ("女".equals(u_sex2)) {
					   vhVideo.img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.girl));
				   }
				   else {
					   vhVideo.img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.boy));
				   }
			       // Same like-state rule as the image branch: "1" means liked, and every other
			       // value resets the selection, icon and color.
			       String in_user_isLike2 = list.get(position).get("in_user_isLike").toString();
			       if ("1".equals(in_user_isLike2)) {
			    	   vhVideo.ll_like.setSelected(true);
			    	   vhVideo.img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.like2));
			    	   vhVideo.tv_like.setTextColor(context.getResources().getColor(R.color.appcolor2));
			       }else {
			    	   vhVideo.ll_like.setSelected(false);
			    	   vhVideo.img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.like));
			    	   vhVideo.tv_like.setTextColor(context.getResources().getColor(R.color.sy_item_note));
			       }
		          // The tag and the listener only both need to be set before a click, so their
		          // order here does not matter.
		          vhVideo.ll_like.setOnClickListener( this);
		          vhVideo.ll_like.setTag(position);
		          vhVideo.ll_share.setTag(position);
		          vhVideo.ll_share.setOnClickListener( this);
			break;
	}

	return convertView;
}
  //查看大图
    protected void imageBrowser(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("storeImgsList2", urls);
		context.startActivity(intent);
	}
	/**
	 * Implemented by the adapter's owner to handle like and share taps for any row.
	 */
	public interface Callback {
		public void onItemClick(View v);
	}
@Override
public void onClick(View v) {
	// Forwards like and share clicks; v's tag holds the row position that getView set.
	mCallback.onItemClick(v);
}
/**
 * Caches the image row's child views and is stored as that row's tag.
 */
class ViewHolderImage{
	   CircleImageView img_head;
	   TextView tv_nickname,tv_label,tv_publictime,tv_describe;
	   ImageView img_showsex;
	   NoScrollGridView gdv_community;
	   LinearLayout ll_like,ll_share;
	   TextView tv_like;
	   ImageView img_like;
}

/**
 * Caches the video row's child views, looked up by the ids of the communityvideo layout.
 */
class ViewHolderVideo{
	   CircleImageView img_head2;
	   TextView tv_nickname2,tv_label2,tv_publictime2,tv_describe2;
	   ImageView img_sex,img_play;
	   ScalableVideoView img_showvideo;
	   ImageView img_showvideothubnail;
	   LinearLayout ll_like,ll_share;
	       TextView tv_like;
	       ImageView img_like;
}
}
