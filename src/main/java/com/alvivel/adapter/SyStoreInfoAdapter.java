/*
 * Binds home-page store maps to list rows with a picture, name, sales, reviews, type icon,
 * distance, rating and a first-order discount badge. The constructor opens the first_pref
 * preferences and initializes the shared ImageLoader, which getView then uses with
 * getDefaultOptions to load each store picture. Distance in meters is shown as meters or
 * kilometers, and the badge depends on login state from LoginUtils and the stored u_is flag.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.alvivel.hudong_meidian.R;
import com.alvivel.myview.CornerRoundImageView;
import com.alvivel.utils.LoginUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 首页店铺列表
 * 
 *
 */
public class SyStoreInfoAdapter extends BaseAdapter {

	String tag = "hudong";
	private Context context;
	private List<HashMap<String, Object>> list;
	public ImageLoader imageLoader;
	LayoutInflater mInflater;

	/**
	 * Opened on first_pref in the constructor; getView reads u_is from it on every bind, so a
	 * changed flag shows on the next redraw.
	 */
	public SharedPreferences preferences;

	public SyStoreInfoAdapter(Context context,
			List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		preferences = context.getSharedPreferences("first_pref",
				Context.MODE_PRIVATE);
		// --------------------ImageLoader的使用----------------
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		// init configures the process-wide ImageLoader singleton with LIFO task order, so rows
		// most recently scrolled into view load first; the field simply holds that singleton.
		imageLoader = ImageLoader.getInstance();
		// ------------------------------------------------
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {

			// 获得视图
			convertView = mInflater.inflate(R.layout.sy_listview_item, null);
			// 获得viewholder
			viewHolder = new ViewHolder();
			// 获得控件
			viewHolder.img_sy_store = (CornerRoundImageView) convertView
					.findViewById(R.id.img_sy_store);// 店铺图片
			viewHolder.tv_sy_storename = (TextView) convertView
					.findViewById(R.id.tv_sy_storename);
			viewHolder.img_sy_storetype = (ImageView) convertView
					.findViewById(R.id.img_sy_storetype);
			viewHolder.rtb_sy_stitle = (RatingBar) convertView
					.findViewById(R.id.rtb_sy_stitle);
			viewHolder.tv_sy_deal = (TextView) convertView
					.findViewById(R.id.tv_sy_deal);
			viewHolder.tv_sy_review = (TextView) convertView
					.findViewById(R.id.tv_sy_review);
			viewHolder.tv_sy_distance = (TextView) convertView
					.findViewById(R.id.tv_sy_distance);
			viewHolder.iv_sy_first = (ImageView) convertView
					.findViewById(R.id.iv_sy_first); // 首单立减

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		// When the list is null or empty the row is returned with no data bound.
		if (list != null && list.size() > 0) {
			// 加载图片
			imageLoader.displayImage(list.get(position).get("st_pic")
					.toString(), viewHolder.img_sy_store, getDefaultOptions());

			viewHolder.tv_sy_storename.setText(list.get(position)
					.get("st_name").toString());
			viewHolder.tv_sy_deal.setText("已售："
					+ list.get(position).get("st_num").toString());
			viewHolder.tv_sy_review.setText("评论："
					+ list.get(position).get("st_count").toString());
			// st_tid must be an integer string: 1 picks mr, 2 picks mficon, any other number picks
			// mrmficon.
			int st_type = Integer.parseInt(list.get(position).get("st_tid")
					.toString());
			if (st_type == 1) { // 美容
				viewHolder.img_sy_storetype.setImageResource(R.drawable.mr);
			} else if (st_type == 2) { // 美发
				viewHolder.img_sy_storetype.setImageResource(R.drawable.mficon);
			} else { // 美容加美发
				viewHolder.img_sy_storetype.setImageResource(R.drawable.mrmficon);
			}
			// st_distance is in meters: 1530 becomes 1.53 and is shown as 1.5km, while 850 is
			// shown as 850.0m because a float is concatenated.
			float distance = Float.parseFloat(list.get(position)
					.get("st_distance").toString());
			if (distance >= 1000) {
				DecimalFormat df = new DecimalFormat("0.0");
				String distanceKm = df.format(distance / 1000);
				viewHolder.tv_sy_distance.setText(distanceKm + "km");
			} else {
				viewHolder.tv_sy_distance.setText(distance + "m");
			}
			// st_level is parsed as a float for the star count.
			viewHolder.rtb_sy_stitle.setRating(Float.parseFloat(list
					.get(position).get("st_level").toString()));
			/**
			 * 首单立减
			 */
			String u_is = preferences.getString("u_is", "0");
			// Logged-out users always see the badge; logged-in users see it only when u_is is "0",
			// which is also the default when the key is absent.
			if (LoginUtils.isLogin(context)) {
				if (u_is.equals("0")) { // 用户有首单立减的资格
					viewHolder.iv_sy_first.setVisibility(View.VISIBLE);
				} else {
					viewHolder.iv_sy_first.setVisibility(View.GONE);
				}
			} else {
				viewHolder.iv_sy_first.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Builds fresh options on each call: icon143 is shown for an empty URI, on failure and while
	 * loading, and resetting before loading clears a recycled row's old picture.
	 */
	public static DisplayImageOptions getDefaultOptions() {
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
		b.showImageForEmptyUri(R.drawable.icon143); // resource or drawable
		b.showImageOnFail(R.drawable.icon143); // resource or drawable
		b.showImageOnLoading(R.drawable.icon143); // resource or drawable
		b.resetViewBeforeLoading(Boolean.TRUE);
		b.cacheOnDisk(Boolean.TRUE);
		b.cacheInMemory(Boolean.TRUE);
		// EXACTLY_STRETCHED scales the decoded image to the target size exactly, and RGB_565
		// stores two bytes per pixel with no alpha, half of ARGB_8888.
		b.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		b.bitmapConfig(Bitmap.Config.RGB_565);
		return b.build();
	}

	class ViewHolder {
		CornerRoundImageView img_sy_store;
		TextView tv_sy_storename;
		ImageView img_sy_storetype;
		RatingBar rtb_sy_stitle;
		TextView tv_sy_deal;
		TextView tv_sy_review;
		TextView tv_sy_distance;
		ImageView iv_sy_first;
	}
}
