// Stands in for the Baidu search SDK's com.baidu.mapapi.search.route.DrivingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {

	private final List<DrivingRouteLine> mRouteLines;

	DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> routeLines) {
		super(error);
		mRouteLines = routeLines;
	}

	/** The routes found; null when there is none. */
	public List<DrivingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
