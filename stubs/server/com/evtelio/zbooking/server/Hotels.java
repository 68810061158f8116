// Part of the backend replacement (stubs/server): cities, hotel search, hotel detail, pictures and reviews.
package com.evtelio.zbooking.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.server.StubServer.ApiError;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Hotels, room types and rate plans come from data.json ("cities", "hotCities", "hotels"). A rate plan's night costs its
 * "price", or its "weekendPrice" on Friday and Saturday nights; "listPrice" (0 = none) is the struck-through price. Each
 * plan has "rooms" vacancies a night (none on the "closed" days, counted from the day the server started), kept here
 * and taken or given back by bookings (takeRooms / returnRooms).
 */
public class Hotels {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final String[] BREAKFAST = {"无早", "单早", "双早", "三早", "四早", "五早"};
    private static final String[] LETTERS = "abcdefghijklmnopqrstuvwxyz".split("");
    /** 未选距离时按此半径（米）搜索，即城市范围 */
    private static final double DEFAULT_RANGE = 50000;
    private static final int MAX_NIGHTS = 30;

    private final StubServer server;
    private final LocalDate startDay = LocalDate.now();
    private final Map<String, JSONObject> cities = new LinkedHashMap<>();
    private final Map<Long, JSONObject> hotels = new LinkedHashMap<>();
    /** Each plan with its room and hotel: {"plan", "room", "hotel"}. */
    private final Map<Long, JSONObject> plans = new HashMap<>();
    /** Vacancies left, by plan id and night; a night not here still has its seeded count. */
    private final Map<Long, Map<LocalDate, Integer>> vacancies = new HashMap<>();
    /** Accounts that thumbed each review up. */
    private final Map<Long, Set<Integer>> thumbs = new HashMap<>();
    /** "hotelId/roomId" of each "tell me when there are pictures" request. */
    public final Set<String> pictureNotices = new HashSet<>();
    private long nextReviewId = 1;

    Hotels(StubServer server) {
        this.server = server;
        byte[] cityPng = png(new Color(0x9c, 0x7b, 0xd6));
        byte[] hotelPng = png(new Color(0x4a, 0x90, 0xe2));
        byte[] iconPng = png(new Color(0xf5, 0xa6, 0x23));
        byte[] roomPng = png(new Color(0x7e, 0xd3, 0x21));
        for (Object o : server.data.getJSONArray("cities")) {
            JSONObject city = (JSONObject) o;
            cities.put(city.getString("cityID"), city);
            picture("city-" + city.getString("cityID"), cityPng);
        }
        for (Object o : server.data.getJSONArray("hotels")) {
            JSONObject hotel = (JSONObject) o;
            hotels.put(hotel.getLongValue("id"), hotel);
            for (int i = 1; i <= hotel.getIntValue("pictures"); i++) {
                picture(pictureName("hotel", hotel, i), hotelPng);
            }
            for (int i = 1; i <= hotel.getJSONArray("facilities").size(); i++) {
                picture(pictureName("icon", hotel, i), iconPng);
            }
            for (Object r : hotel.getJSONArray("rooms")) {
                JSONObject room = (JSONObject) r;
                for (int i = 1; i <= room.getIntValue("pictures"); i++) {
                    picture(pictureName("room", room, i), roomPng);
                }
                for (Object p : room.getJSONArray("plans")) {
                    JSONObject entry = new JSONObject();
                    entry.put("plan", p);
                    entry.put("room", room);
                    entry.put("hotel", hotel);
                    plans.put(((JSONObject) p).getLongValue("id"), entry);
                }
            }
            for (Object v : hotel.getJSONArray("reviews")) {
                nextReviewId = Math.max(nextReviewId, ((JSONObject) v).getLongValue("id") + 1);
            }
        }
        server.route("zbooking/address/hotcities", this::hotCitiesPage);
        server.route("generic/addr/groupcities", this::groupCities);
        server.route("zbooking/hotelRoom/recommend", this::recommend);
        server.route("zbooking/hotel/search", this::search);
        server.route("zbooking/hotel/show", this::show);
        server.route("zbooking/hotel/checkrooms", this::checkRooms);
        server.route("zbooking/hotelRoom/hotelDetail", this::hotelDetail);
        server.route("zbooking/hotelRoom/hotelPic", this::hotelPictures);
        server.route("zbooking/hotelRoom/roomPic", this::roomPictures);
        server.route("zbooking/noroompic/notice", this::notice);
        server.route("zbooking/review/reviews", this::reviews);
        server.route("zbooking/review/hotelReviewsDetail", this::reviewsDetail);
        server.route("zbooking/review/thumbUp", this::thumbUp);
    }

