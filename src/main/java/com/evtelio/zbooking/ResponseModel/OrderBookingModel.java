/*
 * Booking data kept as strings: hotel, policy, total price, dates, nights, breakfast, room type
 * and count, plus a nested ChargeDetailModel breakdown.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

/**
 * 预定消息
 */
public class OrderBookingModel implements Serializable{

    public String hotelId;
    public String hotelName;
    public String roomPolicyId;
    public String totalPrice;
    /**
     * Holds its own totalPrice, breakfast, roomType and roomNum, separate from the same-named
     * fields here.
     */
    public ChargeDetailModel detailModelPrice;
    public String checkIn;
    public String checkOut;
    public String daysNum;//入住天数
    /**
     * 是否含早餐
     */
    public String breakfast;
    public String roomType;
    /**
     * 房间数
     */
    public String roomNum;
    /**
     * 前端自己定义的修改的原因
     */
    public String cancelReason;

}
