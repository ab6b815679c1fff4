/* Stand-in for Baidu map SDK's BitmapDescriptor (library not served by Maven Central): a marker icon,
 * kept as a drawable resource id. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
