/*
 * Holds an invoice title and its delivery details: type, title, send type, integer flags,
 * receiver, phone, city, area, address and post code.
 */
package com.evtelio.zbooking.RequestModel;

public class InvoiceRequestModel{
    public int uid;
    public String invoiceType;
    public String title;
    public String id;
    public int sendType;
    public int needRemarks;
    public int isDefault;
    public String receiver;
    public String phone;
    public String cityId;
    public String areaId;
    public String address;
    public String postCode;

}
