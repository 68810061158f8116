package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

/**
 * 酒店简介
 */
public class HotelInfoModel implements Serializable{

    /**
     * Every field, including IDs and coordinates, is a String. Convert before any numeric use.
     */
    public String id;
    public String name;
    public String grade;//酒店等级（html中星级）
    public String amendPolicy;//取消政策（html中的取消政策）
    public String address;//地址
    public String pic;//酒店图片
    public String areaId;//区县id
    public String areaName;//区县名称
    public String cityId;//城市id
    public String cityName;//城市名称
    public String checkInTime;//入住时间
    public String fax;//传真
    public String latitude;//纬度
    public String longitude;//经度
    public String phone;//电话


}
