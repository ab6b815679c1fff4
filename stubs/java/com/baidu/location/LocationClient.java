/* Stand-in for Baidu location SDK's LocationClient (library not served by Maven Central; the location is a
 * device, not rebuilt): start() and requestLocation() report, on the main thread, the position and address
 * given by the system properties baidu.location.latitude, .longitude, .province, .city, .district, .street
 * and .streetNumber, by default People's Square in Shanghai. */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Ignored here; the SDK's client applies the options, such as the coordinate type and whether
	 * to fetch an address.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for a new fix; like the SDK's, it only answers once the client is started. */
	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty("baidu.location.latitude", "31.2304")),
				Double.parseDouble(System.getProperty("baidu.location.longitude", "121.4737")),
				System.getProperty("baidu.location.province", "上海市"),
				System.getProperty("baidu.location.city", "上海市"),
				System.getProperty("baidu.location.district", "黄浦区"),
				System.getProperty("baidu.location.street", "人民大道"),
				System.getProperty("baidu.location.streetNumber", "200号"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : listeners) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
