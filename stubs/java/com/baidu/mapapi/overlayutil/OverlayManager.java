// Stands in for com.baidu.mapapi.overlayutil.OverlayManager (from Baidu's map demo code): adds a group of overlays to a BaiduMap and removes them together.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager {

	private final BaiduMap mBaiduMap;
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** The overlays this group shows. */
	public abstract List<OverlayOptions> getOverlayOptions();

	/** Adds the group to the map, replacing what an earlier call added. */
	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions option : getOverlayOptions()) {
			mOverlayList.add(mBaiduMap.addOverlay(option));
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}
}
