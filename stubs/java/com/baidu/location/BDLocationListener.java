/* Stand-in for Baidu location SDK's BDLocationListener (library not served by Maven Central): receives each fix. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
