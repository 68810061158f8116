/*
 * Hotel review averages for each rating aspect, an overall mobile rating and the review count, as
 * plain fields.
 */
package com.evtelio.zbooking.ResponseModel;

public class HotelReviewsDetail {

    public float rateCleanliness;//": 0.0,要点a
    public float rateLocation;//": 0.0,要点c
    public float rateRoom;//": 0.0,要点b
    public float rateService;//": 0.0,要点d
    public float rateSleep;//": 0.0,要点e
    public float rateValue;//": 0.0,要点f
    public float rating;//": 0.0,移动端四边形综合评分
    public int reviewCount;//": 0

}
