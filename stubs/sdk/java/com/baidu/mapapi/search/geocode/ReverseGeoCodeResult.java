// Stand-in for the Baidu Map SDK reverse geocoding result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Address parts start as empty strings, never null.
 */
public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String province = "";
		public String city = "";
		public String district = "";
		public String street = "";
	}

	AddressComponent addressDetail = new AddressComponent();

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
