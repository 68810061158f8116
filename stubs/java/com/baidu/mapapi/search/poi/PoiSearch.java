// Stands in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiSearch: place search answered from the platform Geocoder.
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.PlatformGeocoder;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

	private static final int PAGE_CAPACITY = 10;

	private OnGetPoiSearchResultListener mListener;
	private boolean mDestroyed;
	/** Places this search has returned, by uid, for searchPoiDetail. */
	private final Map<String, PoiInfo> mFound = new HashMap<String, PoiInfo>();
	private int mNextUid;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	/**
	 * Finds places matching the keyword in the city and hands the option's page (10 a page, from
	 * 0) to the listener on the main thread. Returns false when no search was started.
	 */
	public boolean searchInCity(PoiCitySearchOption option) {
		if (mDestroyed || option == null || TextUtils.isEmpty(option.mKeyword) || option.mPageNum < 0) {
			return false;
		}
		final int from = option.mPageNum * PAGE_CAPACITY;
		PlatformGeocoder.findByName(PlatformGeocoder.withCity(option.mCity, option.mKeyword),
				from + PAGE_CAPACITY, new PlatformGeocoder.Callback() {
					@Override
					public void onAddresses(List<Address> addresses) {
						if (mDestroyed || mListener == null) {
							return;
						}
						if (addresses.size() <= from) {
							mListener.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
									null, addresses.size()));
							return;
						}
						List<PoiInfo> page = new ArrayList<PoiInfo>();
						for (Address address : addresses.subList(from, addresses.size())) {
							PoiInfo info = new PoiInfo();
							// Baidu's PoiSearch gives the uid its service uses for the place, but
							// this uid is a running count kept by this PoiSearch alone. It means
							// something only to searchPoiDetail on the same instance, and only
							// until destroy clears mFound.
							info.uid = String.valueOf(++mNextUid);
							info.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
							info.name = !TextUtils.isEmpty(address.getFeatureName()) ? address.getFeatureName()
									: info.address;
							mFound.put(info.uid, info);
							page.add(info);
						}
						mListener.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.NO_ERROR, page,
								addresses.size()));
					}
				});
		return true;
	}

	/** Details of a place an earlier searchInCity returned; RESULT_NOT_FOUND for an unknown uid. */
	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		if (mDestroyed || option == null || TextUtils.isEmpty(option.mUid)) {
			return false;
		}
		final PoiInfo info = mFound.get(option.mUid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed || mListener == null) {
					return;
				}
				if (info == null) {
					mListener.onGetPoiDetailResult(new PoiDetailResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
							null, null));
				} else {
					mListener.onGetPoiDetailResult(new PoiDetailResult(SearchResult.ERRORNO.NO_ERROR,
							info.name, info.type.name()));
				}
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
		mFound.clear();
	}
}
