/*
 * Turns each app action into one HTTP call to the service host and returns the executor's
 * HttpRequestResult as is, with no parsing or error handling here. Every method builds its URL by
 * putting the host in front of a RequestUrl path constant through RequestUrl.addHostAddress. It
 * then sends the payload in one of three ways: query parameters on a GET, a form map on a POST, or
 * a fastjson JSON string on a POST. The form map comes either from ObjectUtils.objectToMap or from
 * a HashMap filled by hand. All calls go through the single executor made in the constructor, so
 * the cookie setting applies to every call made through one instance.
 */
package com.evtelio.zbooking.http;

import com.alibaba.fastjson.JSON;
import com.evtelio.zbooking.RequestModel.CommentRequestModel;
import com.evtelio.zbooking.RequestModel.HotelDetailRequestModel;
import com.evtelio.zbooking.RequestModel.MoneyExplainRequestModel;
import com.evtelio.zbooking.RequestModel.OrderConfirmRequestModel;
import com.evtelio.zbooking.RequestModel.OrderListRequestModel;
import com.evtelio.zbooking.RequestModel.PersonalMessageRequestModel;
import com.evtelio.zbooking.RequestModel.PushBindRequestModel;
import com.evtelio.zbooking.RequestModel.RegisterRequestModel;
import com.evtelio.zbooking.RequestModel.SearchHotelRequestModel;
import com.evtelio.zbooking.RequestModel.UserExperienceRequestModel;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.ResponseModel.PreferenceModel;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.utils.ObjectUtils;

import java.util.HashMap;
import java.util.List;

import net.nova123.lib.http.HttpConfig;
import net.nova123.lib.http.HttpExecutor;
import net.nova123.lib.http.HttpRequestResult;

/**
 * 网络请求管理类
 */
public class RequestManager {
    private static final String TAG = "RequestManager";
    /**
     * The only instance state. It is made once in the constructor and shared by every request
     * method below.
     */
    private HttpExecutor executor;

    public RequestManager() {
        // Cookies are switched on before the executor is built, so cookies the server returns,
        // such as those from login, can go out with later calls through this executor.
        HttpConfig httpConfig = HttpConfig.getDefaultConfig();
        httpConfig.setEnableCookies(true);//cookie管理
        executor = new HttpExecutor(httpConfig);

    }

