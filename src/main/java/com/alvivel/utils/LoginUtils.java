/*
 * Small helpers: a login check read from preferences, and the app's version name and code from the
 * package manager.
 */
package com.alvivel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class LoginUtils {
	/**
	 * Logged in means the login screens left a user id in first_pref.
	 */
	public static boolean isLogin(Context ctx) {
		String id = ctx.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getString("id", "");
		// A missing key yields the default "", which counts as logged out.
		return id != null && !id.equals("");
	}

	public static String getVersionName(Context ctx) {
		return getPackageInfo(ctx).versionName;
	}

	public static int getVersionCode(Context ctx) {
		return getPackageInfo(ctx).versionCode;
	}

	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Looks up the running app's own package, so this is not expected. It is rethrown
			// unchecked so callers need no try.
			throw new IllegalStateException(e);
		}
	}
}
