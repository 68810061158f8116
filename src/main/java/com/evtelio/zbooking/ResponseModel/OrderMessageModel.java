/*
 * One order list entry bundling the order, hotel and room policy price sections.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

/**
 * 订单消息类，解析移动端订单的一个条目
 */
public class OrderMessageModel implements Serializable {

    public OrderInfoModel orderInfo;
    public HotelInfoModel hotelInfo;
    public RoomPolicyPriceModel roomPolicyInfo;


}
