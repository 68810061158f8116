// Stands in for the Baidu search SDK's com.baidu.mapapi.search.core.RouteLine: one planned route (here the straight line from start to terminal).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteLine {

	private final LatLng mStart;
	private final LatLng mTerminal;
	private final int mDistance;
	private final int mDuration;

	protected RouteLine(LatLng start, LatLng terminal, int distance, int duration) {
		mStart = start;
		mTerminal = terminal;
		mDistance = distance;
		mDuration = duration;
	}

	/** Length in metres. */
	public int getDistance() {
		return mDistance;
	}

	/** Travel time in seconds. */
	public int getDuration() {
		return mDuration;
	}

	public LatLng getStartLocation() {
		return mStart;
	}

	public LatLng getTerminalLocation() {
		return mTerminal;
	}
}
