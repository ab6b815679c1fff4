/* Stand-in for Umeng share 6.x's PlatformConfig (library not served by Maven Central): the platform keys;
 * the stand-in share talks to no platform, so they are not kept. */
package com.umeng.socialize;

public class PlatformConfig {
	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}
}
