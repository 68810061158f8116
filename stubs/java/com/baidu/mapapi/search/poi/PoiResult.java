// Stands in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiResult: one page of the places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> mPois;
	private final int mTotal;

	PoiResult(ERRORNO error, List<PoiInfo> pois, int total) {
		super(error);
		mPois = pois;
		mTotal = total;
	}

	/** The places of the requested page; null when none were found. */
	public List<PoiInfo> getAllPoi() {
		return mPois;
	}

	/** How many places were found over all pages. */
	public int getTotalPoiNum() {
		return mTotal;
	}
}
