// Stands in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiDetailResult.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	private final String mName;
	private final String mType;

	PoiDetailResult(ERRORNO error, String name, String type) {
		super(error);
		mName = name;
		mType = type;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}
}
