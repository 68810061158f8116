// Stand-in for the Baidu location SDK's fix: filled by the stand-in LocationClient from the platform location and Geocoder.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    int mLocType = TypeCriteriaException;
    double mLatitude = Double.MIN_VALUE;
    double mLongitude = Double.MIN_VALUE;
    String mCountry;
    String mCity;
    String mDistrict;
    String mStreet;
    String mStreetNumber;
    String mAddrStr;

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetNumber() {
        return mStreetNumber;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    /**
     * Always null in this stub, which makes no indoor fixes; the Baidu SDK returns a floor only
     * for an indoor fix.
     */
    public String getFloor() {
        return null;
    }
}
