/*
 * Holds a fixed server URL and a static, reassignable API key string.
 */
package com.alvivel;

public class Constants {
	public static final String URL = "http://192.168.0.107/index.php?g=Inter&m=Index";
	public static String key="YOUR_API_KEY";
}
