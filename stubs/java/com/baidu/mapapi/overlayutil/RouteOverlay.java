// Part of the stand-in for Baidu's demo route overlays: draws one route line with a start and a terminal marker.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class RouteOverlay extends OverlayManager {

	private static final int DEFAULT_LINE_COLOR = 0xff23a4ff;

	private RouteLine mRouteLine;

	RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	void setRouteLine(RouteLine line) {
		mRouteLine = line;
	}

	@Override
	public final List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRouteLine == null) {
			return options;
		}
		LatLng start = mRouteLine.getStartLocation();
		LatLng terminal = mRouteLine.getTerminalLocation();
		int color = getLineColor();
		options.add(new PolylineOptions().points(Arrays.asList(start, terminal))
				.color(color != 0 ? color : DEFAULT_LINE_COLOR).width(10));
		BitmapDescriptor startMarker = getStartMarker();
		if (startMarker != null) {
			options.add(new MarkerOptions().position(start).icon(startMarker).zIndex(10));
		}
		BitmapDescriptor terminalMarker = getTerminalMarker();
		if (terminalMarker != null) {
			options.add(new MarkerOptions().position(terminal).icon(terminalMarker).zIndex(10));
		}
		return options;
	}

	/** Colour of the route line; 0 means the default blue. */
	public int getLineColor() {
		return 0;
	}

	/** Icon at the start; null draws none. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** Icon at the terminal; null draws none. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}
}
