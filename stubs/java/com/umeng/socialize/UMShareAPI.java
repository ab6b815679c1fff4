/* Stand-in for Umeng share 6.x's UMShareAPI (library not served by Maven Central): the share API handle;
 * the stand-in share answers its listeners itself, so there is no platform result to take back here. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
