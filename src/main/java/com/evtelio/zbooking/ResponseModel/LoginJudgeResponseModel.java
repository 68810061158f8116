/*
 * Account check reply: registration stage number and message, uid, and slogans.
 */
package com.evtelio.zbooking.ResponseModel;

/**
 * 账号返回对象，判断账号注册状态
 */
public class LoginJudgeResponseModel{

    public int registerStage;
    public String uid;
    public String startSlogans;
    public String registerStageMsg;
}
