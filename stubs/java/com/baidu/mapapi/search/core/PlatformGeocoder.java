// Part of the Baidu search stand-in: answers place-name lookups from the platform android.location.Geocoder, delivering on the main looper.
package com.baidu.mapapi.search.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class PlatformGeocoder {

	public interface Callback {
		/** Called on the main thread; the list is empty when nothing was found or the lookup failed. */
		void onAddresses(List<Address> addresses);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static Geocoder sGeocoder;
	private static Context sContext;

	private PlatformGeocoder() {
	}

	/** The search text: the city goes in front of the keyword unless the keyword already names it. */
	public static String withCity(String city, String keyword) {
		if (TextUtils.isEmpty(city) || keyword.contains(city)) {
			return keyword;
		}
		return city + " " + keyword;
	}

	/** Looks the name up on a background thread (or the platform's own callback). */
	public static void findByName(final String name, final int maxResults, final Callback callback) {
		Context context = currentApplication();
		if (context == null || TextUtils.isEmpty(name) || !Geocoder.isPresent()) {
			deliver(null, callback);
			return;
		}
		final Geocoder geocoder = geocoder(context);
		if (Build.VERSION.SDK_INT >= 33) {
			try {
				geocoder.getFromLocationName(name, maxResults, new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						deliver(addresses, callback);
					}

					@Override
					public void onError(String errorMessage) {
						deliver(null, callback);
					}
				});
			} catch (RuntimeException e) {
				deliver(null, callback);
			}
			return;
		}
		new Thread("PlatformGeocoder") {
			@Override
			public void run() {
				List<Address> addresses = null;
				try {
					addresses = geocoder.getFromLocationName(name, maxResults);
				} catch (Exception e) {
					addresses = null;
				}
				deliver(addresses, callback);
			}
		}.start();
	}

	/**
	 * The one platform Geocoder of the running application, shared by these searches and the location client, so
	 * that whatever answers it (a test through Robolectric's ShadowGeocoder) answers them all.
	 */
	public static synchronized Geocoder geocoder(Context context) {
		Context application = context.getApplicationContext();
		if (sGeocoder == null || sContext != application) {
			sGeocoder = new Geocoder(application);
			sContext = application;
		}
		return sGeocoder;
	}

	private static void deliver(List<Address> addresses, final Callback callback) {
		final List<Address> result = addresses == null ? new ArrayList<Address>()
				: new ArrayList<Address>(addresses);
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callback.onAddresses(result);
			}
		});
	}

	/** The text of an address field, or "" when it has none. */
	public static String text(String value) {
		return value == null ? "" : value;
	}

	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
