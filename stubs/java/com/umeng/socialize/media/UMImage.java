/* Stand-in for Umeng share 6.x's UMImage (library not served by Maven Central): the image of a share,
 * by URL or bitmap; the stand-in share does not send it anywhere. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, Bitmap bitmap) {
	}
}
