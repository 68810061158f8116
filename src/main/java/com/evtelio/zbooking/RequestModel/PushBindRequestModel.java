/*
 * Fields for binding this device for push: Baidu user, channel and app ids, device type and
 * package name.
 */
package com.evtelio.zbooking.RequestModel;

/**
 * 推送绑定
 */
public class PushBindRequestModel {
    public String baiduUserId;
    public String baiduChannelId;
    public String baiduAppId;
    public int deviceType;
    public String packageName;
}
