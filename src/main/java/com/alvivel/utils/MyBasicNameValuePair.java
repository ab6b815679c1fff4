/*
 * Name-value pair whose object constructor keeps the original key and value beside the parent's
 * string copy.
 */
package com.alvivel.utils;

import org.apache.http.message.BasicNameValuePair;

public class MyBasicNameValuePair extends BasicNameValuePair {
	Object value;
	String key;
	 
	public MyBasicNameValuePair(String name, String value) {
		// Fields key and value stay null on this path.
		super(name, value);
	}
	 
	public MyBasicNameValuePair(String key,Object value) {
		// A null value throws NullPointerException here.
		super(key, value.toString());
		this.key = key;
		this.value = value;
	}
}
