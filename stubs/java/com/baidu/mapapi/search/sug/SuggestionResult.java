// Stands in for the Baidu search SDK's com.baidu.mapapi.search.sug.SuggestionResult: the places suggested for a keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		/** 地点名称 */
		public String key;
		public String city;
		public String district;
		/** 坐标，没有时为 null */
		public LatLng pt;
	}

	private final List<SuggestionInfo> mSuggestions;

	SuggestionResult(ERRORNO error, List<SuggestionInfo> suggestions) {
		super(error);
		mSuggestions = suggestions;
	}

	/** The suggestions; null when none were found. */
	public List<SuggestionInfo> getAllSuggestions() {
		return mSuggestions;
	}
}
