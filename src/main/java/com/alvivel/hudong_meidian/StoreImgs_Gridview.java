/*
 * Shows the store image addresses passed in the intent as a grid. Tapping a cell opens
 * ImagePagerActivity with the tapped position and the whole address list, and the back button
 * closes the screen.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.alvivel.adapter.StoreImg_gridAdapter;
import com.alvivel.myview.NoScrollGridView;

import java.util.ArrayList;

public class StoreImgs_Gridview extends Activity implements View.OnClickListener {
	NoScrollGridView gv_st_imgs;
	StoreImg_gridAdapter adapter;
	ArrayList<String> storeImgsList;
	ImageButton img_return_stgrid;
	String tag = "hudong";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storeimgs_gridview);
		Intent list_intent = getIntent();
		// The caller must supply the list under the key "storeImgsList"; the same list backs the
		// grid and the image browser.
		storeImgsList = list_intent.getExtras().getStringArrayList("storeImgsList");
		init();
	}

	private void init() {
		img_return_stgrid = (ImageButton) findViewById(R.id.img_return_stgrid);
		img_return_stgrid.setOnClickListener(this);
		gv_st_imgs = (NoScrollGridView) findViewById(R.id.gv_st_imgs);
		adapter = new StoreImg_gridAdapter(StoreImgs_Gridview.this, storeImgsList);
		gv_st_imgs.setAdapter(adapter);
		gv_st_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(tag, "点击某一条看大图");
				// The position indexes storeImgsList, because the adapter was built from that same
				// list.
				imageBrower(position, storeImgsList);
			}
		});
	}

	protected void imageBrower(int position, ArrayList<String> storeImgsList2) {
		Intent imgBrowerIntent = new Intent(StoreImgs_Gridview.this, ImagePagerActivity.class);
		/**
		 * 图片浏览器：<br/>
		 * 当前图片位置。<br/>
		 * 图片数据：ArrayList<String>，图片地址列表<br/>
		 */
		imgBrowerIntent.putExtra("position", position);
		// The receiving activity must read the list under the key "storeImgsList2", not the key
		// this screen was given.
		imgBrowerIntent.putExtra("storeImgsList2", storeImgsList2);
		startActivity(imgBrowerIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return_stgrid:
			finish();
			break;

		default:
			break;
		}

	}

}