    /**
     * 登录
     */
    public final HttpRequestResult login(NetUser param) {
        // The NetUser's fields are turned into a String map by ObjectUtils.objectToMap and sent as
        // a form POST. register, checkEmailCode, forgetPassword, updatePersonalMessage, the
        // invoice add and update calls, and orderList use the same pattern.
        String url = RequestUrl.addHostAddress(RequestUrl.LOGIN);
        HashMap<String, String> hashMap = ObjectUtils.objectToMap(param);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 判断email是否可用
     *
     * @param email
     */
    public final HttpRequestResult checkEmail(String email) {
        String url = RequestUrl.addHostAddress(RequestUrl.CHECK_EMAIL);
        // The email goes into the query string exactly as passed, with no escaping. For example,
        // "x" gives host + CHECK_EMAIL + "?email=x".
        url = RequestUrl.urlAddParam(url, "email", email);
        return executor.executeHttpGet(url);
    }

    /**
     * 发送email验证码
     *
     * @param email
     */
    public final HttpRequestResult sendEmailCode(String email) {
        String url = RequestUrl.addHostAddress(RequestUrl.SEND_EMAIL_CODE);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("receiver", email);
        // The template key is fixed, so every email sent through this method names the same
        // template. Only the receiver varies.
        hashMap.put("template", "Email_Verification_Code_ZBooking");
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 注册请求
     *
     * @param param
     */
    public final HttpRequestResult register(RegisterRequestModel param) {
        String url = RequestUrl.addHostAddress(RequestUrl.REGISTER);
        HashMap<String, String> hashMap = ObjectUtils.objectToMap(param);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 检验验证码
     *
     * @param param
     */
    public final HttpRequestResult checkEmailCode(RegisterRequestModel param) {
        // Takes the same RegisterRequestModel type as register and forgetPassword, and only the
        // endpoint differs. The fields posted are whatever objectToMap reads from the model.
        String url = RequestUrl.addHostAddress(RequestUrl.CHECK_EMAIL_CODE);
        HashMap<String, String> hashMap = ObjectUtils.objectToMap(param);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 修改密码
     *
     * @param param
     */
    public final HttpRequestResult forgetPassword(RegisterRequestModel param) {
        String url = RequestUrl.addHostAddress(RequestUrl.FORGET_PWD);
        HashMap<String, String> hashMap = ObjectUtils.objectToMap(param);
        return executor.executeHttpPost(url, hashMap);
    }


    /**
     * 获取设置信息
     *
     * @param searchType 1：获取价格偏好；2：获取酒店偏好，3获取提升服务
     */
    public final HttpRequestResult getPreference(int searchType) {
        // An empty default. Values 1, 2 and 3 select the price, hotel-brand and service lists. Any
        // other searchType leaves url empty, and that empty string is still passed to
        // executeHttpGet.
        String url = "";
        if (1 == searchType) {
            url = RequestUrl.addHostAddress(RequestUrl.GET_PREFERENCE_PRICE);

        } else if (2 == searchType) {
            url = RequestUrl.addHostAddress(RequestUrl.GET_PREFERENCE_HOTEL);

        } else if (3 == searchType) {
            url = RequestUrl.addHostAddress(RequestUrl.GET_PREFERENCE_SERVICE);

        }
        return executor.executeHttpGet(url);
    }

    /**
     * 获取已设置的偏好数据
     */
    public final HttpRequestResult getPreference() {
        // This no-argument overload fetches the user's saved choices, while getPreference(int)
        // fetches the option lists to choose from.
        String url = RequestUrl.addHostAddress(RequestUrl.GET_PREFERENCE);
        return executor.executeHttpGet(url);
    }

    /**
     * 设置价格偏好
     */
    public final HttpRequestResult setPreferencePrice(String price) {
        String url = RequestUrl.addHostAddress(RequestUrl.SET_PREFERENCE_PRICE);
        HashMap<String, String> hashMap = new HashMap<>();
        // The price goes as the single form field avgPrice, in whatever text form the caller gives
        // it.
        hashMap.put("avgPrice", price);
        return executor.executeHttpPost(url, hashMap);


    }

    /**
     * 设置酒店偏好
     */
    public final HttpRequestResult setPreferenceHotel(List<PreferenceModel> list) {
        String url = RequestUrl.addHostAddress(RequestUrl.SET_PREFERENCE_HOTEL);
        // Builds a repeated query parameter from the owned entries only. The first owned id is
        // written bare, and each later one gets "&brandsId=" in front of it. After urlAddParam
        // adds "?brandsId=", the ids read as repeated keys: owned ids 3 and 7 give url +
        // "?brandsId=3&brandsId=7". With an empty list or no owned entries, the request still goes
        // out ending in "?brandsId=" with an empty value. A null list throws NullPointerException
        // at list.size().
        StringBuffer mSetTags = new StringBuffer();
        boolean isFirst = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).owned) {
                // isFirst stays true until the first owned entry, so unowned entries before it add
                // no separator.
                if (isFirst) {
                    mSetTags.append(list.get(i).brandsId);
                    isFirst = false;
                } else {
                    mSetTags.append("&brandsId=" + list.get(i).brandsId);
                }
            }
        }
        url = RequestUrl.urlAddParam(url, "brandsId", mSetTags.toString());

        return executor.executeHttpGet(url);

    }


    /**
     * 设置提升服务
     */
    public final HttpRequestResult setPreferenceService(List<PreferenceModel> list) {
        // Same repeated-parameter scheme as setPreferenceHotel, keyed on itemId: owned items 2 and
        // 5 give url + "?itemId=2&itemId=5".
        String url = RequestUrl.addHostAddress(RequestUrl.SET_PREFERENCE_SERVICE);
        StringBuffer mSetTags = new StringBuffer();
        boolean isFirst = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).owned) {
                if (isFirst) {
                    mSetTags.append(list.get(i).itemId);
                    isFirst = false;
                } else {
                    mSetTags.append("&itemId=" + list.get(i).itemId);
                }
            }
        }
        url = RequestUrl.urlAddParam(url, "itemId", mSetTags.toString());

        return executor.executeHttpGet(url);
    }

    /**
     * 设置偏好设置
     */
    public final HttpRequestResult setPreference(String urlParam) {
        String url = RequestUrl.addHostAddress(RequestUrl.SET_PREFERENCE);
        // urlParam must be the whole query, already joined with "&". It is added after a single
        // "?" with no escaping, for example setParam("a","1") + "&" + setParam("b","2").
        url = url + "?" + urlParam;
        return executor.executeHttpGet(url);
    }

    /**
     * 修改个人信息
     *
     * @param param
     */
    public final HttpRequestResult updatePersonalMessage(PersonalMessageRequestModel param) {
        String url = RequestUrl.addHostAddress(RequestUrl.UPDATE_PERSONAL_MESSAGE);
        HashMap<String, String> hashMap = ObjectUtils.objectToMap(param);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 获取发票列表
     */
    public final HttpRequestResult getInvoiceList() {
        String url = RequestUrl.addHostAddress(RequestUrl.GET_INVOICE);
        // Posted with an empty string body rather than a map, so the call carries no parameters of
        // its own. sendType and getUserInfo do the same.
        return executor.executeHttpPost(url, "");
    }

    /**
     * 删除发票
     */
    public final HttpRequestResult deleteInvoice(String id) {
        String url = RequestUrl.addHostAddress(RequestUrl.DELETE_INVOICE);
        HashMap<String, String> hashMap = new HashMap<>();

        // Only the id is sent. A null id is stored as a null map value and handed to the executor.
        hashMap.put("id", id);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 快递方式列表
     */
    public final HttpRequestResult sendType() {
        String url = RequestUrl.addHostAddress(RequestUrl.SEND_TYPE);
        return executor.executeHttpPost(url, "");
    }

    /**
     * 修改发票
     */
    public final HttpRequestResult updateInvoice(InvoiceModel model) {
        String url = RequestUrl.addHostAddress(RequestUrl.UPDATE_INVOICE);

        // The whole InvoiceModel becomes form fields. addInvoice posts the same model type to
        // ADD_INVOICE, so the two calls differ only in endpoint.
        HashMap<String, String> hashMap = ObjectUtils.objectToMap(model);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 获取地区信息
     */
    public final HttpRequestResult getCity(int searchType, String parentId) {
        // searchType walks the address levels. 1 fetches provinces and ignores parentId, 2 fetches
        // the cities of province parentId, and 3 fetches the areas of city parentId. For example,
        // getCity(2, "11") requests host + GET_CITIES + "?provinceId=11". Any other value leaves
        // url empty, as in getPreference(int).
        String url = "";
        if (1 == searchType) {  //获取所有省信息
            url = RequestUrl.addHostAddress(RequestUrl.GET_PROVINCES);
        } else if (2 == searchType) {//获取所有市信息
            url = RequestUrl.addHostAddress(RequestUrl.GET_CITIES);
            url = RequestUrl.urlAddParam(url, "provinceId", parentId);
        } else if (3 == searchType) {//获取所有地区信息
            url = RequestUrl.addHostAddress(RequestUrl.GET_AREA);
            url = RequestUrl.urlAddParam(url, "cityId", parentId);
        }
        return executor.executeHttpGet(url);
    }

    /**
     * 添加发票
     */
    public final HttpRequestResult addInvoice(InvoiceModel model) {
        String url = RequestUrl.addHostAddress(RequestUrl.ADD_INVOICE);
        HashMap<String, String> hashMap = ObjectUtils.objectToMap(model);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 判断用户登录状态
     */
    public final HttpRequestResult loginJudge() {
        String url = RequestUrl.addHostAddress(RequestUrl.JUDGEMENT);
        return executor.executeHttpGet(url);
    }

    /**
     * 获取用户详细信息
     */
    public final HttpRequestResult getUserInfo() {
        String url = RequestUrl.addHostAddress(RequestUrl.GET_USER_INFO);
        return executor.executeHttpPost(url, "");
    }

    /**
     * 反馈信息
     */
    public final HttpRequestResult feedback(String content, String terminalType) {
        String url = RequestUrl.addHostAddress(RequestUrl.FEEDBACK);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("content", content);
        // terminalType is passed through exactly as the caller gives it; nothing here fills it in.
        hashMap.put("terminalType", terminalType);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 获取所有城市
     */
    public final HttpRequestResult getHotCity() {
        // Requests GET_ALL_CITY, not GET_HOT_CITY, even though the method is named getHotCity.
        String url = RequestUrl.addHostAddress(RequestUrl.GET_ALL_CITY);
        return executor.executeHttpGet(url);
    }

    /**
     * 执行搜索
     */
    public final HttpRequestResult searchHotel(SearchHotelRequestModel param) {
        String url = RequestUrl.addHostAddress(RequestUrl.SEARCH_HOTEL);
        // Unlike the form-map calls, the model is turned by fastjson into one JSON string body, so
        // payload field names follow fastjson's bean naming. getHotelDetail, orderSure,
        // orderSureAgain, comment and pushBind send their bodies the same way.
        return executor.executeHttpPost(url, JSON.toJSONString(param));
    }

    /**
     * 获取酒店详情
     */
    public final HttpRequestResult getHotelDetail(HotelDetailRequestModel param) {
        String url = RequestUrl.addHostAddress(RequestUrl.HOTEL_DETAIL);
        return executor.executeHttpPost(url, JSON.toJSONString(param));
    }

    /**
     * 获取历史入住人
     */
    public final HttpRequestResult getHistoryPerson() {
        String url = RequestUrl.addHostAddress(RequestUrl.GET_HISTORY_PERSON);
        return executor.executeHttpGet(url);
    }

    /**
     * 用户手机号信息验证
     */
    public final HttpRequestResult checkPhone(String phone, String code) {
        String url = RequestUrl.addHostAddress(RequestUrl.CHECK_PHONE);
        HashMap<String, String> hashMap = new HashMap<>();
        // The phone number goes under the same receiver key that sendPhoneCode uses, sent together
        // with code.
        hashMap.put("receiver", phone);
        hashMap.put("code", code);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 发送验证码
     */
    public final HttpRequestResult sendPhoneCode(String phone) {
        String url = RequestUrl.addHostAddress(RequestUrl.SEND_PHONE_CODE);
        HashMap<String, String> hashMap = new HashMap<>();
        // Unlike sendEmailCode, no template field is sent; the receiver is the only field.
        hashMap.put("receiver", phone);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 订单确认
     *
     * @param param
     */
    public final HttpRequestResult orderSure(OrderConfirmRequestModel param) {
        String url = RequestUrl.addHostAddress(RequestUrl.ORDER_SURE);
        return executor.executeHttpPost(url, JSON.toJSONString(param));
    }

    /**
     * 再次提交
     *
     * @param param
     */
    public final HttpRequestResult orderSureAgain(OrderConfirmRequestModel param) {
        // Takes the same OrderConfirmRequestModel as orderSure; only the endpoint differs
        // (ORDER_PAY instead of ORDER_SURE).
        String url = RequestUrl.addHostAddress(RequestUrl.ORDER_PAY);
        return executor.executeHttpPost(url, JSON.toJSONString(param));
    }

    /**
     * 获取价格说明数据
     *
     * @param model 请求参数
     */
    public final HttpRequestResult moneyExplain(MoneyExplainRequestModel model) {
        String url = RequestUrl.addHostAddress(RequestUrl.MONEY_EXPLAIN);
        ObjectUtils.objectToMap(model);
        // The body posted is the string returned by ObjectUtils.objectToJson, not a form map.
        return executor.executeHttpPost(url, ObjectUtils.objectToJson(model));
    }

    /**
     * 获取订单列表
     *
     * @param model 请求参数
     */
    public final HttpRequestResult orderList(OrderListRequestModel model) {
        String url = RequestUrl.addHostAddress(RequestUrl.ORDER_LIST);
        // Posted as a form map rather than a JSON body, so each field of the model arrives as a
        // separate form parameter.
        HashMap<String, String> hashMap = ObjectUtils.objectToMap(model);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 获取订单详情
     *
     * @param id 订单id
     */
    public final HttpRequestResult orderDetail(String id) {
        String url = RequestUrl.addHostAddress(RequestUrl.ORDER_DETAIL);
        HashMap<String, String> hashMap = new HashMap<>();
        // orderDetail and orderCancel send the same single id field, and only the endpoint decides
        // which action the server takes.
        hashMap.put("id", id);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 取消订单
     *
     * @param id 订单id
     */
    public final HttpRequestResult orderCancel(String id) {
        String url = RequestUrl.addHostAddress(RequestUrl.ORDER_CANCEL);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", id);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 申请发票
     *
     * @param id 订单id
     */
    public final HttpRequestResult needInvoice(String id, String invoiceId) {
        String url = RequestUrl.addHostAddress(RequestUrl.NEED_INVOICE);
        HashMap<String, String> hashMap = new HashMap<>();
        // Two form fields, the order id and invoiceId, each passed through unchanged.
        hashMap.put("id", id);
        hashMap.put("invoiceId", invoiceId);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 评论
     *
     * @param model 评论信息
     */
    public final HttpRequestResult comment(CommentRequestModel model) {
        String url = RequestUrl.addHostAddress(RequestUrl.COMMENT);
        return executor.executeHttpPost(url, JSON.toJSONString(model));
    }

    /**
     * 切换城市获取区域或景点
     *
     * @param cityName 城市名
     */
    public final HttpRequestResult recommendCity(String cityName) {
        String url = RequestUrl.addHostAddress(RequestUrl.RECOMMEND_CITY);
        HashMap<String, String> hashMap = new HashMap<>();
        // The city is sent by name, not by an id.
        hashMap.put("cityName", cityName);
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * 检测更新
     *
     * @param versionCode 当前版本号
     */
    public final HttpRequestResult checkVersion(int versionCode) {
        String url = RequestUrl.addHostAddress(RequestUrl.CHECK_VERSION);
        HashMap<String, String> hashMap = new HashMap<>();
        // The package name is a fixed literal rather than read from the running app. versionCode
        // is turned into its decimal text, so 12 becomes "12".
        hashMap.put("packageName", "com.evtelio.zbooking");
        hashMap.put("versionCode", versionCode + "");
        return executor.executeHttpPost(url, hashMap);
    }

    /**
     * push绑定
     *
     * @param param 请求参数
     */
    public final HttpRequestResult pushBind(PushBindRequestModel param) {
        String url = RequestUrl.addHostAddress(RequestUrl.PUSH_BIND);
        // Sent as one fastjson JSON body, like the other model-based booking calls.
        return executor.executeHttpPost(url, JSON.toJSONString(param));
    }

    /**
     * 用户体验登记
     *
     * @param param 登记参数
     */
    public final HttpRequestResult userExperience(List<UserExperienceRequestModel> param) {
        String url = RequestUrl.addHostAddress(RequestUrl.USER_EXPERIENCE);
        // The whole list is turned into one JSON array, so a single call sends every entry; an
        // empty list sends "[]".
        return executor.executeHttpPost(url, JSON.toJSONString(param));
    }

}
