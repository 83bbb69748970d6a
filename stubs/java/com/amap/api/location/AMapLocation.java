// Stand-in for com.amap.api.location.AMapLocation of the old AMap location SDK (not served by any registry).
package com.amap.api.location;

import android.location.Location;

/** A platform fix together with the province, city and district the platform geocoder gives for it. */
public class AMapLocation extends Location {

	String province;
	String city;
	String district;

	AMapLocation(Location fix) {
		super(fix);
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
}
