/*
 * Registration reply adding uid and email to the inherited code and message.
 */
package com.evtelio.zbooking.ResponseModel;

/**
 * Title: RegisterResponseModel
 * Description:注册
 */
public class RegisterResponseModel extends BaseResponseModel {

    public String uid;
    public String email;
}
