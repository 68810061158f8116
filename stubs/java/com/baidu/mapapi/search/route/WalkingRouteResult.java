// Stands in for the Baidu search SDK's com.baidu.mapapi.search.route.WalkingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {

	private final List<WalkingRouteLine> mRouteLines;

	WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> routeLines) {
		super(error);
		mRouteLines = routeLines;
	}

	/** The routes found; null when there is none. */
	public List<WalkingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
