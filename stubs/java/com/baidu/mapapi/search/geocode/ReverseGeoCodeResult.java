// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address of the nearest place and the places near the point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	private final String address;
	private final String businessCircle;
	private final AddressComponent addressDetail;
	private final List<PoiInfo> poiList;

	ReverseGeoCodeResult(ERRORNO error, String address, String businessCircle, AddressComponent addressDetail, List<PoiInfo> poiList) {
		this.error = error;
		this.address = address;
		this.businessCircle = businessCircle;
		this.addressDetail = addressDetail;
		this.poiList = poiList;
	}

	public String getAddress() {
		return address;
	}

	public String getBusinessCircle() {
		return businessCircle;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}

	/**
	 * Only the street is carried here; Baidu's AddressComponent also gives province, city,
	 * district and street number.
	 */
	public static class AddressComponent {
		public final String street;

		AddressComponent(String street) {
			this.street = street;
		}
	}
}
