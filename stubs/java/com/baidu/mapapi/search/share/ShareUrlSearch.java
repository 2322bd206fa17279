// Stand-in for the Baidu search SDK's ShareUrlSearch: builds a Baidu map marker link from the option's point, name and snippet.
package com.baidu.mapapi.search.share;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class ShareUrlSearch {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetShareUrlResultListener listener;

	private ShareUrlSearch() {
	}

	public static ShareUrlSearch newInstance() {
		return new ShareUrlSearch();
	}

	public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
		this.listener = listener;
	}

	public boolean requestLocationShareUrl(LocationShareURLOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		// No request is sent: the link is built here in the long marker form, not the short link
		// Baidu's share service returns.
		Uri.Builder b = Uri.parse("https://api.map.baidu.com/marker").buildUpon()
				.appendQueryParameter("location", option.location.latitude + "," + option.location.longitude)
				.appendQueryParameter("title", option.name == null ? "" : option.name);
		if (option.snippet != null) {
			b.appendQueryParameter("content", option.snippet);
		}
		final ShareUrlResult result = new ShareUrlResult(b.appendQueryParameter("output", "html").build().toString());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetLocationShareUrlResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
