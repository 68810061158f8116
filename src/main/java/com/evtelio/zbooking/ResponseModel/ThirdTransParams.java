/*
 * Plain string parameters for a third-party payment call, plus an initResult flag.
 */
package com.evtelio.zbooking.ResponseModel;

public class ThirdTransParams{
    public String prepayid;
    public String sign;
    public String appid;
    public String packageValue;
    public String noncestr;
    public String partnerid;
    public String timestamp;
    public boolean initResult;
}
