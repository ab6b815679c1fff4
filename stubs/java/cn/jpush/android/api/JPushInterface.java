/* Stand-in for JPush's JPushInterface (library not served by Maven Central; the push service is not
 * rebuilt): no pushes arrive, so the activity lifecycle reports have nothing to do. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
