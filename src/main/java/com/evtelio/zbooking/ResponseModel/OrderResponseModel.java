/*
 * Payment setup reply: order number and ID, amount, pay channel, third-party transaction ID, and
 * nested transaction data carrying ThirdTransParams.
 */
package com.evtelio.zbooking.ResponseModel;

/**
 * Title: OrderResponseModel
 */
public class OrderResponseModel {
    /**
     * 支付信息
     */
    public String orderNo;//": "D152460",
    public String payAmount;//": "364",
    public String payChannelId;//": "3",
    public String payChannelName;//": "Pingxx_WX",
    public TransData transData;
    /**
     * 第三方订单号
     */
    public String transId;
    public String orderId;

    /**
     * Inner class; its initResult flag is separate from the one in ThirdTransParams.
     */
    public class TransData{
        public String thirdTransNo;
        public boolean initResult;//": true,
        public ThirdTransParams thirdTransParams;
        public String initResultMsg;//": "成功",
        public String thirdTransContent;//": null
    }

}
