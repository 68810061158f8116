// Stands in for the Baidu search SDK's com.baidu.mapapi.search.route.WalkingRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class WalkingRouteLine extends RouteLine {

	WalkingRouteLine(LatLng start, LatLng terminal, int distance, int duration) {
		super(start, terminal, distance, duration);
	}
}