    // ---- for the booking area (Orders) ----

    /** The plan with its room and hotel ({"plan", "room", "hotel"}, the data.json objects), or null. */
    public JSONObject findPlan(long planId) {
        return plans.get(planId);
    }

    /** The hotel as hotel/show answers it (name, grade, address, phone, pic, latitude, longitude, cancel ... with picture addresses for this request). */
    public synchronized JSONObject hotelInfo(StubServer.Request r, long hotelId) throws ApiError {
        return hotelBo(r, hotel(hotelId));
    }

    /** One Status a night of the stay: roomPolicyId, date, saleBasePrice (charged), salePrice (list), vacancies. */
    public synchronized JSONArray nights(long planId, String checkIn, String checkOut) throws ApiError {
        JSONObject plan = plan(planId);
        JSONArray nights = new JSONArray();
        for (LocalDate day : stay(checkIn, checkOut)) {
            nights.add(status(plan, day));
        }
        return nights;
    }

    /** Takes the rooms on every night of the stay, or none and error 804 when a night has too few. */
    public synchronized void takeRooms(long planId, String checkIn, String checkOut, int rooms) throws ApiError {
        JSONObject plan = plan(planId);
        List<LocalDate> stay = stay(checkIn, checkOut);
        if (rooms < 1) {
            throw new ApiError(702, "房间数不正确");
        }
        for (LocalDate day : stay) {
            if (left(plan, day) < rooms) {
                throw new ApiError(804, "房量不足");
            }
        }
        for (LocalDate day : stay) {
            vacancies.get(planId).put(day, left(plan, day) - rooms);
        }
    }

    /** Gives the rooms back on every night of the stay (a cancelled booking). */
    public synchronized void returnRooms(long planId, String checkIn, String checkOut, int rooms) throws ApiError {
        JSONObject plan = plan(planId);
        for (LocalDate day : stay(checkIn, checkOut)) {
            vacancies.get(planId).put(day, left(plan, day) + rooms);
        }
    }

    /**
     * Adds a review of the hotel: rating (0-5), text, bUserName, optional tripTypeName and rateCleanliness, rateLocation,
     * rateRoom, rateService, rateSleep, rateValue; answers it with its new id and publishedTime (today).
     */
    public synchronized JSONObject addReview(long hotelId, JSONObject review) throws ApiError {
        JSONObject hotel = hotel(hotelId);
        JSONObject added = new JSONObject(new LinkedHashMap<>(review));
        added.put("id", nextReviewId++);
        added.put("publishedTime", LocalDate.now().toString());
        added.put("helpfulVotes", 0);
        hotel.getJSONArray("reviews").add(added);
        return added;
    }

    // ---- cities ----

    private List<JSONObject> hotCities(StubServer.Request r) {
        List<JSONObject> hot = new ArrayList<>();
        for (Object id : server.data.getJSONArray("hotCities")) {
            hot.add(cityModel(r, cities.get(id.toString()), null));
        }
        return hot;
    }

    private Object hotCitiesPage(StubServer.Request r) throws ApiError {
        return StubServer.page(hotCities(r), r.number("pn", 1), r.number("ps", 12));
    }

    private Object groupCities(StubServer.Request r) throws ApiError {
        JSONObject groups = new JSONObject(new LinkedHashMap<>());
        groups.put("hot", hotCities(r));
        for (String letter : LETTERS) {
            groups.put(letter, new JSONArray());
        }
        for (JSONObject city : cities.values()) {
            groups.getJSONArray(city.getString("firstSpell").substring(0, 1)).add(cityModel(r, city, null));
        }
        return groups;
    }

