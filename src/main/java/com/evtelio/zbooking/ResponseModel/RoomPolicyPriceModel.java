/*
 * Price row for a room policy: policy IDs, a breakfast label in time, unit price, and check-in and
 * check-out times, all but the IDs as strings.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

/**
 * Title: RoomPolicyPriceModel
 * Description:房间信息
 */
public class RoomPolicyPriceModel implements Serializable{
    /**
     * 此对象id是政策id
     */
    public int policyId;
    /**
     * 房间政策id
     */
    public int roomPolicyId;
    /**
     * 是否含早餐
     */
    public String time;//含早或不含早
    /**
     * 单价
     */
    public String price;
    /**
     * 入住时间
     */
    public String checkInTime;
    /**
     * 离店时间
     */
    public String checkOutTime;
    /**
     * roomId is a string, while the policy IDs are ints.
     */
    public String roomId;



}
