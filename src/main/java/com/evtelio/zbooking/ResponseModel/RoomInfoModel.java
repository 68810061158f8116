/*
 * Room data for order details. Unlike in RoomInfo, counts such as guestNum and bedNum are strings,
 * and roomType and brakfast are ints.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

public class RoomInfoModel implements Serializable{

    public String id;
    public String name;
    public String bedSize;//床型大小
    public String bed;//床的种类
    public String floor;
    public int roomType;//房间种类（单人房、双人房、家庭房）
    public String guestNum;//房间里人数
    public String roomArea;//房间面积
    public String broadband;//是否网络
    public String childrenNum;//小孩数
    public int brakfast;//是否含早餐
    public String bedNum;//床数量


}
