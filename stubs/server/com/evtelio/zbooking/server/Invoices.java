// Part of the backend replacement (stubs/server): invoice titles, delivery addresses, delivery methods, regions and invoice requests.
package com.evtelio.zbooking.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.server.StubServer.ApiError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Invoices {

    /** The error when the user has no such entry, by kind of list. */
    private static final Map<String, String> MISSING = Map.of("titles", "发票抬头不存在", "addresses", "配送地址不存在", "invoices", "发票不存在");

    private final StubServer server;
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Regions from the data file ("regions": provinces holding cities holding areas), by id. */
    private final Map<String, JSONObject> provinces = new LinkedHashMap<>();
    private final Map<String, JSONObject> cities = new LinkedHashMap<>();
    private final Map<String, JSONObject> areas = new LinkedHashMap<>();
    private final Map<Integer, Book> books = new ConcurrentHashMap<>();

    /** One user's invoice data. Guarded by itself. */
    private static class Book {
        final int uid;
        final List<JSONObject> titles = new ArrayList<>();
        final List<JSONObject> addresses = new ArrayList<>();
        /** The older combined invoices (title, type, address, mail type) of zbooking/userinvoice/owned. */
        final List<JSONObject> invoices = new ArrayList<>();
        /** The user's orders as the orders part hands them over (their zbooking/order/detail object), by orderNo. */
        final Map<String, JSONObject> orders = new LinkedHashMap<>();
        /** Invoice requests, by orderNo, in the order they were made. */
        final Map<String, JSONObject> requests = new LinkedHashMap<>();

        Book(int uid) {
            this.uid = uid;
        }

        List<JSONObject> list(String kind) {
            return kind.equals("titles") ? titles : kind.equals("addresses") ? addresses : invoices;
        }
    }

    Invoices(StubServer server) {
        this.server = server;
        for (Object p : server.data.getJSONArray("regions")) {
            JSONObject province = (JSONObject) p;
            provinces.put(province.getString("provinceID"), province);
            for (Object c : province.getJSONArray("cities")) {
                JSONObject city = (JSONObject) c;
                city.put("provinceID", province.getString("provinceID"));
                cities.put(city.getString("cityID"), city);
                for (Object a : city.getJSONArray("areas")) {
                    JSONObject area = (JSONObject) a;
                    area.put("cityID", city.getString("cityID"));
                    areas.put(area.getString("areaID"), area);
                }
            }
        }
        server.route("generic/addr/provinces", this::provinces);
        server.route("generic/addr/provincecities", this::cities);
        server.route("generic/addr/administrativearea", this::areas);
        server.route("zbooking/userinvoice/showTitleList", r -> page(sorted(book(r), "titles"), r));
        server.route("zbooking/userinvoice/addTitle", this::addTitle);
        server.route("zbooking/userinvoice/modifyTitle", r -> modify(book(r), "titles", r, Invoices::fillTitle));
        server.route("zbooking/userinvoice/delTitle", r -> remove(book(r), "titles", r.param("id")));
        server.route("zbooking/userinvoice/showAddressList", r -> page(sorted(book(r), "addresses"), r));
        server.route("zbooking/userinvoice/addAddress", r -> add(book(r), "addresses", r, this::fillAddress));
        server.route("zbooking/userinvoice/modifyAddress", r -> modify(book(r), "addresses", r, this::fillAddress));
        server.route("zbooking/userinvoice/delAddress", r -> remove(book(r), "addresses", r.param("id")));
        server.route("zbooking/userinvoice/deliveryMethod", r -> server.data.getJSONArray("deliveryMethods"));
        server.route("zbooking/userinvoice/claimInvoice", r -> {
            claim(r.uid(), r.param("orderNo"), r.param("titleID"), r.param("userAddressID"), r.param("deliveryID"));
            return "";
        });
        server.route("zbooking/userinvoice/ownedList", this::ownedList);
        server.route("zbooking/userinvoice/notObtainedOwnedList", this::notObtainedList);
        server.route("zbooking/userinvoice/invoiceDetail", this::invoiceDetail);
        server.route("zbooking/userinvoice/owned", this::owned);
        server.route("zbooking/userinvoice/add", r -> add(book(r), "invoices", r, this::fillInvoice));
        server.route("zbooking/userinvoice/modify", r -> modify(book(r), "invoices", r, this::fillInvoice));
        server.route("zbooking/userinvoice/remove", r -> remove(book(r), "invoices", r.param("id")));
        server.route("zbooking/mailType/mailType", r -> {
            JSONObject answer = new JSONObject();
            answer.put("deliveryList", server.data.getJSONArray("mailTypes"));
            return answer;
        });
        server.route("zbooking/order/requestinvoice", this::requestInvoice);
    }

    // ---- for the orders part ----

    /**
     * Hands over one of the user's orders: its zbooking/order/detail object (orderInfo with id, orderNo, orderStatus,
     * payAmount, startTime, endTime, days, roomNights; hotelInfo with name, pic; roomInfo with name), kept as it is,
     * so later changes to it (status) are seen here. An invoice request of the order writes its state into orderInfo.
     */
    public void putOrder(int uid, JSONObject detail) {
        Book book = book(uid);
        synchronized (book) {
            String orderNo = detail.getJSONObject("orderInfo").getString("orderNo");
            book.orders.put(orderNo, detail);
            JSONObject request = book.requests.get(orderNo);
            if (request != null) {
                writeState(detail, request);
            }
        }
    }

    /** Takes back an order handed over that was not made after all (its invoice could not be requested). */
    public void dropOrder(int uid, String orderNo) {
        Book book = book(uid);
        synchronized (book) {
            book.orders.remove(orderNo);
        }
    }

    /**
     * The invoice state of the user's order, as zbooking/order/detail shows it in orderInfo: invoiceStatus (0 none,
     * 1 to be sent, 2 sent), invoiceSendType, distributionArea, invoiceAddress.
     */
    public JSONObject invoiceState(int uid, String orderNo) {
        Book book = book(uid);
        synchronized (book) {
            JSONObject request = book.requests.get(orderNo);
            if (request == null) {
                JSONObject none = new JSONObject();
                none.put("invoiceStatus", 0);
                return none;
            }
            return state(request);
        }
    }

    /**
     * Requests the invoice of the user's order with one of the user's titles and addresses and a delivery method
     * (zbooking/userinvoice/claimInvoice; also for an order booked with an invoice).
     */
    public void claim(int uid, String orderNo, String titleId, String addressId, String deliveryId) throws ApiError {
        Book book = book(uid);
        synchronized (book) {
            JSONObject order = order(book, orderNo);
            JSONObject title = find(book.titles, titleId);
            if (title == null) {
                throw new ApiError(701, "请选择发票抬头");
            }
            JSONObject address = find(book.addresses, addressId);
            if (address == null) {
                throw new ApiError(701, "请选择配送地址");
            }
            JSONObject delivery = find(server.data.getJSONArray("deliveryMethods"), deliveryId);
            if (delivery == null) {
                throw new ApiError(701, "请选择配送方式");
            }
            request(book, order, title.getString("title"), delivery.getString("name"),
                    address.getString("distributionArea"), address.getString("address"));
        }
    }

    /** The back office sends the invoice of the user's order: it moves to "sent" with its delivery number. */
    public void markSent(int uid, String orderNo, String deliveryNo) throws ApiError {
        Book book = book(uid);
        synchronized (book) {
            JSONObject request = book.requests.get(orderNo);
            if (request == null) {
                throw new ApiError(702, "该订单没有发票申请");
            }
            request.put("status", "2");
            request.put("deliveryNo", deliveryNo);
            JSONObject order = book.orders.get(orderNo);
            if (order != null) {
                writeState(order, request);
            }
        }
    }

    // ---- regions ----

    private Object provinces(StubServer.Request r) {
        JSONArray answer = new JSONArray();
        for (JSONObject province : provinces.values()) {
            answer.add(region(province, "province"));
        }
        return answer;
    }

    private Object cities(StubServer.Request r) {
        return within(provinces.get(r.param("provinceId")), "province", "cities", "city");
    }

    private Object areas(StubServer.Request r) {
        return within(cities.get(r.param("cityId")), "city", "areas", "area");
    }

    /** The regions of the kind held in the parent's list, each with the parent's id and name; none when no parent. */
    private static JSONArray within(JSONObject parent, String parentKind, String list, String kind) {
        JSONArray answer = new JSONArray();
        if (parent != null) {
            for (Object o : parent.getJSONArray(list)) {
                JSONObject region = region((JSONObject) o, kind);
                region.putAll(region(parent, parentKind));
                answer.add(region);
            }
        }
        return answer;
    }

    /** The region's id and name: kindID and kind ("province", "city", "area"). */
    private static JSONObject region(JSONObject from, String kind) {
        JSONObject answer = new JSONObject();
        answer.put(kind + "ID", from.getString(kind + "ID"));
        answer.put(kind, from.getString(kind));
        return answer;
    }

    // ---- titles and addresses ----

    private Object addTitle(StubServer.Request r) throws ApiError {
        Book book = book(r);
        String text = checkTitle(r.param("title"));
        synchronized (book) {
            for (JSONObject title : book.titles) {
                if (title.getString("title").equals(text)) {
                    throw new ApiError(702, "该发票抬头已存在");
                }
            }
            JSONObject title = new JSONObject();
            title.put("title", text);
            title.put("invoiceType", 1);
            added(book, "titles", title);
        }
        return "";
    }

    /** Sets the title when one is sent (an edit; a bare id and isDefault only marks the default). */
    private static void fillTitle(JSONObject title, StubServer.Request r) throws ApiError {
        if (r.params.containsKey("title")) {
            title.put("title", checkTitle(r.param("title")));
        }
    }

    private static String checkTitle(String title) throws ApiError {
        if (title.trim().isEmpty()) {
            throw new ApiError(701, "发票抬头不能为空");
        }
        if (title.length() < 2 || title.length() > 25) {
            throw new ApiError(702, "发票抬头字数必须在2-25之间");
        }
        return title;
    }

    /**
     * Sets the fields sent (a whole address on an edit) and checks receiver, mobile, region and street; fills the
     * region names and distributionArea from the ids.
     */
    private void fillAddress(JSONObject address, StubServer.Request r) throws ApiError {
        for (String key : new String[] {"receiver", "phone", "cityId", "areaId", "address", "postCode"}) {
            if (r.params.containsKey(key)) {
                address.put(key, r.param(key).trim());
            }
        }
        if (StubServer.empty(address.getString("receiver"))) {
            throw new ApiError(701, "请输入收件人姓名");
        }
        if (address.getString("phone") == null || !StubServer.MOBILE.matcher(address.getString("phone")).matches()) {
            throw new ApiError(702, "请输入正确的手机号码");
        }
        JSONObject city = cities.get(address.getString("cityId"));
        if (city == null) {
            throw new ApiError(702, "请选择所在地区");
        }
        JSONObject area = areas.get(address.getString("areaId"));
        if (area != null && !area.getString("cityID").equals(city.getString("cityID"))) {
            throw new ApiError(702, "所选区县不属于该城市");
        }
        if (StubServer.empty(address.getString("address"))) {
            throw new ApiError(701, "请输入详细地址");
        }
        JSONObject province = provinces.get(city.getString("provinceID"));
        address.put("province", province.getString("province"));
        address.put("city", city.getString("city"));
        address.put("area", area == null ? "" : area.getString("area"));
        if (area == null) {
            address.remove("areaId");
        }
        address.put("distributionArea", address.getString("province") + address.getString("city") + address.getString("area"));
    }

    // ---- invoice requests ----

    /** The user's invoice requests with that status (1 not sent yet, 2 sent; absent: all), newest first, paged. */
    private Object ownedList(StubServer.Request r) throws ApiError {
        Book book = book(r);
        List<JSONObject> list = new ArrayList<>();
        synchronized (book) {
            for (JSONObject request : book.requests.values()) {
                if (r.param("status").isEmpty() || r.param("status").equals(request.getString("status"))) {
                    list.add(0, (JSONObject) request.clone());
                }
            }
        }
        return page(list, r);
    }

    /** The user's orders that may still ask for an invoice (none asked, not cancelled), newest first, paged. */
    private Object notObtainedList(StubServer.Request r) throws ApiError {
        Book book = book(r);
        List<JSONObject> list = new ArrayList<>();
        synchronized (book) {
            for (JSONObject order : book.orders.values()) {
                JSONObject info = order.getJSONObject("orderInfo");
                if (!book.requests.containsKey(info.getString("orderNo")) && !Orders.cancelled(info)) {
                    list.add(0, row(order));
                }
            }
        }
        return page(list, r);
    }

    private Object invoiceDetail(StubServer.Request r) throws ApiError {
        Book book = book(r);
        synchronized (book) {
            JSONObject request = book.requests.get(r.param("orderNo"));
            if (request == null) {
                throw new ApiError(1002, "该订单没有发票申请");
            }
            return request.clone();
        }
    }

    private JSONObject order(Book book, String orderNo) throws ApiError {
        JSONObject order = book.orders.get(orderNo);
        if (order == null) {
            throw new ApiError(1002, "订单不存在");
        }
        if (Orders.cancelled(order.getJSONObject("orderInfo"))) {
            throw new ApiError(702, "订单已取消，不能索取发票");
        }
        if (book.requests.containsKey(orderNo)) {
            throw new ApiError(702, "该订单已索取发票");
        }
        return order;
    }

    /** Records the invoice request of the order (status 1: to be sent) and writes its state into the order. */
    private void request(Book book, JSONObject order, String title, String expressName, String distributionArea,
            String address) {
        JSONObject request = row(order);
        request.put("status", "1");
        request.put("deliveryNo", "");
        request.put("createTime", now());
        request.put("invoiceType", "1");
        request.put("invoiceContent", "1");
        request.put("title", title);
        request.put("invoicePay", request.getString("payAmount"));
        request.put("expressName", expressName);
        request.put("distributionArea", distributionArea == null ? "" : distributionArea);
        request.put("address", address == null ? "" : address);
        book.requests.put(request.getString("orderNo"), request);
        writeState(order, request);
    }

    private static void writeState(JSONObject order, JSONObject request) {
        order.getJSONObject("orderInfo").putAll(state(request));
    }

    /** The order's invoice state under a request: invoiceStatus, invoiceSendType, distributionArea, invoiceAddress. */
    private static JSONObject state(JSONObject request) {
        JSONObject state = new JSONObject();
        state.put("invoiceStatus", Integer.parseInt(request.getString("status")));
        state.put("invoiceSendType", request.getString("expressName"));
        state.put("distributionArea", request.getString("distributionArea"));
        state.put("invoiceAddress", request.getString("address"));
        return state;
    }

    /** An order as a row of the invoice lists. */
    private static JSONObject row(JSONObject order) {
        JSONObject info = order.getJSONObject("orderInfo");
        JSONObject hotel = order.getJSONObject("hotelInfo");
        JSONObject room = order.getJSONObject("roomInfo");
        JSONObject row = new JSONObject();
        row.put("orderNo", info.getString("orderNo"));
        row.put("name", hotel == null ? "" : hotel.getString("name"));
        row.put("hotelPic", hotel == null ? "" : hotel.getString("pic"));
        row.put("roomTypeName", room == null ? "" : room.getString("name"));
        for (String key : new String[] {"roomNights", "startTime", "endTime", "days", "payAmount"}) {
            row.put(key, info.getString(key));
        }
        return row;
    }

    // ---- the older invoices (title, type, address and mail type in one) ----

    private Object owned(StubServer.Request r) throws ApiError {
        JSONObject answer = new JSONObject();
        answer.put("userInvoiceList", sorted(book(r), "invoices"));
        return answer;
    }

    /**
     * Sets the fields of a whole invoice when one is sent (with its title; a bare id and isDefault only marks the
     * default) and checks it: title, type 1 or 2, address, a known mail type.
     */
    private void fillInvoice(JSONObject invoice, StubServer.Request r) throws ApiError {
        if (r.params.containsKey("title")) {
            for (String key : new String[] {"title", "address", "receiver", "phone", "cityId", "areaId", "postCode", "sendType"}) {
                if (r.params.containsKey(key)) {
                    invoice.put(key, r.param(key).trim());
                }
            }
            int type = (int) r.number("invoiceType", 0);
            if (type != 0) {
                invoice.put("invoiceType", type);
            }
            invoice.put("needRemarks", "1".equals(r.param("needRemarks")) ? 1 : 0);
        }
        if (StubServer.empty(invoice.getString("title"))) {
            throw new ApiError(701, "请输入发票抬头");
        }
        if (invoice.getIntValue("invoiceType") != 1 && invoice.getIntValue("invoiceType") != 2) {
            throw new ApiError(702, "发票明细不正确");
        }
        if (StubServer.empty(invoice.getString("address"))) {
            throw new ApiError(701, "请选择寄送地址");
        }
        JSONObject mailType = find(server.data.getJSONArray("mailTypes"), invoice.getString("sendType"));
        if (mailType == null) {
            throw new ApiError(701, "请选择配送方式");
        }
        invoice.put("mailType", mailType.getString("name"));
    }

    /** Requests the invoice of the user's order (by its id) with one of the user's older invoices. */
    private Object requestInvoice(StubServer.Request r) throws ApiError {
        Book book = book(r);
        synchronized (book) {
            String orderNo = null;
            for (JSONObject order : book.orders.values()) {
                if (r.param("id").equals(order.getJSONObject("orderInfo").getString("id"))) {
                    orderNo = order.getJSONObject("orderInfo").getString("orderNo");
                }
            }
            JSONObject order = order(book, orderNo);
            JSONObject invoice = mine(book, "invoices", r.param("invoiceId"));
            request(book, order, invoice.getString("title"), invoice.getString("mailType"), "", invoice.getString("address"));
        }
        return "success";
    }

    // ---- shared ----

    private Book book(StubServer.Request r) throws ApiError {
        return book(r.uid());
    }

    private Book book(int uid) {
        return books.computeIfAbsent(uid, Book::new);
    }

    /** Fills an entry of the user's from the request and checks it (a new one, or a copy of one being edited). */
    private interface Fill {
        void fill(JSONObject entry, StubServer.Request r) throws ApiError;
    }

    private Object add(Book book, String kind, StubServer.Request r, Fill fill) throws ApiError {
        JSONObject entry = new JSONObject();
        fill.fill(entry, r);
        synchronized (book) {
            added(book, kind, entry);
        }
        return "";
    }

    /** Edits the user's entry; isDefault 1 makes it the default, 0 leaves that unchanged. */
    private static Object modify(Book book, String kind, StubServer.Request r, Fill fill) throws ApiError {
        synchronized (book) {
            JSONObject entry = mine(book, kind, r.param("id"));
            JSONObject edited = (JSONObject) entry.clone();
            fill.fill(edited, r);
            entry.putAll(edited);
            makeDefault(book.list(kind), entry, r.param("isDefault"));
        }
        return "";
    }

    /** Adds the entry to the user's list with its id, uid and createTime; the first of the list is the default. */
    private void added(Book book, String kind, JSONObject entry) {
        List<JSONObject> list = book.list(kind);
        entry.put("id", String.valueOf(nextId.getAndIncrement()));
        entry.put("uid", book.uid);
        entry.put("createTime", now());
        entry.put("isDefault", list.isEmpty() ? 1 : 0);
        list.add(entry);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject find(List<?> list, String id) {
        for (Object o : list) {
            if (id != null && id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject mine(Book book, String kind, String id) throws ApiError {
        JSONObject entry = find(book.list(kind), id);
        if (entry == null) {
            throw new ApiError(1002, MISSING.get(kind));
        }
        return entry;
    }

    private static void makeDefault(List<JSONObject> list, JSONObject entry, String isDefault) {
        if ("1".equals(isDefault)) {
            for (JSONObject other : list) {
                other.put("isDefault", other == entry ? 1 : 0);
            }
        }
    }

    /** Deletes the user's entry; when it was the default, the newest one left becomes the default. */
    private static Object remove(Book book, String kind, String id) throws ApiError {
        synchronized (book) {
            List<JSONObject> list = book.list(kind);
            JSONObject entry = mine(book, kind, id);
            list.remove(entry);
            if (entry.getIntValue("isDefault") == 1 && !list.isEmpty()) {
                list.get(list.size() - 1).put("isDefault", 1);
            }
        }
        return "";
    }

    /** Copies of the user's entries, the default first, then the newest. */
    private static List<JSONObject> sorted(Book book, String kind) {
        List<JSONObject> answer = new ArrayList<>();
        synchronized (book) {
            for (JSONObject entry : book.list(kind)) {
                answer.add(0, (JSONObject) entry.clone());
            }
        }
        answer.sort((a, b) -> b.getIntValue("isDefault") - a.getIntValue("isDefault"));
        return answer;
    }

    /** One page (pn from 1, ps entries, 10 unless sent) of the list. */
    private static JSONObject page(List<JSONObject> all, StubServer.Request r) throws ApiError {
        return StubServer.page(all, r.number("pn", 1), r.number("ps", 10));
    }
}
