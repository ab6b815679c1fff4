/*
 * Builds one center-cropped ImageView per carousel entry, loads its picture with BitmapUtils and
 * adds it to the pager; a tap opens StoreDetailActivity for that entry's store. instantiateItem
 * returns the view itself, so isViewFromObject is a plain identity check and destroyItem only
 * removes that view.
 */
package com.alvivel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvivel.bean.CarouselImages;
import com.alvivel.hudong_meidian.StoreDetailActivity;
import com.alvivel.utils.MyApplication;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 首页顶部轮播图的适配器，点击图片进入对应的店铺
 */
public class RollPagerViewAdapter extends PagerAdapter {

	private List<CarouselImages> imgList;
	private Activity activity;

	public RollPagerViewAdapter(List<CarouselImages> imgList, Activity activity) {
		this.imgList = imgList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A new view is made every time a page is instantiated, so there is nothing to recycle.
		ImageView view = new ImageView(activity);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final CarouselImages img = imgList.get(position);
		new BitmapUtils(activity).display(view, img.getAd_pic());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, StoreDetailActivity.class);
				// The page's own banner, so a tap while a refresh empties the list still opens it.
				intent.putExtra("id", img.getAd_store() + "");
				// Coordinates are added only when a location is known; otherwise the extras are
				// left out and the receiver falls back to whatever defaults it reads.
				if (MyApplication.bdLocation != null) {
					intent.putExtra("longitude", MyApplication.bdLocation.getLongitude());
					intent.putExtra("latitude", MyApplication.bdLocation.getLatitude());
				}
				activity.startActivity(intent);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
