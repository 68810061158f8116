// Stands in for the Baidu search SDK's com.baidu.mapapi.search.sug.SuggestionSearch: suggestions answered from the platform Geocoder.
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlatformGeocoder;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private static final int MAX_SUGGESTIONS = 10;

	private OnGetSuggestionResultListener mListener;
	private boolean mDestroyed;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	/**
	 * Looks the keyword up (within the option's city when one is given); the listener gets the
	 * result on the main thread. Returns false when no search was started.
	 */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (mDestroyed || option == null || TextUtils.isEmpty(option.mKeyword)) {
			return false;
		}
		final String keyword = option.mKeyword;
		PlatformGeocoder.findByName(PlatformGeocoder.withCity(option.mCity, keyword), MAX_SUGGESTIONS,
				new PlatformGeocoder.Callback() {
					@Override
					public void onAddresses(List<Address> addresses) {
						if (mDestroyed || mListener == null) {
							return;
						}
						if (addresses.isEmpty()) {
							mListener.onGetSuggestionResult(new SuggestionResult(
									SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
							return;
						}
						List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
						for (Address address : addresses) {
							SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
							info.key = !TextUtils.isEmpty(address.getFeatureName()) ? address.getFeatureName()
									: address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : keyword;
							info.city = PlatformGeocoder.text(address.getLocality() != null
									? address.getLocality() : address.getAdminArea());
							info.district = PlatformGeocoder.text(address.getSubLocality() != null
									? address.getSubLocality() : address.getSubAdminArea());
							if (address.hasLatitude() && address.hasLongitude()) {
								info.pt = new LatLng(address.getLatitude(), address.getLongitude());
							}
							list.add(info);
						}
						mListener.onGetSuggestionResult(new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, list));
					}
				});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}
}
