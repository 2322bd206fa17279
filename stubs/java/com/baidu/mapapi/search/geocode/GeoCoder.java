// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding over the places file (nearest place within 2 km).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	public static final double RADIUS_METERS = 2000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		List<PoiInfo> near = Places.near(option.location, RADIUS_METERS);
		final ReverseGeoCodeResult result;
		if (near.isEmpty()) {
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null, null, new ArrayList<PoiInfo>());
		} else {
			PoiInfo nearest = near.get(0);
			// getBusinessCircle here gives the nearest place's name, not a business district as
			// Baidu's service does.
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, nearest.city + nearest.address, nearest.name,
					new ReverseGeoCodeResult.AddressComponent(street(nearest.address)), near);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	// "海淀区颐和园路5号" -> "颐和园路": drop the district and the house number.
	private static String street(String address) {
		String s = address.substring(address.indexOf('区') + 1);
		return s.replaceFirst("[甲乙]?\\d+号$", "");
	}
}
