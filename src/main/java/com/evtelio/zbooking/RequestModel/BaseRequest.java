/*
 * Contract for request objects: each supplies its parameter map, target URL and tag.
 */
package com.evtelio.zbooking.RequestModel;

import java.util.Map;

public abstract class BaseRequest {
    public abstract Map<String, Object> getParams();

    public abstract String getUrl();

    public abstract String getTag();
}
