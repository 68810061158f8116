// Stands in for the Baidu search SDK's com.baidu.mapapi.search.route.DrivingRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {

	DrivingRouteLine(LatLng start, LatLng terminal, int distance, int duration) {
		super(start, terminal, distance, duration);
	}
}
