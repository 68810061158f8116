/*
 * Hotel summary that also keeps a Baidu map Marker and can be passed as an Android Parcelable.
 * writeToParcel and the private Parcel constructor must write and read the same eight fields in
 * the same order. Every other field, marker included, comes back at its default after unparceling.
 * The class extends BaseResponse, so it is also a Volley listener, but both of its callbacks are
 * empty.
 */
package com.evtelio.zbooking.ResponseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.Marker;

/**
 * 酒店简介
 */
public class HotelProfileModel extends BaseResponse implements Parcelable{

    public long id = 0;
    public String name= "";
    public int grade = 0;
    public String gradeName= "";
    public String address= "";
    public String pic= "";
    public double latitude = 0;
    public double longitude = 0;
    public int commentNum = 0;
    public float scoreNum = 0;
    public float collectNum = 0;
    public int saleNum = 0;
    public long checkInTime;
    public long checkOutTime;
    public int roomPolicyId = 0;
    public float bargainPrice = 0;
    public float price = 0;

    public float maxPrice;
    public float minPrice;
    public boolean historicalStay = false;//h
    public boolean isGuarantee = false;//g
    public boolean colleagueStay = false;//c
    public boolean isFavor = false;//是否收藏；

    public Marker marker;

    @Override
    public String toString() {
        // Lists fields for logging; the stay times, price, maxPrice, minPrice and the boolean
        // flags are left out.
        return "HotelProfileModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", grade=" + grade +
                ", gradeName='" + gradeName + '\'' +
                ", address='" + address + '\'' +
                ", pic='" + pic + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", commentNum=" + commentNum +
                ", scoreNum=" + scoreNum +
                ", collectNum=" + collectNum +
                ", saleNum=" + saleNum +
                ", roomPolicyId=" + roomPolicyId +
                ", bargainPrice=" + bargainPrice +
                ", marker=" + marker +
                '}';
    }

    /**
     * Empty, so a response delivered here is dropped and no field gets filled.
     */
    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }


    /**
     * Rebuilds instances through the private Parcel constructor and makes typed arrays of the
     * given size.
     */
    public static final Creator<HotelProfileModel> CREATOR = new Creator<HotelProfileModel>() {
        public HotelProfileModel createFromParcel(Parcel in) {
            return new HotelProfileModel(in);
        }

        public HotelProfileModel[] newArray(int size) {
            return new HotelProfileModel[size];
        }
    };

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, name, roomPolicyId, bargainPrice, checkInTime, checkOutTime, maxPrice, minPrice
     * in that order. Any change here needs the same change in the constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(roomPolicyId);
        dest.writeFloat(bargainPrice);

        dest.writeLong(checkInTime);
        dest.writeLong(checkOutTime);

        dest.writeFloat(maxPrice);
        dest.writeFloat(minPrice);
    }

    /**
     * Public no-argument constructor, needed because the Parcel constructor is private.
     */
    public HotelProfileModel() {}

    /**
     * 实现从parcel中得到一个类的实例的处理
     */
    private HotelProfileModel(Parcel in){
        this.id = in.readLong();
        this.name = in.readString();
        this.roomPolicyId = in.readInt();
        this.bargainPrice = in.readFloat();

        this.checkInTime = in.readLong();
        this.checkOutTime = in.readLong();

        this.maxPrice = in.readFloat();
        this.minPrice = in.readFloat();
    }

}
