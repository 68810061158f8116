/*
 * Base reply holding a numeric code and message that subclasses inherit.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

/**
 * Title: BaseResponseModel
 * Description:json响应消息基类
 */
public class BaseResponseModel implements Serializable{

    public int code;
    public String message;
}
