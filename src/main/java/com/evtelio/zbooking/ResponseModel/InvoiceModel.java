/*
 * One invoice address and delivery record: recipient, region names and IDs, invoice title and
 * content, mailing and payment choices and review state.
 */
package com.evtelio.zbooking.ResponseModel;

import java.io.Serializable;

public class InvoiceModel implements Serializable{

    public String address;
    public String area;//市辖区",
    public String areaId;//36",
    public String city;
    public String cityId;//8",
    public String createTime;//2015-08-05 13:58:16",
    public String distributionArea;
    public String id;// 2982",
    public String invoiceContent;//酒店住宿费一大类",
    /**
     * Flags and types here are ints, while most other values, IDs and createTime included, are
     * strings.
     */
    public int invoiceType;//个人",
    public int isDefault;//1,
    public String mailType;//邮寄",
    public String name;
    public int needRemarks;//0,
    public String pay;
    public String payType;
    public String phone;
    public String postCode;//",
    public String province;
    public String receiver;
    public String sendType;//顺丰速递（10-24小时）",
    public String state;//已通过",
    public String title;//个人或公司名称",
    public int uid;
}
