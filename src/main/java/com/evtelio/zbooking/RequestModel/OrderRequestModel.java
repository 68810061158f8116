/*
 * String fields for placing an order: guest, mobile, room policy, stay dates, payment channel and
 * invoice id.
 */
package com.evtelio.zbooking.RequestModel;

public class OrderRequestModel {
    public String guest;
    public String mobile;
    public String roomPolicyId;
    public String checkIn;
    public String checkOut;
    public String payChannelId;
    public String invoiceId;




}
