/*
 * Hotel search request: getParams hands the whole object to ObjectUtils.objectToMap, and getUrl
 * targets the hotel search path under RequestUrl's host.
 */
package com.evtelio.zbooking.RequestModel;

import com.evtelio.zbooking.http.RequestUrl;
import com.evtelio.zbooking.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Map;

public class SearchHotelRequestModel extends BaseRequest implements Serializable{
    public String checkInTime = "";//入住时间
    public String checkOutTime = "";//离店时间
    public double latitude = 0;//纬度
    public double longitude = 0;//经度
    public int distanceRange = 0;//范围
    public int minPrice = 0;//最低价格
    public int maxPrice = 0;//最高价格
    public int bedType = 0;//床型
    public int isFavor = 0;//是否只显示收藏的酒店
    /**
     * Returned by getTag; it starts empty rather than null.
     */
    public String tag = "";

    /**
     * The map depends only on what objectToMap does with this object, so adding a field here may
     * change what is sent.
     */
    public Map getParams() {
        return ObjectUtils.objectToMap(this);
    }

    public String getUrl(){
        return RequestUrl.addHostAddress("zbooking/hotel/search");
    }

    public String getTag(){
        return tag;
    }


}
