/*
 * Room price policy with breakfast, total price and state, and a Status list holding its daily
 * price and vacancy entries.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 政策信息类
 */
public class PolicyInfo implements Serializable{

    public long id;
    public long roomId;
    public boolean result;
    public long hotelId;
    public int breakfast;
    public float totalPrice;
    public int state;
    public int roomType;
    public String policyName = "";
    public List<Status> statusList;


}
