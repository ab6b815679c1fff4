/*
 * Reads a start index and a URL list from the intent, then pages through one FIT_CENTER ImageView
 * per URL. A text indicator shows the current page against the total and stays in step through the
 * page-change listener and one direct call made after setCurrentItem.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 图片浏览器：全屏左右滑动查看图片，从点击的那一张开始（extras "position"，"storeImgsList2" 图片地址列表）
 */
public class ImagePagerActivity extends Activity {
	private ViewPager pager;
	private TextView indicator;
	private ArrayList<String> urls;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stimg_detail_pager);
		int position = getIntent().getIntExtra("position", 0);
		urls = (ArrayList<String>) getIntent().getSerializableExtra("storeImgsList2");
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The direct call is needed because moving to the page already shown, such as index 0 on a
		// new pager, does not fire onPageSelected.
		pager.setCurrentItem(position);
		showIndicator(position);
	}

	private void showIndicator(int position) {
		// Passes a 1-based index and the count, so index 2 in a list of 5 hands 3 and 5 to the
		// format string.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.size()));
	}

	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * One loader for all pages of this pager.
		 */
		BitmapUtils bitmapUtils = new BitmapUtils(ImagePagerActivity.this);

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bitmapUtils.display(image, urls.get(position));
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
