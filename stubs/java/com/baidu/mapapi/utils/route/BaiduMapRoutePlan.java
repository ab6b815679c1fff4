/* Stand-in for Baidu map SDK's BaiduMapRoutePlan (library not served by Maven Central; the Baidu Map app is
 * not rebuilt): a route request is kept as the last one handed over. */
package com.baidu.mapapi.utils.route;

import android.content.Context;

public class BaiduMapRoutePlan {
	/** The last transit route handed to the Baidu Map app. */
	public static RouteParaOption lastTransitRoute;

	/**
	 * Only records the option; the SDK opens the route in the Baidu Map app.
	 */
	public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
		lastTransitRoute = option;
	}
}
