/*
 * Paged reply listing invoice order entries in resultList.
 */
package com.evtelio.zbooking.ResponseModel;

import java.util.List;

public class MyInvoiceResponseModel  extends PageModel{
    public List<MyInvoiceOrderMessageModel> resultList;//处理中
}
