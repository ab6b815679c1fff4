/* Stand-in for xUtils 2's ResponseInfo (library not served by Maven Central): carries the answer's body to
 * RequestCallBack.onSuccess in the public field the callers read. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
