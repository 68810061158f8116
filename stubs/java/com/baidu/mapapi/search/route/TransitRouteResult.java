// Stands in for the Baidu search SDK's com.baidu.mapapi.search.route.TransitRouteResult (the app plans no transit routes, so none is produced).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {

	TransitRouteResult(ERRORNO error) {
		super(error);
	}
}
