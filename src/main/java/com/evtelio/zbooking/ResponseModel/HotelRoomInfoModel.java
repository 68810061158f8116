/*
 * Holds a room list and acts as a Volley listener whose success and error callbacks are both
 * empty.
 */
package com.evtelio.zbooking.ResponseModel;

import com.android.volley.VolleyError;

import java.util.List;

/**
 * Title: HotelRoomInfoModel
 * Description:房型信息
 */
public class HotelRoomInfoModel extends BaseResponse {

    public List<RoomInfo> hotelRoomInfoList;

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
