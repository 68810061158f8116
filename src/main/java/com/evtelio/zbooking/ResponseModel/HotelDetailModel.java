/*
 * Holds a hotel's detail data: the hotel, its rooms, a past-stay hotel and room, and a room-type
 * table. It also keeps the chosen room type and breakfast, check-in and check-out times, and two
 * load-status fields. The nested HotelBo, RoomBo and HotelRoomInfo carry the hotel, room and
 * room-type rows.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Title: HotelDetailModel
 */
public class HotelDetailModel implements Serializable{
    public HotelBo hotel;
    public List<RoomInfo> rooms;
    public HotelBo hhotelBo;//h_hotel历史入住酒店信息
    public RoomBo roomBo;//room
    public long localTime = 0;
    /**
     * Type and breakfast choices start at -1 and their names at empty strings until a choice is
     * stored.
     */
    public int selectRoomType = -1;
    public String selectRoomName = "";
    public String selectBreakfastName = "";
    public int selectBreakfast = -1;
    /**
     * checkInt and checkOutT have no initializer, so they read 0 until set.
     */
    public long checkInt;
    public long checkOutT;

    public List<HotelRoomInfo> hotelRoomInfoList;//房型表
    /**
     * Both load statuses start at REFLASH_ING, so a fresh model reports price and detail as
     * loading until another state is stored.
     */
    public ReflashStatu statuPrice = ReflashStatu.REFLASH_ING;
    public ReflashStatu detailStatu = ReflashStatu.REFLASH_ING;

    /**
     *房型信息
     */
    public class HotelRoomInfo{
        public long id;//id",
        public String bed= "";//床型code
        public int bedType;//床型类型ID
        public String roomTypeName= "";//房型代码",
        public int roomType;//房型ID
    }


    /**
     * This is a non-static inner class, so each instance holds a hidden reference to its enclosing
     * HotelDetailModel. Java serialization writes that outer object too.
     */
    public class HotelBo implements Serializable{
        public boolean result = false;//": false,
        public long id = 0;
        public String name = "";
        public String nameEn = "";
        public String elId = "";//": "Evtelio",
        public int grade = 0;//": 5,
        public String gradeName= "";//": "豪华",
        public String address= "";
        public String businessDistrict= "";//": "",
        public String scenicSpot= "";
        public String pic= "";//": "25/44/72.jpg",
        public double latitude = 0;
        public double longitude = 0;
        public String phone= "";
        public String facilities= "";
        public long createTime = 0;//": 1435168530000,
        public long updateTime = 0;//": 1435254822000,
        public long createBy = 0;//": 0,
        public long updateBy = 0;//": 0,
        public int state = 0;//": 1,
        public String introduction= "";//": "",
        public String cityId= "";//": "25",
        public String areaId= "";//": "365",
        public int commentNum;//": 4,
        public float scoreNum;//": 5,
        public int collectNum;//": 0,
        public int saleNum;//": 0,
        public int seaView;//": 0,
        public float price;//": 0,
        public String spell= "";//": "",
        public String firstSpell= "";//": "",
        public int status;//": 1,
        public String groupName= "";
        public int breakfast;//": 0,
        public long hGroupId;
        public long registerTime;//": 0,
        public String cancel= "";//": "",
        /**
         * Check-in and departure times default to 14:00 and 12:00, while the other text fields
         * default to empty strings.
         */
        public String checkInTime= "14:00";//": "",
        public String departureTime= "12:00";//": "",
        public String policies = "";//": "",
        public boolean historicalStay = false;//": false,
        public boolean isGuarantee = false;//": false,
        public boolean colleagueStay = false;//": false,
        public List<PicInfo> iconList;
        public List<PicInfo> hPicList;
    }

    /**
     * Room row with zeroed numbers and empty text by default. Like HotelBo, it is an inner class
     * tied to an outer HotelDetailModel instance.
     */
    public class RoomBo implements Serializable{
        public long id = 0;//房型id
        public String name= "";//": "Double Room",
        public String nameEn= "";//": "Double Room",
        public int bedType = 0;//": 1,
        public String bedSize= "";//": "2张小床",
        public String floor= "";//": "",
        public int bathroom = 0;//": 0,
        public int hotelId = 0;//": 0,
        public int roomNum = 0;//": 0,
        public long createTime = 0;//": 1435168529000,
        public long createBy = 0;//": 0,
        public String discount= "";//": "",
        public String policy= "";//": "",
        public int state = 0;//": 0,
        public String remark= "";//": "",
        public int roomType = 0;//": 4,
        public String pic= "";//": "25/44/88.jpg",
        public String thumbpic= "";//": "",
        public int brakfast = 0;//": 0,
        public int guestNum = 0;//": 0,
        public int network = 0;//": 0,
        public int networkType = 0;//": 1,
        public int bedNum = 0;//": 0,
        public String roomArea= "";//": "",
        public float price = 0;//": 0
        public String broadband= "";//": "",
        public String bed= "";//": "",
        public List<PicInfo> rPicList;
    }

}
