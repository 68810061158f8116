/*
 * Collects the fields for confirming an order as strings: invoice title, address and delivery ids,
 * room policy, stay dates, payment channel, guests and mobile.
 */
package com.evtelio.zbooking.RequestModel;

public class OrderConfirmRequestModel {

    public String titleID;
    public String userAddressID;
    public String deliveryID;
    public String orderId;
    public String roomPolicyId;
    public String checkIn;
    public String checkOut;
    public String payChannelId;
    public String guest;
    public String roomNum;
    public String mobile;

    public String[] guests;


}
