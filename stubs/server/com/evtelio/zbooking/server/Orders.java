// Part of the backend replacement (stubs/server): booking, payment, orders and writing reviews.
package com.evtelio.zbooking.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.server.StubServer.ApiError;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders, kept per account in memory. An order takes its rooms from the plan's vacancies (Hotels.takeRooms) at the
 * nightly prices and is created unpaid (status 1). Payment is a billing service that is not rebuilt: the provider's
 * notice that an order is paid is markPaid (status 5), the hotel's confirmation is confirm (status 6), both called by
 * tests; by date a confirmed order is checked in (7) from its first night and completed (8) from its departure day.
 * Cancelling (status 4) gives the rooms back. Status texts: see the app's OrderDetailPopupWindow.
 */
public class Orders {

    /** The hotel's cancellation rule, e.g. "入住前一天18:00前可免费取消", "入住当天12:00前可免费取消", "入住前两天可免费取消". */
    private static final Pattern FREE_CANCEL = Pattern.compile("入住(当天|前一天|前两天|前三天)(\\d{1,2}:\\d{2})?[^，,。]*免费取消");
    private static final List<String> DAYS_BEFORE = List.of("当天", "前一天", "前两天", "前三天");
    private static final Map<String, String> CHANNELS = Map.of("2", "支付宝", "7", "微信支付", "6", "银联");
    /** A submit the same as an unpaid order of the last minute is the app sending it again (it resends on a network failure). */
    private static final long RESUBMIT_WINDOW = 60 * 1000L;

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final String signKey = Long.toHexString(random.nextLong());
    /** By order id, in the order they were made. Guarded by this; never held while calling Hotels (which calls stayedAt). */
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private long nextId = 100001;

    /** One order: its zbooking/order/detail object (orderInfo, hotelInfo, roomInfo) and what the server keeps besides. */
    private static class Order {
        JSONObject detail;
        List<String> guests;
        String submit;
        long created;

        JSONObject info() {
            return detail.getJSONObject("orderInfo");
        }

        int uid() {
            return info().getIntValue("userId");
        }

        long planId() {
            return info().getLongValue("roomPolicyId");
        }

        int status() {
            return info().getIntValue("orderStatus");
        }
    }

    Orders(StubServer server) {
        this.server = server;
        server.route("zbooking/booking/guestshistorypager", this::guests);
        server.route("zbooking/booking/order", this::book);
        server.route("zbooking/booking/repay", this::repay);
        server.route("zbooking/order/list", this::list);
        server.route("zbooking/order/detail", this::detail);
        server.route("zbooking/order/cancel", this::cancel);
        server.route("zbooking/review/addReviews", this::review);
    }

    // ---- for tests (the payment provider and the hotel, which are not rebuilt) and the other parts ----

    /** The payment provider tells the server the order is paid: an unpaid order moves to 5 (waiting for the hotel). */
    public synchronized void markPaid(String orderNo) throws ApiError {
        Order order = byNo(orderNo);
        if (order.status() == 1) {
            order.info().put("orderStatus", 5);
        }
    }

    /** The hotel confirms a paid order: 5 moves to 6. */
    public synchronized void confirm(String orderNo) throws ApiError {
        Order order = byNo(orderNo);
        if (order.status() == 5) {
            order.info().put("orderStatus", 6);
        }
    }

    /** Whether the account has an order (not cancelled) at the hotel. */
    public synchronized boolean stayedAt(int uid, long hotelId) {
        for (Order order : orders.values()) {
            if (order.uid() == uid && order.info().getLongValue("hotelId") == hotelId && !cancelled(order.info())) {
                return true;
            }
        }
        return false;
    }

    // ---- booking and payment ----

