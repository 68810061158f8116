// Stands in for the Baidu map SDK's com.baidu.mapapi.map.MapStatus: a camera state (what the builder sets; the rest stays as it is).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	final LatLng target;
	final float zoom;
	final Point targetScreen;

	MapStatus(LatLng target, float zoom, Point targetScreen) {
		this.target = target;
		this.zoom = zoom;
		this.targetScreen = targetScreen;
	}

	public static class Builder {

		private float mZoom = Float.NaN;
		private Point mTargetScreen;

		/** The screen point, in the map view's pixels, where the centre point is shown. */
		public Builder targetScreen(Point point) {
			mTargetScreen = point;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(null, mZoom, mTargetScreen);
		}
	}
}
