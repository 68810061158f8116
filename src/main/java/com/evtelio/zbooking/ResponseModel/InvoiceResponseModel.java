/*
 * Paged invoice reply with three lists: result rows, saved user addresses and delivery areas.
 */
package com.evtelio.zbooking.ResponseModel;

import java.util.List;

/**
 * Title: InvoiceResponseModel
 */
public class InvoiceResponseModel extends PageModel{
    public List<InvoiceModel> resultList;
    public List<InvoiceModel> userInvoiceList;//用户保存过的地址
    public List<InvoiceModel> deliveryList;//配送范围
}
