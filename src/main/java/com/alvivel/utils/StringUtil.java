/*
 * Null or zero length only; whitespace is not empty.
 */
package com.alvivel.utils;

public class StringUtil {
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
