// Stands in for the Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCoder: geocoding answered from the platform Geocoder.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlatformGeocoder;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {

	private OnGetGeoCoderResultListener mListener;
	private boolean mDestroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/**
	 * Finds the point of the option's address (within its city); the listener gets the result on
	 * the main thread, RESULT_NOT_FOUND when there is none. Returns false when no search was started.
	 */
	public boolean geocode(GeoCodeOption option) {
		if (mDestroyed || option == null || TextUtils.isEmpty(option.mAddress)) {
			return false;
		}
		final String query = PlatformGeocoder.withCity(option.mCity, option.mAddress);
		PlatformGeocoder.findByName(query, 1, new PlatformGeocoder.Callback() {
			@Override
			public void onAddresses(List<Address> addresses) {
				if (mDestroyed || mListener == null) {
					return;
				}
				Address address = addresses.isEmpty() ? null : addresses.get(0);
				if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
					mListener.onGetGeoCodeResult(new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
							query, null));
					return;
				}
				String text = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : query;
				mListener.onGetGeoCodeResult(new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, text,
						new LatLng(address.getLatitude(), address.getLongitude())));
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}
}
