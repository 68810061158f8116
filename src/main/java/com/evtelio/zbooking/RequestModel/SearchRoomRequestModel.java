/*
 * Room availability request for one hotel: getParams converts the object itself through
 * ObjectUtils.objectToMap, and getUrl targets the checkrooms path under RequestUrl's host.
 */
package com.evtelio.zbooking.RequestModel;

import com.evtelio.zbooking.http.RequestUrl;
import com.evtelio.zbooking.utils.ObjectUtils;

import java.util.Map;

public class SearchRoomRequestModel extends BaseRequest {
    public long hotelId;//酒店Id
    public String checkInTime = "";//入住时间
    public String checkOutTime = "";//离店时间
    public float minPrice;//最低价格
    public float maxPrice;//最高价格
    public int days;//天数
    /**
     * Starts empty, so getTag returns null only if it is reassigned to null.
     */
    public String tag = "";

    public Map getParams() {
        return ObjectUtils.objectToMap(this);
    }

    public String getUrl(){
        return RequestUrl.addHostAddress("zbooking/hotel/checkrooms");
    }

    public String getTag(){
        return tag;
    }

}
