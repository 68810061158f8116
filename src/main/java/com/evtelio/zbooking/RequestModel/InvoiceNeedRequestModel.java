/*
 * Serializable string ids for an order's invoice request: title, content, type, user address and
 * delivery.
 */
package com.evtelio.zbooking.RequestModel;

import java.io.Serializable;

public class InvoiceNeedRequestModel implements Serializable{
    public String orderNo;
    public String titleID;
    public String invoiceContent;
    public String invoiceType;
    public String userAddressID;
    public String deliveryID;
}
