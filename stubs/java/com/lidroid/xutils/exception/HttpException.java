/* Stand-in for xUtils 2's HttpException (library not served by Maven Central): what HttpUtils hands to
 * RequestCallBack.onFailure for an answer with status >= 300 or an IOException. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
