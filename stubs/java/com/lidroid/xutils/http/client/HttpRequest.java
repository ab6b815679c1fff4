/* Stand-in for xUtils 2's HttpRequest (library not served by Maven Central): only its nested HttpMethod enum,
 * the method HttpUtils.send uses; the app posts every request. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
