// Stands in for the Baidu map SDK's com.baidu.mapapi.map.Polyline: a line through points (used by the route overlays).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {

	List<LatLng> mPoints;
	int mColor;
	int mWidth;
}