    /** The guest names of the user's orders, each with how often it was used, most used (then most recent) first. */
    private Object guests(StubServer.Request r) throws ApiError {
        int uid = r.uid();
        Map<String, int[]> counts = new LinkedHashMap<>();
        synchronized (this) {
            List<Order> mine = mine(uid);
            for (int i = mine.size() - 1; i >= 0; i--) {
                for (String guest : mine.get(i).guests) {
                    counts.computeIfAbsent(guest, g -> new int[1])[0]++;
                }
            }
        }
        List<JSONObject> all = new ArrayList<>();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            JSONObject row = new JSONObject(new LinkedHashMap<>());
            row.put("guest", e.getKey());
            row.put("total", String.valueOf(e.getValue()[0]));
            all.add(row);
        }
        all.sort(Comparator.comparingInt((JSONObject g) -> -g.getIntValue("total")));
        return StubServer.page(all, r.number("pn", 1), r.number("ps", 30));
    }

    /** Creates the order: the rooms taken on every night (or 804), the price from the nightly prices, unpaid. */
    private Object book(StubServer.Request r) throws ApiError {
        int uid = r.uid();
        long planId = r.number("roomPolicyId", 0);
        JSONObject found = server.hotels.findPlan(planId);
        if (found == null) {
            throw new ApiError(702, "房价政策不存在");
        }
        int rooms = (int) r.number("roomNum", 0);
        if (rooms < 1 || rooms > 4) {
            throw new ApiError(702, "房间数不正确");
        }
        List<String> guests = guests(r, rooms);
        String mobile = mobile(r);
        String channel = channel(r);
        String submit = String.join("|", String.valueOf(planId), r.param("checkIn"), r.param("checkOut"), String.valueOf(rooms),
                String.join(",", guests), mobile);
        synchronized (this) {
            for (Order order : mine(uid)) {
                if (submit.equals(order.submit) && order.status() == 1 && System.currentTimeMillis() - order.created < RESUBMIT_WINDOW) {
                    order.info().put("payChannelId", channel);
                    return payment(order, channel);
                }
            }
        }
        JSONArray nights = server.hotels.nights(planId, r.param("checkIn"), r.param("checkOut"));
        JSONObject hotel = server.hotels.hotelInfo(r, found.getJSONObject("hotel").getLongValue("id"));
        server.hotels.takeRooms(planId, r.param("checkIn"), r.param("checkOut"), rooms);

        Order order = new Order();
        order.guests = guests;
        order.submit = submit;
        order.created = System.currentTimeMillis();
        JSONObject room = found.getJSONObject("room");
        JSONObject plan = found.getJSONObject("plan");
        JSONObject info = new JSONObject(new LinkedHashMap<>());
        JSONArray prices = new JSONArray();
        double total = 0;
        for (Object o : nights) {
            JSONObject night = (JSONObject) o;
            JSONObject price = new JSONObject(new LinkedHashMap<>());
            price.put("policyId", planId);
            price.put("roomPolicyId", planId);
            price.put("time", night.getString("date"));
            price.put("price", String.valueOf(night.getDoubleValue("saleBasePrice")));
            price.put("roomId", room.getString("id"));
            prices.add(price);
            total += night.getDoubleValue("saleBasePrice") * rooms;
        }
        synchronized (this) {
            long id = nextId++;
            info.put("id", String.valueOf(id));
            info.put("orderNo", "D" + id);
        }
        info.put("userId", String.valueOf(uid));
        info.put("guest", String.join(",", guests));
        info.put("guestPhone", mobile);
        info.put("hotelId", hotel.getLongValue("id"));
        info.put("roomNum", String.valueOf(rooms));
        info.put("roomPolicyId", planId);
        info.put("roomPolicyPrice", prices);
        info.put("startTime", nights.getJSONObject(0).getString("date"));
        info.put("endTime", LocalDate.parse(nights.getJSONObject(nights.size() - 1).getString("date")).plusDays(1).toString());
        info.put("days", String.valueOf(nights.size()));
        info.put("roomNights", String.valueOf(nights.size() * rooms));
        info.put("orderStatus", 1);
        info.put("canCancel", false);
        info.put("payAmount", String.valueOf(total));
        info.put("payChannelId", channel);
        info.put("isReview", 0);
        info.put("invoiceStatus", 0);
        order.detail = new JSONObject(new LinkedHashMap<>());
        order.detail.put("orderInfo", info);
        order.detail.put("hotelInfo", hotelInfo(hotel));
        order.detail.put("roomInfo", roomInfo(room, plan));
        synchronized (this) {
            orders.put(info.getLongValue("id"), order);
        }
        server.invoices.putOrder(uid, order.detail);
        if (!r.param("titleID").isEmpty() || !r.param("userAddressID").isEmpty() || !r.param("deliveryID").isEmpty()) {
            try {
                server.invoices.claim(uid, info.getString("orderNo"), r.param("titleID"), r.param("userAddressID"), r.param("deliveryID"));
            } catch (ApiError e) {
                synchronized (this) {
                    orders.remove(info.getLongValue("id"));
                }
                server.invoices.dropOrder(uid, info.getString("orderNo"));
                server.hotels.returnRooms(planId, r.param("checkIn"), r.param("checkOut"), rooms);
                throw e;
            }
        }
        StubServer.LOG.info("order " + info.getString("orderNo") + " of account " + uid + ": " + info.getString("payAmount"));
        synchronized (this) {
            return payment(order, channel);
        }
    }

    /** Pays an unpaid order again, on the channel now chosen (guests and phone as now entered); 905 when already paid. */
    private Object repay(StubServer.Request r) throws ApiError {
        int uid = r.uid();
        String channel = channel(r);
        synchronized (this) {
            Order order = mineById(uid, r.param("orderId"));
            if (cancelled(order.info())) {
                throw new ApiError(702, "订单已取消，请重新预订");
            }
            if (order.status() != 1) {
                throw new ApiError(905, "订单已支付");
            }
            if (!r.param("mobile").isEmpty()) {
                order.info().put("guestPhone", mobile(r));
            }
            if (!r.param("guests").isEmpty() || !r.param("guest").isEmpty()) {
                order.guests = guests(r, order.info().getIntValue("roomNum"));
                order.info().put("guest", String.join(",", order.guests));
            }
            order.info().put("payChannelId", channel);
            return payment(order, channel);
        }
    }

    /** A payment transaction of the order on the channel: what the provider's SDK on the phone is started with. */
    private JSONObject payment(Order order, String channel) {
        JSONObject info = order.info();
        String transId = "T" + info.getString("id") + "-" + Long.toHexString(random.nextLong() & 0xffffffffL);
        JSONObject trans = new JSONObject(new LinkedHashMap<>());
        trans.put("initResult", true);
        trans.put("initResultMsg", "成功");
        if (channel.equals("2")) {
            String content = "out_trade_no=\"" + transId + "\"&subject=\"" + order.detail.getJSONObject("hotelInfo").getString("name")
                    + "\"&total_fee=\"" + info.getString("payAmount") + "\"";
            // The sign_type says RSA, but the sign in this stub is a lowercase hex SHA-256 digest
            // of a key made at start followed by the content. Alipay instead expects a base64 RSA
            // signature made with the merchant's private key over the order string. Alipay's own
            // checks would therefore refuse this string; only a client that does not verify it
            // accepts it.
            trans.put("thirdTransContent", content + "&sign=\"" + sign(content) + "\"&sign_type=\"RSA\"");
        } else if (channel.equals("6")) {
            trans.put("thirdTransNo", String.valueOf(Math.abs(random.nextLong()) % 1_000_000_000_000_000L));
        } else {
            JSONObject params = new JSONObject(new LinkedHashMap<>());
            params.put("appid", "wx-zbooking");
            params.put("partnerid", "zbooking");
            params.put("prepayid", "wx" + transId);
            params.put("packageValue", "Sign=WXPay");
            params.put("noncestr", Long.toHexString(random.nextLong()));
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // In this stub the sign is a SHA-256 hex digest over the JSON text of the fields put
            // so far, prefixed with the start-up key. WeChat Pay instead signs the key=value pairs
            // sorted by name, with the merchant's API key appended, as uppercase hex (MD5 or
            // HMAC-SHA256). The WeChat SDK's own checks would therefore refuse these parameters.
            params.put("sign", sign(params.toJSONString()));
            params.put("initResult", true);
            trans.put("thirdTransParams", params);
        }
        JSONObject answer = new JSONObject(new LinkedHashMap<>());
        answer.put("orderId", info.getString("id"));
        answer.put("orderNo", info.getString("orderNo"));
        answer.put("payAmount", info.getString("payAmount"));
        answer.put("payChannelId", channel);
        answer.put("payChannelName", CHANNELS.get(channel));
        answer.put("transId", transId);
        answer.put("transData", trans);
        return answer;
    }

    // ---- orders ----

    /** Page 1: the stays to come (all of them) and the first page of the others (newest first); later pages: the others. */
    private Object list(StubServer.Request r) throws ApiError {
        int uid = r.uid();
        long pn = Math.max(1, r.number("pn", 1));
        List<JSONObject> coming = new ArrayList<>();
        List<JSONObject> history = new ArrayList<>();
        synchronized (this) {
            List<Order> mine = mine(uid);
            mine.sort(Comparator.comparing((Order o) -> o.info().getString("startTime")));
            for (Order order : mine) {
                JSONObject detail = current(order);
                JSONObject row = new JSONObject(new LinkedHashMap<>());
                row.put("orderInfo", detail.getJSONObject("orderInfo"));
                row.put("hotelInfo", detail.getJSONObject("hotelInfo"));
                JSONObject policy = new JSONObject(new LinkedHashMap<>());
                policy.put("policyId", order.planId());
                policy.put("roomPolicyId", order.planId());
                policy.put("roomId", detail.getJSONObject("roomInfo").getString("id"));
                row.put("roomPolicyInfo", policy);
                int status = order.status();
                boolean ahead = (status == 1 || status >= 5 && status <= 7) && !LocalDate.now().isAfter(LocalDate.parse(order.info().getString("endTime")));
                if (ahead) {
                    coming.add(row);
                } else {
                    history.add(row);
                }
            }
        }
        history.sort(Comparator.comparingLong((JSONObject row) -> -row.getJSONObject("orderInfo").getLongValue("id")));
        JSONObject page = StubServer.page(history, pn, r.number("ps", 10));
        JSONObject answer = new JSONObject(new LinkedHashMap<>());
        answer.put("notravelList", pn == 1 ? coming : new ArrayList<>());
        answer.put("historyList", page.remove("resultList"));
        answer.put("paging", page);
        return answer;
    }

    private Object detail(StubServer.Request r) throws ApiError {
        int uid = r.uid();
        synchronized (this) {
            return current(mineById(uid, r.param("id")));
        }
    }

    /** Cancels an unpaid or waiting order, or a confirmed one before the hotel's deadline: the rooms come back. */
    private Object cancel(StubServer.Request r) throws ApiError {
        int uid = r.uid();
        Order order;
        int status;
        synchronized (this) {
            order = mineById(uid, r.param("id"));
            current(order);
            status = order.status();
            if (!(status == 1 || status == 5 || status == 6 && order.info().getBooleanValue("canCancel"))) {
                throw new ApiError(702, status == 6 ? "已超过取消日期" : "该订单不能取消");
            }
            order.info().put("orderStatus", 4);
            order.info().put("canCancel", false);
        }
        JSONObject info = order.info();
        server.hotels.returnRooms(order.planId(), info.getString("startTime"), info.getString("endTime"), info.getIntValue("roomNum"));
        StubServer.LOG.info("order " + info.getString("orderNo") + " cancelled" + (status != 1 ? ", payment refunded" : ""));
        return "";
    }

    /** The review of a stay (checked in or completed, not yet reviewed): added to the hotel's reviews, the order reviewed. */
    private Object review(StubServer.Request r) throws ApiError {
        int uid = r.uid();
        JSONObject review = new JSONObject(new LinkedHashMap<>());
        long hotelId;
        synchronized (this) {
            Order order = byNo(r.param("orderNo"));
            hotelId = order.info().getLongValue("hotelId");
            if (order.uid() != uid || r.number("hotelId", 0) != hotelId) {
                throw new ApiError(1002, "订单不存在");
            }
            current(order);
            if (order.status() != 7 && order.status() != 8) {
                throw new ApiError(702, "入住后才能点评");
            }
            if (order.info().getIntValue("isReview") == 1) {
                throw new ApiError(702, "该订单已点评");
            }
            double rating = r.decimal("rating");
            if (rating <= 0 || rating > 5) {
                throw new ApiError(701, "请给出总体评分");
            }
            if (r.param("text").trim().isEmpty()) {
                throw new ApiError(701, "请填写点评内容");
            }
            review.put("rating", rating);
            review.put("text", r.param("text"));
            String lastName = server.accounts.get(uid).getString("lastName");
            review.put("bUserName", StubServer.empty(lastName) ? "" : lastName.charAt(0) + "*");
            for (String key : new String[] {"rateCleanliness", "rateLocation", "rateRoom", "rateService", "rateSleep", "rateValue"}) {
                if (!r.param(key).isEmpty()) {
                    review.put(key, r.decimal(key));
                }
            }
            order.info().put("isReview", 1);
        }
        server.hotels.addReview(hotelId, review);
        return "";
    }

    // ---- helpers ----

    /** The order's detail as read now: a confirmed stay is checked in from its first night and completed from its departure day. */
    private JSONObject current(Order order) {
        JSONObject info = order.info();
        LocalDate today = LocalDate.now();
        int status = order.status();
        if ((status == 6 || status == 7) && !today.isBefore(LocalDate.parse(info.getString("endTime")))) {
            info.put("orderStatus", 8);
        } else if (status == 6 && !today.isBefore(LocalDate.parse(info.getString("startTime")))) {
            info.put("orderStatus", 7);
        }
        LocalDateTime deadline = deadline(order.detail.getJSONObject("hotelInfo").getString("amendPolicy"), LocalDate.parse(info.getString("startTime")));
        info.put("canCancel", order.status() == 6 && deadline != null && LocalDateTime.now().isBefore(deadline));
        return JSON.parseObject(order.detail.toJSONString());
    }

    /** When free cancellation ends under the hotel's rule (at the time named, else at the end of that day); null if never. */
    static LocalDateTime deadline(String rule, LocalDate checkIn) {
        Matcher m = FREE_CANCEL.matcher(rule == null ? "" : rule);
        if (!m.find()) {
            return null;
        }
        LocalDate day = checkIn.minusDays(DAYS_BEFORE.indexOf(m.group(1)));
        return m.group(2) == null ? day.plusDays(1).atStartOfDay() : day.atTime(LocalTime.parse(m.group(2).length() == 4 ? "0" + m.group(2) : m.group(2)));
    }

    /** Whether the order (its orderInfo) is cancelled: 3 or 4. */
    static boolean cancelled(JSONObject orderInfo) {
        int status = orderInfo.getIntValue("orderStatus");
        return status == 3 || status == 4;
    }

    /** The account's orders, oldest first. */
    private List<Order> mine(int uid) {
        List<Order> mine = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.uid() == uid) {
                mine.add(order);
            }
        }
        return mine;
    }

    private Order mineById(int uid, String id) throws ApiError {
        Order order = null;
        try {
            order = orders.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            // not an order id
        }
        if (order == null || order.uid() != uid) {
            throw new ApiError(1002, "订单不存在");
        }
        return order;
    }

    private Order byNo(String orderNo) throws ApiError {
        for (Order order : orders.values()) {
            if (order.info().getString("orderNo").equals(orderNo)) {
                return order;
            }
        }
        throw new ApiError(1002, "订单不存在");
    }

    /** The hotel as the order shows it (all texts): from the hotel detail, with the city, the district and the cancellation rule. */
    private JSONObject hotelInfo(JSONObject hotel) {
        JSONObject info = new JSONObject(new LinkedHashMap<>());
        for (String key : new String[] {"id", "name", "grade", "address", "pic", "cityId", "checkInTime", "latitude", "longitude", "phone"}) {
            info.put(key, hotel.getString(key));
        }
        info.put("amendPolicy", hotel.getString("cancel"));
        for (Object o : server.data.getJSONArray("cities")) {
            if (((JSONObject) o).getString("cityID").equals(hotel.getString("cityId"))) {
                info.put("cityName", ((JSONObject) o).getString("city"));
            }
        }
        Matcher district = Pattern.compile("市(.+?[区县])").matcher(hotel.getString("address"));
        boolean found = district.find();
        info.put("areaName", found ? district.group(1) : "");
        // the app shows cityName + areaName + address: the address is what follows the district
        info.put("address", found ? hotel.getString("address").substring(district.end()) : hotel.getString("address"));
        return info;
    }

    /** The room as the order shows it: broadband as codes (1 wireless free, 2 wired free), bedNum 1 for one bed, 2 for two. */
    private static JSONObject roomInfo(JSONObject room, JSONObject plan) {
        JSONObject info = new JSONObject(new LinkedHashMap<>());
        info.put("id", room.getString("id"));
        info.put("name", room.getString("roomTypeName"));
        for (String key : new String[] {"bedSize", "bed", "floor", "guestNum", "roomArea"}) {
            info.put(key, room.getString(key));
        }
        info.put("roomType", room.getIntValue("roomType"));
        List<String> broadband = new ArrayList<>();
        if (!room.getString("wireless").isEmpty()) {
            broadband.add("1");
        }
        if (!room.getString("broadband").isEmpty()) {
            broadband.add("2");
        }
        info.put("broadband", String.join(",", broadband));
        info.put("childrenNum", "0");
        info.put("brakfast", plan.getIntValue("breakfast"));
        info.put("bedNum", room.getIntValue("bedType") == 2 ? "2" : "1");
        return info;
    }

    /** One guest name a room (guests, or guest for one room), none empty. */
    private static List<String> guests(StubServer.Request r, int rooms) throws ApiError {
        List<String> guests = new ArrayList<>();
        try {
            if (!r.param("guests").isEmpty()) {
                guests.addAll(JSON.parseArray(r.param("guests"), String.class));
            } else if (!r.param("guest").isEmpty()) {
                guests.add(r.param("guest"));
            }
        } catch (JSONException e) {
            throw new ApiError(702, "入住人不正确");
        }
        guests.replaceAll(g -> g == null ? "" : g.trim());
        if (guests.size() != rooms || guests.contains("")) {
            throw new ApiError(701, "请填写每间房的入住人姓名");
        }
        return guests;
    }

    private static String mobile(StubServer.Request r) throws ApiError {
        if (!StubServer.MOBILE.matcher(r.param("mobile").trim()).matches()) {
            throw new ApiError(702, "请填写正确的手机号码");
        }
        return r.param("mobile").trim();
    }

    private static String channel(StubServer.Request r) throws ApiError {
        if (!CHANNELS.containsKey(r.param("payChannelId"))) {
            throw new ApiError(702, "请选择支付方式");
        }
        return r.param("payChannelId");
    }

    private String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((signKey + content).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
