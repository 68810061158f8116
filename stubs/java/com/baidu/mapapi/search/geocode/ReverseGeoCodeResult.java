// Stands in for the Baidu search SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (the app never starts a reverse geocode, so none is produced).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	private final String mAddress;
	private final String mBusinessCircle;
	private final List<PoiInfo> mPoiList;

	ReverseGeoCodeResult(ERRORNO error, String address, String businessCircle, List<PoiInfo> poiList) {
		super(error);
		mAddress = address;
		mBusinessCircle = businessCircle;
		mPoiList = poiList;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getBusinessCircle() {
		return mBusinessCircle;
	}

	public List<PoiInfo> getPoiList() {
		return mPoiList;
	}
}
