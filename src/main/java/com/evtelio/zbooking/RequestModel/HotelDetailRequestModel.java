/*
 * Carries a hotel detail query: hotel and policy ids, stay times and price bounds, defaulting to
 * zero or empty.
 */
package com.evtelio.zbooking.RequestModel;

public class HotelDetailRequestModel {
    public long hotelId = 0;
    public long policyId = 0;
    public String checkInTime = "";
    public String checkOutTime = "";
    public float minPrice = 0;
    public float maxPrice = 0;



}
