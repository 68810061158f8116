/*
 * Reply wrapper holding the user account under userAccount.
 */
package com.evtelio.zbooking.ResponseModel;

/**
 * 用户信息消息类
 */
public class UserInfoResponseModel {

    public UserInfoModel userAccount;
}
