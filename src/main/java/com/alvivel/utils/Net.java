package com.alvivel.utils;

import android.content.Context;

import com.alvivel.Constants;

/**
 * Where the app's single API endpoint is, and the key sent with every request.
 */
public class Net {
	/**
	 * The address of the server; the system property "hudong_meidian.url" points it at another machine.
	 */
	public static String getIP(Context ctx) {
		return System.getProperty("hudong_meidian.url", Constants.URL);
	}

	public static String getKeyParam(Context ctx) {
		return Constants.key;
	}
}
