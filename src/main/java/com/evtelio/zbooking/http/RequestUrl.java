/*
 * Holds the service host and every endpoint path as string constants, plus small helpers that join
 * them into request URLs. Paths are relative and become full URLs only through addHostAddress,
 * which puts the current HOST_NAME in front at call time. The query helpers then add parameters by
 * plain string joining. UPDATE_URL is the exception: it is built from UPDATE_HOST once, when the
 * class is first loaded. Nothing here escapes keys or values, and that is what lets callers pass
 * in a query already joined with repeated keys.
 */
package com.evtelio.zbooking.http;

/**
 * 网络请求地址集合
 */
public class RequestUrl {


    /**
     * Public and not final, so it can be reassigned at runtime. addHostAddress reads it on every
     * call, so a new value applies to every URL built afterwards. UPDATE_URL is not affected. The
     * paths below have no leading slash, so this value must end with one.
     */
    public static String HOST_NAME = "https://demo.service.host.example/api/";//服务接口服务器地址

    /**
     * Kept apart from HOST_NAME and never read by addHostAddress; in this class its only use is to
     * build UPDATE_URL.
     */
    public static final String UPDATE_HOST = "https://192.168.1.106/zizApp/apk/zizb/";//版本更新服务接口服务器地址


    /**
     * 登录地址
     */
    public static final String LOGIN = "session/login";

    /**
     * 注册
     */
    public static final String REGISTER = "zbooking/register/create";

    /**
     * 判断email是否可用
     */
    public static final String CHECK_EMAIL = "zbooking/register/checkemail";

    /**
     * 发送验证码
     */
    public static final String SEND_EMAIL_CODE = "notification/email/sendcode";
    /**
     * 发送验证码
     */
    public static final String SEND_PHONE_CODE = "notification/sms/sendcode";
    /**
     * 验证手机验证码
     */
    public static final String CHECK_PHONE = "zbooking/modifyUser/checkPhone";
    /**
     * 验证验证码
     */
    public static final String CHECK_EMAIL_CODE = "zbooking/modifyPwd/checkCode";
    /**
     * 修改密码
     */
    public static final String FORGET_PWD = "zbooking/modifyPwd/forgetPwd";
    /**
     * 获取价格区间信息
     */
    public static final String GET_PREFERENCE_PRICE = "zbooking/userfavor/pricelist";
    /**
     * 获取酒店偏好信息
     */
    public static final String GET_PREFERENCE_HOTEL = "zbooking/userfavor/brandslist";
    /**
     * 获取提升服务信息
     */
    public static final String GET_PREFERENCE_SERVICE = "zbooking/userfavor/servicelist";
    /**
     * 获取已设置的偏好列表
     */
    public static final String GET_PREFERENCE = "zbooking/userfavor/items";
    /**
     * 设置偏好信息
     */
    public static final String SET_PREFERENCE = "zbooking/userfavor/setup";
    /**
     * 设置价格偏好信息
     */
    public static final String SET_PREFERENCE_PRICE = "zbooking/userfavor/setprice";
    /**
     * 设置酒店偏好信息
     */
    public static final String SET_PREFERENCE_HOTEL = "zbooking/userfavor/setbrands";
    /**
     * 设置提升服务信息
     */
    public static final String SET_PREFERENCE_SERVICE = "zbooking/userfavor/setservice";

    /**
     * 修改个人信息
     */
    public static final String UPDATE_PERSONAL_MESSAGE = "zbooking/modifyUser/modifyUser";

    /**
     * 获取个人发票列表
     */
    public static final String GET_INVOICE = "zbooking/userinvoice/owned";

    /**
     * 删除个人发票列表
     */
    public static final String DELETE_INVOICE = "zbooking/userinvoice/remove";
    /**
     * 修改个人发票列表
     */
    public static final String UPDATE_INVOICE = "zbooking/userinvoice/modify";

    /**
     * 快递方式列表
     */
    public static final String SEND_TYPE = "zbooking/mailType/mailType";

    /**
     * 获取省
     */
    public static final String GET_PROVINCES = "generic/addr/provinces";

    /**
     * 获取市
     */
    public static final String GET_CITIES = "generic/addr/provincecities";


    /**
     * 获取地区
     */

    public static final String GET_AREA = "generic/addr/administrativearea";

    /**
     * 添加发票
     */
    public static final String ADD_INVOICE = "zbooking/userinvoice/add";

    /**
     * 登录判断
     */
    public static final String JUDGEMENT = "zbooking/system/info";
    /**
     * RequestManager.userExperience posts a JSON array to this path.
     */
    public static final String USER_EXPERIENCE = "zbooking/aboutUs/feedback";

    /**
     * 获取个人信息
     */
    public static final String GET_USER_INFO = "zbooking/modifyUser/userInfo";

    /**
     * 意见反馈信息
     */
    public static final String FEEDBACK = "zbooking/feedBack/add";


    /**
     * 获取热门城市
     */
    public static final String GET_HOT_CITY = "generic/addr/hotcities";
    /**
     * 获取所有城市
     */
    public static final String GET_ALL_CITY = "generic/addr/groupcities";
    /**
     * 搜索
     */
    public static final String SEARCH_HOTEL = "zbooking/hotel/search";

    /**
     * 酒店照片
     */

    public static final String HOTEL_PICS = "zbooking/hotelRoom/hotelPic";
    /**
     * 房间照片
     */
    public static final String ROOM_PIC = "zbooking/hotelRoom/roomPic";

    /**
     * 上传头像
     */
    public static final String UPLOAD_PHOTO = "storage/headimg/upload";

    /**
     * 历史入住人
     */
    public static final String GET_HISTORY_PERSON = "zbooking/booking/guestshistory";
    public static final String GET_HISTORY_PERSON2 = "zbooking/booking/guestshistorypager";

