/*
 * Holds a review submission as strings: the hotel, the order number, the overall rating, the text
 * and six category rates.
 */
package com.evtelio.zbooking.RequestModel;

public class CommentRequestModel {
    public String hotelId;
    public String rateLocation;
    public String rateCleanliness;
    public String rateService;
    public String rateSleep;
    public String rateRoom;
    public String rateValue;
    public String text;
    public String rating;
    public String orderNo;
}