    /** Sights of the named city ("深圳" or "深圳市"); with no name, the first sight of each hot city. */
    private Object recommend(StubServer.Request r) throws ApiError {
        String name = r.param("cityName").trim();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject city : cities.values()) {
            JSONArray sights = city.getJSONArray("sights");
            if (name.isEmpty() && server.data.getJSONArray("hotCities").contains(city.getString("cityID"))) {
                list.add(cityModel(r, city, sights.getJSONObject(0)));
            } else if (!name.isEmpty() && (city.getString("city").equals(name) || city.getString("city").equals(name + "市"))) {
                for (Object sight : sights) {
                    list.add(cityModel(r, city, (JSONObject) sight));
                }
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("reList", list);
        return answer;
    }

    /** A CityModel: the city itself, or one of its sights when sight is given. */
    private JSONObject cityModel(StubServer.Request r, JSONObject city, JSONObject sight) {
        JSONObject model = new JSONObject(new LinkedHashMap<>());
        for (String key : new String[] {"cityID", "city", "spell", "firstSpell", "province", "provinceID", "latitude", "longitude"}) {
            model.put(key, city.get(key));
        }
        model.put("cityName", city.getString("city"));
        model.put("name", sight == null ? city.getString("city") : sight.getString("name"));
        if (sight != null) {
            model.put("latitude", sight.getString("latitude"));
            model.put("longitude", sight.getString("longitude"));
        }
        model.put("iconView", pictureUrl(r, "city-" + city.getString("cityID")));
        return model;
    }

    // ---- search and detail ----

    /** Hotels near the point (distanceRange metres, or the city around it) with a plan free on every night, nearest first. */
    private Object search(StubServer.Request r) throws ApiError {
        double latitude = r.decimal("latitude");
        double longitude = r.decimal("longitude");
        double range = r.decimal("distanceRange") > 0 ? r.decimal("distanceRange") : DEFAULT_RANGE;
        int bedType = (int) r.decimal("bedType");
        double minPrice = r.decimal("minPrice");
        double maxPrice = r.decimal("maxPrice");
        int uid = optionalUid(r);
        // "use my preferences" (isFavor 1): the saved bed type and price band where the search names none
        JSONObject favor = r.decimal("isFavor") == 1 ? server.preferences.searchFilters(uid) : new JSONObject();
        if (bedType == 0 && favor.containsKey("bedType")) {
            bedType = favor.getIntValue("bedType");
        }
        if (maxPrice == 0 && favor.containsKey("maxPrice")) {
            minPrice = favor.getDoubleValue("minPrice");
            maxPrice = favor.getDoubleValue("maxPrice");
        }
        List<LocalDate> stay = stay(r.param("checkInTime"), r.param("checkOutTime"));
        List<JSONObject> found = new ArrayList<>();
        synchronized (this) {
            for (JSONObject hotel : hotels.values()) {
                double distance = distance(latitude, longitude, hotel.getDoubleValue("latitude"), hotel.getDoubleValue("longitude"));
                if (distance > range) {
                    continue;
                }
                JSONObject cheapest = null;
                for (JSONObject room : rooms(r, hotel, stay)) {
                    if (bedType != 0 && room.getIntValue("bedType") != bedType) {
                        continue;
                    }
                    for (Object p : room.getJSONArray("policyList")) {
                        JSONObject plan = (JSONObject) p;
                        if (cheapest == null || plan.getFloatValue("totalPrice") < cheapest.getFloatValue("totalPrice")) {
                            cheapest = plan;
                        }
                    }
                }
                if (cheapest == null) {
                    continue;
                }
                JSONObject first = cheapest.getJSONArray("statusList").getJSONObject(0);
                if (maxPrice > 0 && (first.getFloatValue("saleBasePrice") < minPrice || first.getFloatValue("saleBasePrice") > maxPrice)) {
                    continue;
                }
                JSONObject profile = new JSONObject(new LinkedHashMap<>());
                for (String key : new String[] {"id", "name", "grade", "gradeName", "address", "latitude", "longitude"}) {
                    profile.put(key, hotel.get(key));
                }
                profile.put("pic", firstPicture(r, "hotel", hotel));
                profile.put("commentNum", hotel.getJSONArray("reviews").size());
                profile.put("scoreNum", score(hotel));
                profile.put("roomPolicyId", cheapest.getLongValue("id"));
                profile.put("bargainPrice", first.getFloatValue("saleBasePrice"));
                profile.put("price", first.getFloatValue("salePrice"));
                profile.put("isGuarantee", hotel.getBooleanValue("guarantee"));
                profile.put("historicalStay", server.orders.stayedAt(uid, hotel.getLongValue("id")));
                profile.put("distance", distance);
                found.add(profile);
            }
        }
        found.sort(Comparator.comparingDouble(p -> p.getDoubleValue("distance")));
        for (JSONObject profile : found) {
            profile.remove("distance");
        }
        return found;
    }

    /** The hotel and its rooms with the plans bookable on every night of the stay. */
    private Object show(StubServer.Request r) throws ApiError {
        JSONObject hotel = hotel(r.number("hotelId", 0));
        List<LocalDate> stay = stay(r.param("checkInTime"), r.param("checkOutTime"));
        JSONObject answer = new JSONObject(new LinkedHashMap<>());
        synchronized (this) {
            answer.put("hotel", hotelBo(r, hotel));
            answer.put("rooms", rooms(r, hotel, stay));
        }
        return answer;
    }

    private Object checkRooms(StubServer.Request r) throws ApiError {
        JSONObject hotel = hotel(r.number("hotelId", 0));
        List<LocalDate> stay = stay(r.param("checkInTime"), r.param("checkOutTime"));
        synchronized (this) {
            return rooms(r, hotel, stay);
        }
    }

    /** The hotel under "hhotelBo", one room under "roomBo" (by room id, or by the id of one of its plans) and all its room types. */
    private synchronized Object hotelDetail(StubServer.Request r) throws ApiError {
        JSONObject hotel = hotel(r.number("hotelId", 0));
        long id = r.number("policyId", 0);
        JSONObject room = null;
        JSONArray types = new JSONArray();
        for (Object o : hotel.getJSONArray("rooms")) {
            JSONObject each = (JSONObject) o;
            if (each.getLongValue("id") == id || (plans.containsKey(id) && plans.get(id).get("room") == each)) {
                room = each;
            }
            JSONObject type = new JSONObject(new LinkedHashMap<>());
            for (String key : new String[] {"id", "bed", "bedType", "roomTypeName", "roomType"}) {
                type.put(key, each.get(key));
            }
            types.add(type);
        }
        if (room == null) {
            throw new ApiError(702, "房型不存在");
        }
        JSONObject roomBo = new JSONObject(new LinkedHashMap<>());
        for (String key : new String[] {"id", "name", "bedType", "bedSize", "bed", "floor", "roomType", "guestNum", "roomArea", "broadband"}) {
            roomBo.put(key, room.get(key));
        }
        roomBo.put("hotelId", hotel.getLongValue("id"));
        roomBo.put("brakfast", room.getJSONArray("plans").getJSONObject(0).getIntValue("breakfast"));
        roomBo.put("rPicList", roomPictureList(r, hotel, room));
        roomBo.put("pic", firstPicture(r, "room", room));
        JSONObject answer = new JSONObject(new LinkedHashMap<>());
        answer.put("hhotelBo", hotelBo(r, hotel));
        answer.put("roomBo", roomBo);
        answer.put("hotelRoomInfoList", types);
        return answer;
    }

    /** Room types offering at least one plan with a vacancy on every night; each plan with its nights and their total. */
    private List<JSONObject> rooms(StubServer.Request r, JSONObject hotel, List<LocalDate> stay) {
        List<JSONObject> rooms = new ArrayList<>();
        for (Object o : hotel.getJSONArray("rooms")) {
            JSONObject room = (JSONObject) o;
            JSONArray policies = new JSONArray();
            for (Object p : room.getJSONArray("plans")) {
                JSONObject plan = (JSONObject) p;
                JSONArray nights = new JSONArray();
                float total = 0;
                for (LocalDate day : stay) {
                    JSONObject status = status(plan, day);
                    total += status.getFloatValue("saleBasePrice");
                    nights.add(status);
                }
                if (nights.stream().anyMatch(n -> ((JSONObject) n).getIntValue("vacancies") < 1)) {
                    continue;
                }
                JSONObject policy = new JSONObject(new LinkedHashMap<>());
                policy.put("id", plan.getLongValue("id"));
                policy.put("roomId", room.getLongValue("id"));
                policy.put("hotelId", hotel.getLongValue("id"));
                policy.put("breakfast", plan.getIntValue("breakfast"));
                policy.put("policyName", BREAKFAST[plan.getIntValue("breakfast")]);
                policy.put("roomType", room.getIntValue("roomType"));
                policy.put("totalPrice", total);
                policy.put("state", 1);
                policy.put("result", true);
                policy.put("statusList", nights);
                policies.add(policy);
            }
            if (policies.isEmpty()) {
                continue;
            }
            JSONObject info = new JSONObject(new LinkedHashMap<>());
            for (String key : new String[] {"id", "name", "roomTypeName", "roomType", "bedType", "bedSize", "guestNum", "roomArea", "floor", "broadband", "wireless"}) {
                info.put(key, room.get(key));
            }
            info.put("breadfast", policies.getJSONObject(0).getIntValue("breakfast"));
            info.put("roomPic", firstPicture(r, "room", room));
            info.put("policyList", policies);
            rooms.add(info);
        }
        return rooms;
    }

    private JSONObject status(JSONObject plan, LocalDate day) {
        boolean weekend = day.getDayOfWeek() == DayOfWeek.FRIDAY || day.getDayOfWeek() == DayOfWeek.SATURDAY;
        JSONObject status = new JSONObject(new LinkedHashMap<>());
        status.put("roomPolicyId", plan.getLongValue("id"));
        status.put("date", day.toString());
        status.put("saleBasePrice", plan.getFloatValue(weekend && plan.containsKey("weekendPrice") ? "weekendPrice" : "price"));
        status.put("salePrice", plan.getFloatValue("listPrice"));
        status.put("vacancies", left(plan, day));
        return status;
    }

    private int left(JSONObject plan, LocalDate day) {
        Integer left = vacancies.computeIfAbsent(plan.getLongValue("id"), k -> new HashMap<>()).get(day);
        if (left != null) {
            return left;
        }
        JSONArray closed = plan.getJSONArray("closed");
        return closed != null && closed.contains((int) ChronoUnit.DAYS.between(startDay, day)) ? 0 : plan.getIntValue("rooms");
    }

    private JSONObject hotelBo(StubServer.Request r, JSONObject hotel) {
        JSONObject bo = new JSONObject(new LinkedHashMap<>());
        for (String key : new String[] {"id", "name", "nameEn", "grade", "gradeName", "address", "businessDistrict", "latitude", "longitude",
                "phone", "introduction", "checkInTime", "departureTime", "cancel", "policies"}) {
            bo.put(key, hotel.get(key));
        }
        bo.put("result", true);
        bo.put("state", 1);
        bo.put("status", 1);
        bo.put("cityId", hotel.getString("cityID"));
        bo.put("isGuarantee", hotel.getBooleanValue("guarantee"));
        bo.put("historicalStay", server.orders.stayedAt(optionalUid(r), hotel.getLongValue("id")));
        bo.put("pic", firstPicture(r, "hotel", hotel));
        bo.put("facilities", String.join(",", hotel.getJSONArray("facilities").toJavaList(String.class)));
        JSONArray icons = new JSONArray();
        for (int i = 1; i <= hotel.getJSONArray("facilities").size(); i++) {
            JSONObject icon = new JSONObject();
            icon.put("name", hotel.getJSONArray("facilities").getString(i - 1));
            icon.put("url", pictureUrl(r, pictureName("icon", hotel, i)));
            icons.add(icon);
        }
        bo.put("iconList", icons);
        bo.put("hPicList", hotelPictureList(r, hotel));
        bo.put("commentNum", hotel.getJSONArray("reviews").size());
        bo.put("scoreNum", score(hotel));
        float price = Float.MAX_VALUE;
        for (Object room : hotel.getJSONArray("rooms")) {
            for (Object plan : ((JSONObject) room).getJSONArray("plans")) {
                price = Math.min(price, ((JSONObject) plan).getFloatValue("price"));
            }
        }
        bo.put("price", price);
        return bo;
    }

    // ---- pictures ----

    private Object hotelPictures(StubServer.Request r) throws ApiError {
        JSONObject answer = new JSONObject();
        answer.put("hotelPictureBoList", hotelPictureList(r, hotel(r.number("hotelId", 0))));
        return answer;
    }

    private Object roomPictures(StubServer.Request r) throws ApiError {
        JSONObject hotel = hotel(r.number("hotelId", 0));
        JSONObject answer = new JSONObject();
        answer.put("hotelPictureBoList", roomPictureList(r, hotel, room(hotel, r.number("roomId", 0))));
        return answer;
    }

    private Object notice(StubServer.Request r) throws ApiError {
        JSONObject hotel = hotel(r.number("hotelId", 0));
        long roomId = r.number("roomId", 0);
        if (roomId != 0) {
            room(hotel, roomId);
        }
        synchronized (pictureNotices) {
            if (pictureNotices.add(hotel.getLongValue("id") + "/" + roomId)) {
                StubServer.LOG.info("no pictures of hotel " + hotel.getLongValue("id") + (roomId == 0 ? "" : " room " + roomId));
            }
        }
        return "";
    }

    private JSONArray hotelPictureList(StubServer.Request r, JSONObject hotel) {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= hotel.getIntValue("pictures"); i++) {
            list.add(picInfo(r, pictureName("hotel", hotel, i), i == 1 ? 1 : 2, hotel, 0));
        }
        return list;
    }

