/* Stand-in for Baidu location SDK's LocationClientOption (library not served by Maven Central): the options
 * of a location request; the stand-in device always gives bd09ll coordinates with the address. */
package com.baidu.location;

public class LocationClientOption {
	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeed) {
	}
}
