/* Stand-in for Baidu map SDK's MapStatusUpdateFactory (library not served by Maven Central): makes the
 * (empty) status updates of the stand-in renderer. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate();
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate();
	}
}
