/*
 * Stand-in for the Baidu location SDK (a service and a device, not rebuilt here):
 * a location fix with the members the app calls.
 */
package com.baidu.location;

public class BDLocation {
	private final String cityCode, addrStr, district, city;

	BDLocation(String cityCode, String addrStr, String district, String city) {
		this.cityCode = cityCode;
		this.addrStr = addrStr;
		this.district = district;
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getDistrict() {
		return district;
	}

	public String getCity() {
		return city;
	}
}
