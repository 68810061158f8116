/*
 * Order detail reply grouping the order, hotel and room sections in one object.
 */
package com.evtelio.zbooking.ResponseModel;

/**
 * Title: OrderDetailResponseModel
 */
public class OrderDetailResponseModel {
    public OrderInfoModel orderInfo;
    public HotelInfoModel hotelInfo;
    public RoomInfoModel roomInfo;
}
