// Stands in for the Baidu search SDK's com.baidu.mapapi.search.core.PoiInfo: one place found by a search.
package com.baidu.mapapi.search.core;

public class PoiInfo {

	public enum POITYPE {
		POINT
	}

	public String uid;
	public String name;
	public String address;
	public POITYPE type = POITYPE.POINT;
	/** 是否有全景（平台地理编码没有全景） */
	public boolean isPano;
}
