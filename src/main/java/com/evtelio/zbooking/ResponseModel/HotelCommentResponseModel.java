/*
 * One page of hotel reviews with its own paging counters. They use the same names as in PageModel,
 * though this class does not extend it.
 */
package com.evtelio.zbooking.ResponseModel;

import java.util.List;

/**
 * Title: HotelCommentResponseModel
 */
public class HotelCommentResponseModel{

    public int total;//0,
    public int currentPage;//1,
    public boolean hasNext;//false,
    public boolean hasPre;//false,
    public int minIndex;//0,
    public int maxIndex;//0,
    public int offset;//0,
    public int pageSize;//0,
    public int totalPage;//0,
    public List<CommentContent> resultList;

    /**
     * Text fields start as empty strings rather than null until they are assigned.
     */
    public class CommentContent {
        public long id;
        public String publishedTime = "";
        public String text= "";
        public float rating;
        public int helpfulVotes;
        public String tripTypeName= "";
        public String bUserName= "";
        public boolean hasThumbUp;
    }
}
