// Stands in for the Baidu map SDK's com.baidu.mapapi.map.Marker: an icon at a position on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	LatLng mPosition;
	BitmapDescriptor mIcon;
	float mAnchorX;
	float mAnchorY;

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
		refresh();
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
		refresh();
	}
}
