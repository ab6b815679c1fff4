/* Stand-in for Umeng share 6.x's ShareAction (library not served by Maven Central; the share is a host
 * service that is not rebuilt): open() keeps a record of what was shared and reports success on the main
 * thread to the listeners for the first platform of the display list, as if the user had picked it. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	/** The last share opened: text and target URL. */
	public static String lastText, lastTargetUrl;

	private SHARE_MEDIA[] displayList;
	private String text, targetUrl;
	private UMShareListener[] listeners = new UMShareListener[0];

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	/**
	 * The title is ignored here, unlike Umeng's ShareAction, which passes it to the platform.
	 */
	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		targetUrl = url;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setListenerList(UMShareListener... listeners) {
		this.listeners = listeners;
		return this;
	}

	public void open() {
		final SHARE_MEDIA platform = displayList[0];
		lastText = text;
		lastTargetUrl = targetUrl;
		final UMShareListener[] ls = listeners;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (UMShareListener l : ls) {
					l.onResult(platform);
				}
			}
		});
	}
}
