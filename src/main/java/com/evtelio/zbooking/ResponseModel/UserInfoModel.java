/*
 * Account data returned after login: id, names, email, phone, avatar and role. The status,
 * verification and favor-set flags are all held as strings.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

/**
 * Title: UserInfoModel
 * Description:用户登陆后获取到的用户信息
 */
public class UserInfoModel  implements Serializable{

    public int id;
    public String username;
    public String password;
    public String email;
    public String headImg;//头像
    public String status;
    public String state;
    public String role;
    public String createTime;
    public String updateTime;
    public String firstName;
    public String lastName;
    public String emailVerify;
    public String phone;
    public String phoneVerify;
    public String isSetFavor;

}
