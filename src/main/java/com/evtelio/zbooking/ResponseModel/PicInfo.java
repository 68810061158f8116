/*
 * Picture record with type, name, full and thumbnail URLs, state, and owner hotel and room IDs.
 */
package com.evtelio.zbooking.ResponseModel;

/**
 * 图片信息类
 */
public class PicInfo {

    public long id;
    public int picType;
    public String name = "";
    public String url = "";
    public String thumbnailUrl = "";
    public int createBy;
    public String createTime = "";
    public int state;
    public long hotelId;
    public long roomId;

}
