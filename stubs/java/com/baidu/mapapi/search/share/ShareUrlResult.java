// Stand-in for the Baidu search SDK's ShareUrlResult: the link that shows a shared point.
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.search.core.SearchResult;

public class ShareUrlResult extends SearchResult {
	private final String url;

	ShareUrlResult(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
