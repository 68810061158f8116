// Stands in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something added to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap mMap;
	boolean mVisible = true;
	int mZIndex;

	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
			mMap = null;
		}
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
		refresh();
	}

	void refresh() {
		if (mMap != null) {
			mMap.refresh();
		}
	}
}
