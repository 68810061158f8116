package com.evtelio.zbooking.RequestModel;

import java.util.HashMap;

/**
 * Params can be held as a string or as a map. Both are null until set.
 */
public class NetWorkRequest {
    public String url;
    public String parmasStr;
    public int method = 1;
    public int type = 3;
    public HashMap<String, String> parmasMap;

}
