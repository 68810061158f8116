/*
 * Order lists split into upcoming and past trips, with paging held in a nested PageModel.
 */
package com.evtelio.zbooking.ResponseModel;

import java.util.List;

/**
 * 订单列表类，包括为出行和历史
 */
public class OrderListResponseModel {

    public PageModel paging;
    /**
     * 未出行
     */
    public List<OrderMessageModel> notravelList;
    /**
     * 历史出行
     */
    public List<OrderMessageModel> historyList;
}
