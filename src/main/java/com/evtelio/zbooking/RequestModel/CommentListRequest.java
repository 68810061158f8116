/*
 * Builds the query for a hotel's paged review list: hotelId, pageNum and pageSize are always sent
 * to the reviews path under RequestUrl's host.
 */
package com.evtelio.zbooking.RequestModel;

import com.evtelio.zbooking.http.RequestUrl;

import java.util.HashMap;
import java.util.Map;

public class CommentListRequest extends BaseRequest {
    public long hotelId;
    public int pageNum;
    public int pageSize;
    public int lessThan;
    public int greaterThan;

    public String tag;

    @Override
    public Map getParams() {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("hotelId" , hotelId);
        map.put("pageNum" , pageNum);
        map.put("pageSize" , pageSize);

        // Zero means no bound, so a bound of exactly 0 is never sent.
        if(lessThan != 0){
            map.put("lessThan" , lessThan);
        }
        if(greaterThan != 0){
            map.put("greaterThan" , greaterThan);
        }
        return map;
    }

    @Override
    public String getUrl() {
        return RequestUrl.addHostAddress("zbooking/review/reviews");
    }

    @Override
    public String getTag() {
        // Returns null unless tag has been assigned.
        return tag;
    }
}
