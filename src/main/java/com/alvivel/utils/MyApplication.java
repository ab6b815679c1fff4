/*
 * At start the application stores itself, creates the LocationClient and registers a listener that
 * overwrites the static bdLocation with each fix. It then applies the options and starts the
 * client. Screens read bdLocation, which is null until the first fix arrives. initLocation needs
 * mLocationClient, so it works only after onCreate; calling it again reapplies the options and
 * asks for a new fix.
 */
package com.alvivel.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The application: keeps its instance and the last location fix for the screens.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	public static LocationClient mLocationClient;
	public static BDLocation bdLocation;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				bdLocation = location;
			}
		});
		// Options are set before start so the first request already uses them.
		initLocation();
		mLocationClient.start();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Sets the location options (coordinates and address wanted) and asks for a new fix.
	 */
	public static void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// Coordinates come in bd09ll, Baidu's latitude/longitude system.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.requestLocation();
	}

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null here, counted as not connected.
		return info != null && info.isConnected();
	}
}
