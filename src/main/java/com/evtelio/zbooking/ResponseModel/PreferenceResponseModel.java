/*
 * User preference options: bed types, plus brand, price and service items. It also holds the saved
 * default bed type and price range.
 */
package com.evtelio.zbooking.ResponseModel;

import java.util.List;

/**
 * Title: PreferenceResponseModel
 */
public class PreferenceResponseModel {

    public List<BedType> bedList;
    public List<PreferenceModel> brandsList;//酒店品牌
    public List<PreferenceModel> priceList;//价格类
    public List<PreferenceModel> serviceList;//服务类
    public FavorBed favorBed;//默认床位类型
    public FavorPrice favorPrice;//默认价格



    /**
     * BedType keeps bedType as a string, while SearchMessageModel stores a preferred bed type as
     * an int.
     */
    public class BedType{
        public String name;
        public String bedType;
    }


    public class FavorBed{
        public String favBedType;
    }

    public class FavorPrice{
        public double maxPrice;
        public double avgPrice;
        public double minPrice;

    }
}
