/*
 * Describes one HTTP call: a URL, parameters as a string or a map, and a method and type that
 * default to ThreadPoolExecutor's POST and JSON_TYPE.
 */
package com.evtelio.zbooking.RequestModel;

import com.evtelio.zbooking.http.ThreadPoolExecutor;

import java.util.HashMap;

public class NetWorkRequest {
    public String url;
    public String parmasStr;
    public int method = ThreadPoolExecutor.POST;
    public int type = ThreadPoolExecutor.JSON_TYPE;
    public HashMap<String, String> parmasMap;

}
