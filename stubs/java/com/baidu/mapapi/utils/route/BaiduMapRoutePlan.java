// Stand-in for the Baidu map SDK's BaiduMapRoutePlan: asks the Baidu Maps app (package com.baidu.BaiduMap) for a walking route.
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {
	public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

	public static void openBaiduMapWalkingRoute(RouteParaOption option, Context context) {
		if (option == null || option.startPoint == null || option.endPoint == null) {
			throw new IllegalArgumentException("a walking route needs a start and an end point");
		}
		Uri uri = new Uri.Builder().scheme("baidumap").authority("map").path("/direction")
				.appendQueryParameter("origin", place(option.startPoint, option.startName))
				.appendQueryParameter("destination", place(option.endPoint, option.endName))
				.appendQueryParameter("mode", "walking")
				.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(BAIDU_MAP_PACKAGE);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			throw new IllegalStateException("the Baidu Maps app is not installed");
		}
		context.startActivity(intent);
	}

	private static String place(LatLng point, String name) {
		String p = "latlng:" + point.latitude + "," + point.longitude;
		return name == null || name.isEmpty() ? p : p + "|name:" + name;
	}
}
