/* Stand-in for Baidu map SDK's BitmapDescriptorFactory (library not served by Maven Central): marker icons. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
