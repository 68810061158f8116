/*
 * Serializable bean pairing a time string with a city string, reached only through plain getters
 * and setters that do no checks.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

/**
 * Title: CityTime
 */
public class CityTimeModel implements Serializable {

    private String time;
    private String cityString;

    public String getTime() {
        return time;
    }

    public String getCityString() {
        return cityString;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCityString(String cityString) {
        this.cityString = cityString;
    }
}
