/*
 * Holds the current user's state: account identifiers, a login flag, profile fields, and
 * response-model objects for cities, orders, preferences and invoices. One shared instance is
 * created when the class loads and is reached through getUser(). The public constructor still
 * allows separate instances that do not share that state. Every accessor only stores or returns
 * its field, with no validation or copying, so setters accept null and lists and models are shared
 * by reference.
 */
package com.evtelio.zbooking.user;

import com.evtelio.zbooking.ResponseModel.CityHotResponseModel;
import com.evtelio.zbooking.ResponseModel.CityModel;
import com.evtelio.zbooking.ResponseModel.CityResponseModel;
import com.evtelio.zbooking.ResponseModel.InvoiceResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderListResponseModel;
import com.evtelio.zbooking.ResponseModel.PreferenceResponseModel;

import java.util.List;

public class User {
    public String getIsSetFavor() {
        return isSetFavor;
    }

    public void setIsSetFavor(String isSetFavor) {
        this.isSetFavor = isSetFavor;
    }

    /**
     * Kept as a String rather than a boolean, and null until setIsSetFavor is called.
     */
    private String isSetFavor;
    private CityHotResponseModel mCityHotResponseModel;
    private String account;
    private String appId;
    private String uid;
    private String baiduUserId;
    private String channelId;
    /**
     * Starts false, and only setIsLogined changes it.
     */
    private boolean isLogined;
    private CityResponseModel cityResponseModel;
    private OrderListResponseModel orderListResponseModel;
    private PreferenceResponseModel preferenceResponseModel;
    private InvoiceResponseModel headInvoiceResponseModel;
    private InvoiceResponseModel addressInvoiceResponseModel;

    /**
     * Holds the caller's own list, so later changes to that list show through getCityList().
     */
    private List<CityModel> cityList;

    /**
     * This is the only field with a non-null default: getHeadImg() returns "" until a setter
     * stores something else, including null.
     */
    private String headImg = "";
    private String lastName;
    private String firstName;

    /**
     * Defaults to 0 until setPhoneVerify is called.
     */
    private int phoneVerify;
    private String phone;
    private String username;
    private String subTypeName;

    public void setCityHotResponseModel(CityHotResponseModel cityHotResponseModel) {
        mCityHotResponseModel = cityHotResponseModel;
    }

    public CityHotResponseModel getCityHotResponseModel() {
        return mCityHotResponseModel;
    }

    public void setHeadInvoiceResponseModel(InvoiceResponseModel headInvoiceResponseModel) {
        this.headInvoiceResponseModel = headInvoiceResponseModel;
    }

    public void setAddressInvoiceResponseModel(InvoiceResponseModel addressInvoiceResponseModel) {
        this.addressInvoiceResponseModel = addressInvoiceResponseModel;
    }

    public InvoiceResponseModel getHeadInvoiceResponseModel() {
        return headInvoiceResponseModel;
    }

    public InvoiceResponseModel getAddressInvoiceResponseModel() {
        return addressInvoiceResponseModel;
    }

    public PreferenceResponseModel getPreferenceResponseModel() {
        return preferenceResponseModel;
    }

    public void setPreferenceResponseModel(PreferenceResponseModel preferenceResponseModel) {
        this.preferenceResponseModel = preferenceResponseModel;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }

    /**
     * The list is not copied, so the caller and every reader of getCityList() share one list.
     */
    public void setCityList(List<CityModel> cityList) {
        this.cityList = cityList;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {

        return lastName;
    }

    public OrderListResponseModel getOrderListResponseModel() {
        return orderListResponseModel;
    }

    public void setOrderListResponseModel(OrderListResponseModel orderListResponseModel) {
        this.orderListResponseModel = orderListResponseModel;
    }

    public int getPhoneVerify() {
        return phoneVerify;
    }

    public void setPhoneVerify(int phoneVerify) {
        this.phoneVerify = phoneVerify;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public CityResponseModel getCityResponseModel() {
        return cityResponseModel;
    }

    public void setCityResponseModel(CityResponseModel cityResponseModel) {
        this.cityResponseModel = cityResponseModel;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Created once during class initialization, so getUser() returns this same non-null object to
     * every caller.
     */
    private static User mUser = new User();

    public static User getUser() {
        return mUser;

    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setIsLogined(boolean is) {
        isLogined = is;
    }

    /**
     * Public, so new User() gives an object separate from the one getUser() returns.
     */
    public User() {

    }

    public String getBaiduUserId() {
        return baiduUserId;
    }

    public void setBaiduUserId(String baiduUserId) {
        this.baiduUserId = baiduUserId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public void setSubTypeName(String subTypeName) {
        this.subTypeName = subTypeName;
    }
}
