/*
 * Paged list of past guests; each entry holds a guest and a total as text.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Title: HistoryPersonResponseModel
 */
public class HistoryPersonResponseModel extends PageModel implements Serializable {
    public List<HistoryPerson> resultList;

    public class HistoryPerson {
        public String total;
        public String guest;
    }
}
