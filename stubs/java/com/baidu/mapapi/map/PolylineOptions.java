// Stands in for the Baidu map SDK's com.baidu.mapapi.map.PolylineOptions (used by the route overlays).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

	private List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xff0000ff;
	private int mWidth = 5;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	@Override
	Overlay build() {
		Polyline line = new Polyline();
		line.mPoints = mPoints;
		line.mColor = mColor;
		line.mWidth = mWidth;
		return line;
	}
}
