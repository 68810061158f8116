/*
 * One city record with region codes, parent code, coordinates as text, spellings and a hot-city
 * marker.
 */
package com.evtelio.zbooking.ResponseModel;

/**
 * 城市model类
 */
public class CityModel{
    public String city;
    public String cityName;
    public String area;
    public String areaID;
    public String cityID;
    public String father;//父级代码
    public String firstSpell;
    public String iconView;//热门城市
    public String latitude;
    public String longitude;
    public String name;
    public String province;
    public String provinceID;
    public String spell;

    /**
     * Upper-cases firstSpell and keeps its first character, so "abc" gives "A"; firstSpell must be
     * non-null and non-empty.
     */
    public String getSortKey() {
        return firstSpell.toUpperCase().substring(0,1);
    }


}
