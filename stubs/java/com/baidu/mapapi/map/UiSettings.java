// Stands in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings: the gesture/control switches (the stand-in map has none of those controls).
package com.baidu.mapapi.map;

public class UiSettings {

	/** The stand-in has no compass. */
	public void setCompassEnabled(boolean enabled) {
	}

	/** The stand-in has no overlooking (tilt) gesture. */
	public void setOverlookingGesturesEnabled(boolean enabled) {
	}
}
