/*
 * Binds a list of review maps to list rows, each showing an avatar, user name, star rating, text,
 * time and an optional grid of review pictures. getView reuses rows through a ViewHolder kept in
 * the view's tag, fills every widget from fixed map keys, and gives the picture grid its own
 * adapter and click listener. Tapping a picture calls imageBrowser, which opens ImagePagerActivity
 * with the tapped index and the whole URL list of that review.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.alvivel.hudong_meidian.ImagePagerActivity;
import com.alvivel.hudong_meidian.R;
import com.alvivel.myview.CircleImageView;
import com.alvivel.myview.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帖子详情listview评论专用adapter
 * 
 *
 */
public class ReviewAdapter extends BaseAdapter {

    String tag = "hudong";
    Context context;
    LayoutInflater mInflater;
    List<HashMap<String, Object>> list;
    /**
     * Replaced on every bind that has pictures, so it only ever refers to the grid adapter of the
     * row bound last.
     */
    ReviewImg_gridAdapter reviewImg_gridAdapter;// 适配器
    ArrayList<String> positionList;

    public ReviewAdapter(Context context, List<HashMap<String, Object>> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        
        positionList = new ArrayList<String>();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false makes the ListView consult isEnabled for each row; that method is inherited
     * from BaseAdapter.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * convertView就是我们的缓存视图 
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // 获得视图
            convertView = mInflater.inflate(R.layout.review_item, null);
            // 获得viewholder
            viewHolder = new ViewHolder();
            // 获得控件
            viewHolder.cimg_review = (CircleImageView) convertView.findViewById(R.id.cimg_review);// 用户头像
            viewHolder.tv_review_tell = (TextView) convertView.findViewById(R.id.tv_review_tell);// 用户名
            viewHolder.rtb_review_title = (RatingBar) convertView.findViewById(R.id.rtb_review_title);// 评分
            viewHolder.tv_review_text = (TextView) convertView.findViewById(R.id.tv_review_text);// 评论内容
            viewHolder.tv_review_time = (TextView) convertView.findViewById(R.id.tv_review_time);// 评论时间
            viewHolder.gdv_review = (NoScrollGridView) convertView.findViewById(R.id.gdv_review); //评论图片
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A new BitmapUtils is built on every bind; display loads the u_pic URL into the avatar
        // asynchronously.
        BitmapUtils bitmapUtils = new BitmapUtils(context);

        bitmapUtils.display(viewHolder.cimg_review, list.get(position).get("u_pic").toString());
        viewHolder.tv_review_tell.setText(list.get(position).get("u_name").toString());// 用户名
        // Each value is read with toString, so a missing key throws NullPointerException; ap_level
        // must parse as a float, e.g. "3.5" fills three and a half stars.
        viewHolder.rtb_review_title.setRating(Float.parseFloat(list.get(position).get("ap_level").toString()));// 评分
        viewHolder.tv_review_text.setText(list.get(position).get("ap_text").toString());// 评论内容 
        viewHolder.tv_review_time.setText(list.get(position).get("ap_time").toString());// 评论时间 
        
        // 设置图片
        @SuppressWarnings("unchecked")
		final ArrayList<String> picList = (ArrayList<String>) list.get(position).get("ap_pic");
        // Visibility is set on both paths because a recycled row keeps the state of the review it
        // showed before; a null or empty picture list hides the grid.
        if (picList == null || picList.size() == 0) {
        	viewHolder.gdv_review.setVisibility(View.GONE);
		}else {
			viewHolder.gdv_review.setVisibility(View.VISIBLE);
	        reviewImg_gridAdapter = new ReviewImg_gridAdapter(context, picList);
	        viewHolder.gdv_review.setAdapter(reviewImg_gridAdapter);
		}
        
        // The listener is set on each bind so it captures this row's picList; the inner position
        // is the tapped picture's index, not the row's.
        viewHolder.gdv_review.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转至图片浏览器
				imageBrowser(position,picList);
			}
		});
        
        return convertView;
    }
    
    /**
     * 此方法跳转至查看大图
     * 
     * @param position
     * @param urls
     */
    protected void imageBrowser(int position, ArrayList<String> urls) {

        // Sends the tapped index as position and the review's URL list as storeImgsList2, so the
        // image viewer can open at that picture.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("storeImgsList2", urls);
        context.startActivity(intent);
    }

    class ViewHolder {
        CircleImageView cimg_review;
        TextView tv_review_tell;
        RatingBar rtb_review_title;
        TextView tv_review_text;
        TextView tv_review_time;
        LinearLayout ll_morereviewpic;
        ImageView imgs_review;
        
        
        NoScrollGridView gdv_review;//评论图片

    }
}
