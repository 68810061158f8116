/*
 * Paging counters for list replies: totals, current page, neighbor flags, index range, offset,
 * page size and page number.
 */
package com.evtelio.zbooking.ResponseModel;

/**
 * 分页工具类
 */

public class PageModel {

    public int total;//0,
    public int currentPage;//1,
    public boolean hasNext;//false,
    public boolean hasPre;//false,
    public int minIndex;//0,
    public int maxIndex;//0,
    public int offset;//0,
    public int pageSize;//0,
    public int totalPage;//0
    public int pageNo;
    public int pageOffset;


}
