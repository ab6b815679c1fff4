/* Stand-in for Baidu map SDK's SDKInitializer (library not served by Maven Central): the stand-in map needs
 * no SDK start-up. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Does nothing here; the SDK's initialize must run before any MapView is made.
	 */
	public static void initialize(Context context) {
	}
}
