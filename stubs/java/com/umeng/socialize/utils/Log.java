/* Stand-in for Umeng share 6.x's utils.Log (library not served by Maven Central): the share SDK's logger,
 * writing to android.util.Log when LOG is on. */
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;

	public static void e(String tag, String msg) {
		if (LOG) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (LOG) {
			android.util.Log.d(tag, msg);
		}
	}
}
