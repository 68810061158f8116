// Stands in for the Baidu map SDK's com.baidu.mapapi.map.Projection: converts between map points and the map view's pixels.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final BaiduMap mMap;

	Projection(BaiduMap map) {
		mMap = map;
	}

	public LatLng fromScreenLocation(Point point) {
		return mMap.fromScreen(point.x, point.y);
	}

	public Point toScreenLocation(LatLng latLng) {
		double[] xy = mMap.toScreen(latLng);
		return new Point((int) Math.round(xy[0]), (int) Math.round(xy[1]));
	}
}
