// Stands in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of the camera state.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	/** Parts left null / NaN keep the map's current value. */
	final MapStatus mStatus;

	MapStatusUpdate(MapStatus status) {
		mStatus = status;
	}
}
