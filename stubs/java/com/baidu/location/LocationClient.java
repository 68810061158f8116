// Stand-in for the Baidu location client: one fix from the platform LocationManager's last known location,
// with the address from the platform Geocoder, delivered to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlatformGeocoder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;
    private volatile boolean mPending;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (!mStarted) {
            // Gives one fix per start. Later fixes come only through requestLocation, because the
            // scan span is ignored, unlike the Baidu client, which repeats fixes.
            mStarted = true;
            requestLocation();
        }
    }

    public void stop() {
        mStarted = false;
    }

    public int requestLocation() {
        if (!mStarted || mPending) {
            return 1;
        }
        mPending = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPending = false;
                        if (mStarted) {
                            for (BDLocationListener listener : mListeners) {
                                listener.onReceiveLocation(location);
                            }
                        }
                    }
                });
            }
        }).start();
        return 0;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Reads only each provider's last known location and never asks for a new fix, unlike
            // the Baidu SDK. A device with no stored fix gets TypeCriteriaException.
            for (String provider : manager.getProviders(false)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null) {
                return result;
            }
            result.mLocType = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            result.mLatitude = best.getLatitude();
            result.mLongitude = best.getLongitude();
            if (mOption.mNeedAddress && Geocoder.isPresent()) {
                List<Address> addresses = PlatformGeocoder.geocoder(mContext).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.mCountry = address.getCountryName();
                    result.mCity = address.getLocality();
                    result.mDistrict = address.getSubLocality();
                    result.mStreet = address.getThoroughfare();
                    result.mStreetNumber = address.getSubThoroughfare();
                    result.mAddrStr = address.getAddressLine(0);
                }
            }
        } catch (Exception e) {
            // 没有定位权限或定位服务：返回无结果的定位
        }
        return result;
    }
}
