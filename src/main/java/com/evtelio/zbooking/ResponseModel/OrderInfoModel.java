/*
 * One order's data: guest, hotel and policy IDs, per-night policy prices, dates and status codes.
 * It also holds payment, review and invoice state, and the delivery details for the invoice.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Title: OrderInfoModel
 */
public class OrderInfoModel implements Serializable {

    public String guest;
    public String orderNo;
    public String userId;
    public String guestPhone;
    /**
     * hotelId and roomPolicyId are longs, while id and userId are strings.
     */
    public long hotelId;
    public String roomNum;
    public long roomPolicyId;
    public List<RoomPolicyPriceModel> roomPolicyPrice;
    public String id;//订单id
    public String startTime;
    public String endTime;
    public int orderStatus;//订单状态
    public String days;
    public String bcId;
    public String roomNights;
    public boolean canCancel;
    public String payAmount;
    public int isReview;//是否评论
    public int invoiceStatus;//是否可开发票，0未成功，1成功，2可开发票
    /**
     * 发票快递方式
     */
    public String invoiceSendType;
    /**
     * 发票配送范围
     */
    public String distributionArea;
    /**
     * 发票配送地址
     */
    public String invoiceAddress;

    /**
     * Starts at 0 and is a separate field from isReview.
     */
    public int judge = 0;//是否评论过的标志
}
