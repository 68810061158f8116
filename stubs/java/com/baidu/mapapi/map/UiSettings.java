// Stands in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings: holds the gesture/control switches.
package com.baidu.mapapi.map;

public class UiSettings {

	boolean mCompassEnabled = true;
	boolean mOverlookingGesturesEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		mOverlookingGesturesEnabled = enabled;
	}
}
