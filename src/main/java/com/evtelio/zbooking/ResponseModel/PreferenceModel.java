package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

/**
 * Title: PreferenceModel
 */
public class PreferenceModel implements Serializable{

    /**
     * One class backs the brand, price and service entries in PreferenceResponseModel.
     */
    public int itemId;//项目id
    public boolean owned;//是否被选中
    public String itemName;//中文名称
    public String name;//英文名称
    public String itemIcon;//图标代码
    public double avgPrice;//平均价格
    public int brandsId;//酒店品牌id
    public String brandsLogo;//品牌图标
    public String brandsName;//品牌名称
    public String customNotes ;//自定义备注


}
