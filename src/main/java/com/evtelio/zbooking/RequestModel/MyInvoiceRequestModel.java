/*
 * Filters invoices by status; ps defaults to 10 and pn to 0.
 */
package com.evtelio.zbooking.RequestModel;

public class MyInvoiceRequestModel {
    public String status;
    public int pn;
    public int ps = 10;
}
