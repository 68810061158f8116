package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

public class MyInvoiceOrderMessageModel implements Serializable{

    /**
     * address and distributionArea start as empty strings. Every other field starts null.
     */
    public String address = "";//收件地址
    public String createTime;
    public String days;
    public String deliveryNo;//配送单号
    public String endTime;
    public String expressName;//快递名称
    public String hotelPic;//酒店图片
    public String invoiceContent;//开票类型
    /**
     * Amounts such as invoicePay and payAmount are kept as Strings.
     */
    public String invoicePay;//开票金额
    public String invoiceType;// 个人或公司
    public String name;//个人或公司名称
    public String orderNo;//订单号
    public String payAmount;//订单金额
    public String roomNights;//房晚数
    public String roomTypeName;//房型
    public String startTime;
    public String status ;// 审核中"}]: 流程状态: 审核中、接收成功、配送中、已完成、拒绝开票、取消开票;
    public String title;//个人或公司名称
    public String distributionArea = "";//配送范围后端没有地址返回字段，所以用这个字段保存，跳转后返回的时候进行赋值
}
