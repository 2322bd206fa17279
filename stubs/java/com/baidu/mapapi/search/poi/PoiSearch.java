// Stand-in for the Baidu search SDK's PoiSearch: searches the places file by city and keyword (name or address).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	public static final int PAGE_SIZE = 10;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (option == null || option.keyword == null || option.keyword.trim().isEmpty()) {
			return false;
		}
		String keyword = option.keyword.trim();
		List<PoiInfo> inCity = new ArrayList<PoiInfo>();
		List<PoiInfo> elsewhere = new ArrayList<PoiInfo>();
		for (PoiInfo p : Places.all()) {
			if (p.name.contains(keyword) || p.address.contains(keyword)) {
				(Places.sameCity(p.city, option.city) ? inCity : elsewhere).add(p);
			}
		}
		// When nothing in the city matches, other cities' matching places are returned and flagged
		// AMBIGUOUS_KEYWORD, where Baidu's service suggests cities instead.
		List<PoiInfo> found = page(inCity.isEmpty() ? elsewhere : inCity, option.pageNum);
		SearchResult.ERRORNO error = found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: inCity.isEmpty() ? SearchResult.ERRORNO.AMBIGUOUS_KEYWORD : SearchResult.ERRORNO.NO_ERROR;
		final PoiResult result = new PoiResult(error, found);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static List<PoiInfo> page(List<PoiInfo> all, int pageNum) {
		int from = Math.min(Math.max(pageNum, 0) * PAGE_SIZE, all.size());
		return new ArrayList<PoiInfo>(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
	}
}
