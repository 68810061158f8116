/*
 * Search inputs: city, coordinates, address, stay dates, whether the location is the user's own,
 * and preference values.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;
import java.util.Date;

/**
 * 搜索显示的信息类
 */
public class SearchMessageModel implements Serializable {

    public String cityId;//城市编号
    public String city;//城市名称
    public double latitude;//纬度
    public double longitude;//经度
    public String address;
    public Date startDate;//入住时间
    public Date endDate;//离店时间

    public boolean isMeLocation = false;//是否是自定位
    /**
     * Starts true, while isMeLocation starts false.
     */
    public boolean fromPreference = true;
    public int preferenceBedType;
    public double preferenceFavorPrice;

}
