/*
 * Fields are a policy ID, a date string, two prices and a vacancy count.
 */
package com.evtelio.zbooking.ResponseModel;

/**
 * 房间状态类 ，用来存储某一房间一段时间内每天的价格，信息
 */
public class Status {
    public long roomPolicyId;
    public String date = "";
    public float salePrice;
    public float saleBasePrice;
    public int vacancies;


}