    /**
     * 酒店详情
     */
    public static final String HOTEL_DETAIL = "zbooking/hotel/show";

    /**
     * 酒店详情
     */
    public static final String HOTEL_DETAILOLD = "zbooking/hotelRoom/hotelDetail";

    /**
     * 酒店可用房间信息
     */
    public static final String HOTEL_SEARCH_ROOM = "zbooking/hotel/checkrooms";

    /**
     * 发票抬头
     */
    public static final String INVOICE_HEAD = "zbooking/userinvoice/showTitleList";
    /**
     * Add, delete and modify counterparts of INVOICE_HEAD. Like the other paths they are relative
     * and need addHostAddress.
     */
    public static final String ADD_INVOICE_HEAD = "zbooking/userinvoice/addTitle";
    public static final String DELETE_INVOICE_HEAD = "zbooking/userinvoice/delTitle";
    public static final String UPDATE_INVOICE_HEAD = "zbooking/userinvoice/modifyTitle";

    /**
     * 发送发票的方式
     */
    public static final String SEND_INVOICE_TYPE = "zbooking/userinvoice/deliveryMethod";


    /**
     * 发票地址
     */
    public static final String INVOICE_ADDRESS = "zbooking/userinvoice/showAddressList";
    /**
     * Add, delete and modify counterparts of INVOICE_ADDRESS, also relative to HOST_NAME.
     */
    public static final String ADD_INVOICE_ADDRESS = "zbooking/userinvoice/addAddress";
    public static final String DELETE_INVOICE_ADDRESS = "zbooking/userinvoice/delAddress";
    public static final String UPDATE_INVOICE_ADDRESS = "zbooking/userinvoice/modifyAddress";

    public static final String MY_INVOICE_DETAIL = "zbooking/userinvoice/invoiceDetail";
    public static final String MY_INVOICE_GET = "zbooking/userinvoice/ownedList";
    public static final String MY_INVOICE_NO_GET = "zbooking/userinvoice/notObtainedOwnedList";

    /**
     * 确认成功没发票
     */
    public static final String NEED_INVOICE2 = "zbooking/userinvoice/claimInvoice";

    /**
     * 更新地址
     */
    public final static String UPDATE_URL = RequestUrl.UPDATE_HOST + "update2.html";

    /**
     * 订单确认
     */
    public static final String ORDER_SURE = "zbooking/booking/order";

    /**
     * 再次提交
     */
    public static final String ORDER_PAY = "zbooking/booking/repay";

    /**
     * 获取价格说明数据
     */
    public static final String MONEY_EXPLAIN = "zbooking/hotelRoom/searchRoom";

    /**
     * 获取订单列表
     */
    public static final String ORDER_LIST = "zbooking/order/list";

    /**
     * 获取订单详情
     */
    public static final String ORDER_DETAIL = "zbooking/order/detail";

    /**
     * 取消订单
     */
    public static final String ORDER_CANCEL = "zbooking/order/cancel";

    /**
     * 发票需求接口
     */
    public static final String NEED_INVOICE = "zbooking/order/requestinvoice";

    /**
     * 提交评论接口
     */
    public static final String COMMENT = "zbooking/review/addReviews";

    /**
     * 评论中赞的接口
     */
    public static final String COMMENTPRAISE = "zbooking/review/thumbUp";

    /**
     * 热门城市
     */
    public static final String HOT_CITY = "zbooking/address/hotcities";

    /**
     * 通知酒店上传房间照片
     */
    public static final String NOTISHOTELPIC ="zbooking/noroompic/notice";

    /**
     * 查询所有评论信息
     */
    public static final String GETCOMMENTLIST = "zbooking/review/reviews";

    /**
     * 查询酒店评论
     */
    public static final String HOTELREVICEWSDETAIL ="zbooking/review/hotelReviewsDetail";
    /**
     * 切换城市获取区域或景点
     */
    public static final String RECOMMEND_CITY = "zbooking/hotelRoom/recommend";

    /**
     * 版本更新
     */
    public static final String CHECK_VERSION = "zbooking/modifyVersion/checkVersion";

    /**
     * push绑定
     */
    public static final String PUSH_BIND = "info/pushbind";

    /**
     * url拼接参数（？后为参数）
     */
    public static final String urlAddParam(String url, String paramValue) {
        // Takes a query that is already joined. For example, urlAddParam("u", setParam("a","1"))
        // gives "u?a=1". It always adds "?", so a URL that already has a query ends up with a
        // second "?".
        return url + "?" + paramValue;
    }

    /**
     * 拼接字符串
     */
    public static final String setParam(String key, String value) {
        // Makes one key=value pair with no escaping, for use with urlAddParam(String, String) or
        // for joining with "&".
        return key + "=" + value;
    }

    /**
     * url第一个拼接参数
     */
    public static final String urlAddParam(String url, String key, String value) {
        // Starts the query: urlAddParam("u", "k", "v") returns "u?k=v". Values go in raw, and
        // setPreferenceHotel and setPreferenceService rely on that to carry extra "&key=" pairs
        // inside the value.
        return url + "?" + key + "=" + value;
    }

    /**
     * url其他拼接的参数
     */
    public static final String urlAddOtherParam(String url, String key, String value) {
        // Continues a query started by urlAddParam: urlAddOtherParam("u?k=v", "x", "y") returns
        // "u?k=v&x=y". It never checks that a "?" is already there.
        return url + "&" + key + "=" + value;
    }

    /**
     * 拼接url
     */
    public static final String addHostAddress(String paramAddress) {
        // Joins the current HOST_NAME and a relative path, such as HOST_NAME + LOGIN. The host is
        // put in front even if the argument is already a full URL.
        return HOST_NAME + paramAddress;
    }
}
