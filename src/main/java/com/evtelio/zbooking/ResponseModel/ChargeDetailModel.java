/*
 * Price breakdown for a booking: total, room type, breakfast, room count, and per-policy price
 * rows, with all values kept as text.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;
import java.util.List;

public class ChargeDetailModel implements Serializable{

    public String totalPrice;
    public String roomType;
    /**
     * 是否含早餐
     */
    public String breakfast;
    /**
     * 房间数
     */
    public String roomNum;
    /**
     * 房间信息
     */
    public List<RoomPolicyPriceModel> roomPolicyPrice;
}
