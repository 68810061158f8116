/*
 * Hotel filter values: bed type, distance range and price bounds, all as ints.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

/**
 * 筛选model
 */
public class ScreeningModel implements Serializable{

    public int bedType;
    public int distanceRange;
    public int minPrice;
    public int maxPrice;

    /**
     * Copies the four ints into a new instance without calling super.clone, so it never throws
     * despite its signature. Callers must cast the Object result.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ScreeningModel obje = new ScreeningModel();
        obje.bedType = this.bedType;
        obje.distanceRange = this.distanceRange;
        obje.minPrice = this.minPrice;
        obje.maxPrice = this.maxPrice;
        return obje;
    }
}
