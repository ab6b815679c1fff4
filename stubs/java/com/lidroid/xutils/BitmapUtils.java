/* Stand-in for xUtils 2's BitmapUtils (library not served by Maven Central): display(view, url) hands on to
 * Picasso (already on the classpath), which downloads, caches and sets the image on the view. */
package com.lidroid.xutils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BitmapUtils {

	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void display(ImageView container, String uri) {
		display(container, uri, null);
	}

	public void display(ImageView container, String uri, BitmapDisplayConfig config) {
		// Picasso refuses an empty path; a null one just leaves the placeholder.
		RequestCreator request = Picasso.with(context).load(TextUtils.isEmpty(uri) ? null : uri);
		if (config != null && config.getLoadingDrawable() != null) {
			request.placeholder(config.getLoadingDrawable());
		}
		request.into(container);
	}
}
