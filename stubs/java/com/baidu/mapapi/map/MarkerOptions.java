// Stands in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private int mZIndex;
	// 默认锚点：图标底边中点
	private float mAnchorX = 0.5f;
	private float mAnchorY = 1.0f;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	/** The stand-in's markers cannot be dragged. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	/** Fractions of the icon's width and height, from its top-left corner, that sit on the position. */
	public MarkerOptions anchor(float anchorX, float anchorY) {
		mAnchorX = anchorX;
		mAnchorY = anchorY;
		return this;
	}

	@Override
	Overlay build() {
		Marker marker = new Marker();
		marker.mPosition = mPosition;
		marker.mIcon = mIcon;
		marker.mZIndex = mZIndex;
		marker.mAnchorX = mAnchorX;
		marker.mAnchorY = mAnchorY;
		return marker;
	}
}