    private JSONArray roomPictureList(StubServer.Request r, JSONObject hotel, JSONObject room) {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= room.getIntValue("pictures"); i++) {
            list.add(picInfo(r, pictureName("room", room, i), 3, hotel, room.getLongValue("id")));
        }
        return list;
    }

    private JSONObject picInfo(StubServer.Request r, String name, int type, JSONObject hotel, long roomId) {
        JSONObject pic = new JSONObject(new LinkedHashMap<>());
        pic.put("id", Math.abs(name.hashCode()));
        pic.put("picType", type);
        pic.put("name", name);
        pic.put("url", pictureUrl(r, name));
        pic.put("thumbnailUrl", pictureUrl(r, name));
        pic.put("state", 1);
        pic.put("hotelId", hotel.getLongValue("id"));
        pic.put("roomId", roomId);
        return pic;
    }

    /** The name of the n-th picture of the kind ("hotel", "icon": a facility's, "room") of the hotel or room. */
    private static String pictureName(String kind, JSONObject owner, int n) {
        return kind + "-" + owner.getLongValue("id") + "-" + n;
    }

    /** The address of the hotel's or room's first picture of the kind, or "" when it has none. */
    private static String firstPicture(StubServer.Request r, String kind, JSONObject owner) {
        return owner.getIntValue("pictures") > 0 ? pictureUrl(r, pictureName(kind, owner, 1)) : "";
    }

    private static String pictureUrl(StubServer.Request r, String name) {
        return r.url("pics/" + name + ".png");
    }

    /** Serves the picture at pics/name.png. */
    private void picture(String name, byte[] png) {
        server.route("pics/" + name + ".png", r -> {
            r.header("Content-Type", "image/png");
            return png;
        });
    }

    /** A plain one-colour PNG. */
    private static byte[] png(Color colour) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    // ---- reviews ----

    /** The hotel's reviews with rating > greaterThan and < lessThan (when sent), newest first, one page. */
    private Object reviews(StubServer.Request r) throws ApiError {
        JSONObject hotel = hotel(r.number("hotelId", 0));
        double greaterThan = r.decimal("greaterThan");
        double lessThan = r.decimal("lessThan");
        int uid = optionalUid(r);
        List<JSONObject> list = new ArrayList<>();
        synchronized (this) {
            for (Object o : hotel.getJSONArray("reviews")) {
                JSONObject review = (JSONObject) o;
                float rating = review.getFloatValue("rating");
                if ((r.params.containsKey("greaterThan") && rating <= greaterThan) || (r.params.containsKey("lessThan") && rating >= lessThan)) {
                    continue;
                }
                JSONObject row = new JSONObject(new LinkedHashMap<>());
                for (String key : new String[] {"id", "publishedTime", "text", "rating", "helpfulVotes", "tripTypeName", "bUserName"}) {
                    row.put(key, review.get(key));
                }
                row.put("hasThumbUp", thumbs.getOrDefault(review.getLongValue("id"), new HashSet<>()).contains(uid));
                list.add(row);
            }
        }
        list.sort(Comparator.comparing((JSONObject v) -> v.getString("publishedTime")).thenComparing(v -> v.getLongValue("id")).reversed());
        return StubServer.page(list, r.number("pageNum", 1), r.number("pageSize", 10));
    }

    /** The average of each rating over the hotel's reviews; an empty body when it has none. */
    private synchronized Object reviewsDetail(StubServer.Request r) throws ApiError {
        JSONObject hotel = hotel(r.number("hotelId", 0));
        JSONArray reviews = hotel.getJSONArray("reviews");
        if (reviews.isEmpty()) {
            return "";
        }
        JSONObject detail = new JSONObject(new LinkedHashMap<>());
        for (String key : new String[] {"rateCleanliness", "rateLocation", "rateRoom", "rateService", "rateSleep", "rateValue", "rating"}) {
            detail.put(key, average(reviews, key));
        }
        detail.put("reviewCount", reviews.size());
        return detail;
    }

    /** Counts the signed-in account's thumb-up once per review. */
    private Object thumbUp(StubServer.Request r) throws ApiError {
        int uid = r.uid();
        long id = r.number("id", 0);
        synchronized (this) {
            for (JSONObject hotel : hotels.values()) {
                for (Object o : hotel.getJSONArray("reviews")) {
                    JSONObject review = (JSONObject) o;
                    if (review.getLongValue("id") == id) {
                        if (thumbs.computeIfAbsent(id, k -> new HashSet<>()).add(uid)) {
                            review.put("helpfulVotes", review.getIntValue("helpfulVotes") + 1);
                        }
                        return "";
                    }
                }
            }
        }
        throw new ApiError(702, "点评不存在");
    }

    private static float score(JSONObject hotel) {
        return (float) average(hotel.getJSONArray("reviews"), "rating");
    }

    /** The average of the rating over the reviews that give it, to one decimal; 0 when none does. */
    private static double average(JSONArray reviews, String key) {
        double sum = 0;
        int count = 0;
        for (Object o : reviews) {
            if (((JSONObject) o).containsKey(key)) {
                sum += ((JSONObject) o).getDoubleValue(key);
                count++;
            }
        }
        return count == 0 ? 0 : Math.round(sum / count * 10) / 10.0;
    }

    // ---- helpers ----

    private JSONObject hotel(long id) throws ApiError {
        JSONObject hotel = hotels.get(id);
        if (hotel == null) {
            throw new ApiError(702, "酒店不存在");
        }
        return hotel;
    }

    private static JSONObject room(JSONObject hotel, long roomId) throws ApiError {
        for (Object o : hotel.getJSONArray("rooms")) {
            if (((JSONObject) o).getLongValue("id") == roomId) {
                return (JSONObject) o;
            }
        }
        throw new ApiError(702, "房型不存在");
    }

    private JSONObject plan(long planId) throws ApiError {
        if (!plans.containsKey(planId)) {
            throw new ApiError(702, "房价政策不存在");
        }
        return plans.get(planId).getJSONObject("plan");
    }

    /** The nights of a stay: check-in up to the day before check-out; from today on, 1 to 30 nights. */
    private List<LocalDate> stay(String checkIn, String checkOut) throws ApiError {
        if (checkIn.isEmpty() || checkOut.isEmpty()) {
            throw new ApiError(701, "请选择入住和离店日期");
        }
        LocalDate in;
        LocalDate out;
        try {
            in = LocalDate.parse(checkIn.trim(), DAY);
            out = LocalDate.parse(checkOut.trim(), DAY);
        } catch (DateTimeParseException e) {
            throw new ApiError(702, "日期格式不正确");
        }
        long nights = ChronoUnit.DAYS.between(in, out);
        if (in.isBefore(LocalDate.now()) || nights < 1 || nights > MAX_NIGHTS) {
            throw new ApiError(702, "入住日期不正确");
        }
        List<LocalDate> stay = new ArrayList<>();
        for (LocalDate day = in; day.isBefore(out); day = day.plusDays(1)) {
            stay.add(day);
        }
        return stay;
    }

    private static int optionalUid(StubServer.Request r) {
        try {
            return r.uid();
        } catch (ApiError e) {
            return 0;
        }
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
