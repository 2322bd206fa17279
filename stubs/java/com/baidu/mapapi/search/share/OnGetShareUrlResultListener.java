// Stand-in for the Baidu search SDK's OnGetShareUrlResultListener: receives ShareUrlSearch results.
package com.baidu.mapapi.search.share;

public interface OnGetShareUrlResultListener {
	void onGetLocationShareUrlResult(ShareUrlResult result);

	void onGetPoiDetailShareUrlResult(ShareUrlResult result);
}
