/*
 * String paging fields; ps defaults to "10" and pn starts as null.
 */
package com.evtelio.zbooking.RequestModel;

public class PageRequestModel {
    public String pn;
    public String ps = "10";
}
