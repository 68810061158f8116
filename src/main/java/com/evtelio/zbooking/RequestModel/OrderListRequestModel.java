/*
 * Paging fields pn and ps for the order list, both defaulting to 0.
 */
package com.evtelio.zbooking.RequestModel;

public class OrderListRequestModel {
    public int pn;
    public int ps;
}
