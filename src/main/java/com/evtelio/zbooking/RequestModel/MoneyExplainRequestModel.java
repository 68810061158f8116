/*
 * String-only parameters for a price breakdown query: hotel, bed, stay times, price bounds and
 * days.
 */
package com.evtelio.zbooking.RequestModel;

public class MoneyExplainRequestModel {
    public String hotelId;
    public String bed;
    public String checkInTime;
    public String checkOutTime;
    public String minPrice;
    public String maxPrice;
    public String days;
}
