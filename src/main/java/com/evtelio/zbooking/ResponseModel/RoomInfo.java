/*
 * Room description with name, bed, floor, type, occupancy, area, network and breakfast details, a
 * picture, and its list of price policies.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Title: RoomInfo
 * Description:房间信息
 */
public class RoomInfo implements Serializable{
    /**
     *房间id
     */
    public long id;
    /**
     * 房间名称
     */
    public String name = "";
    /**
     *床
     */
    public String bedSize = "";
    /**
     *楼层
     */
    public String floor = "";
    /**
     * Text fields start as empty strings and counts as 0, while policyList has no initializer and
     * stays null until set.
     */
    public String remark = "";
    /**
     * 种类(房型)
     */
    public int roomType = 0;
    /**
     * 房间里人数
     */
    public int guestNum = 0;
    /**
     * 房间面积
     */
    public String roomArea = "";
    /**
     * 是否网络
     */
    public String broadband = "";
    /**
     * 小孩数
     */
    public int childrenNum = 0;
    /**
     * 房间种类名称
     */
    public String roomTypeName = "";
    /**
     * 是否含早餐
     */
    public int breadfast;
    /**
     * 房间图片
     */
    public String roomPic = "";
    /**
     * 房间政策
     */
    public List<PolicyInfo> policyList;
    /**
     * 是否有无线网络
     */
    public String wireless = "";
}
