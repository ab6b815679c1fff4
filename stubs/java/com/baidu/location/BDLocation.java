/* Stand-in for Baidu location SDK's BDLocation (library not served by Maven Central): one position fix
 * with its address, as the stand-in LocationClient reports it. */
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String province, city, district, street, streetNumber;

	BDLocation(double latitude, double longitude, String province, String city, String district,
			String street, String streetNumber) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
