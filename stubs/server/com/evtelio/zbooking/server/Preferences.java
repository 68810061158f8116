// Part of the backend replacement (stubs/server): the user's preferences.
package com.evtelio.zbooking.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.server.StubServer.ApiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Preferences {

    /** The app lets a user pick at most three brands. */
    private static final int MAX_BRANDS = 3;

    private final StubServer server;
    /** The choices offered (data file key "preferenceChoices"): priceList, bedList, serviceList, brandsList. */
    private final JSONObject choices;
    /** By account id: avgPrice (Double), bedType, itemIds, brandsIds, customNotes; absent when nothing is saved. */
    private final Map<Integer, JSONObject> saved = new ConcurrentHashMap<>();

    Preferences(StubServer server) {
        this.server = server;
        choices = server.data.getJSONObject("preferenceChoices");
        server.route("zbooking/userfavor/items", this::items);
        server.route("zbooking/userfavor/setup", this::setup);
    }

    /** The choices, each marked owned when the user chose it, with the saved price band and bed type. */
    private Object items(StubServer.Request r) throws ApiError {
        JSONObject mine = saved.getOrDefault(r.uid(), new JSONObject());
        JSONObject answer = new JSONObject();
        JSONArray prices = new JSONArray();
        for (Object o : choices.getJSONArray("priceList")) {
            JSONObject band = (JSONObject) o;
            JSONObject item = new JSONObject();
            item.put("itemId", band.get("itemId"));
            item.put("name", band.get("name"));
            item.put("avgPrice", band.getDoubleValue("avgPrice"));
            prices.add(item);
        }
        answer.put("priceList", prices);
        answer.put("bedList", choices.getJSONArray("bedList"));
        answer.put("serviceList", marked("serviceList", "itemId", mine.getJSONArray("itemIds"), mine.getString("customNotes")));
        answer.put("brandsList", marked("brandsList", "brandsId", mine.getJSONArray("brandsIds"), null));
        if (mine.containsKey("bedType")) {
            JSONObject bed = new JSONObject();
            bed.put("favBedType", mine.getString("bedType"));
            answer.put("favorBed", bed);
        }
        if (mine.containsKey("avgPrice")) {
            answer.put("favorPrice", band(mine.getDoubleValue("avgPrice")));
        }
        return answer;
    }

    /** For the hotel search with "use my preferences": the user's saved bedType, and minPrice / maxPrice of the price band; empty when none. */
    public JSONObject searchFilters(int uid) {
        JSONObject mine = saved.getOrDefault(uid, new JSONObject());
        JSONObject filters = new JSONObject();
        if (mine.containsKey("bedType")) {
            filters.put("bedType", mine.getIntValue("bedType"));
        }
        if (mine.containsKey("avgPrice")) {
            filters.putAll(band(mine.getDoubleValue("avgPrice")));
        }
        return filters;
    }

    /** The price band the average price falls in: avgPrice, minPrice, maxPrice. */
    private JSONObject band(double avg) {
        double min = 0;
        double max = avg;
        for (Object o : choices.getJSONArray("priceList")) {
            JSONObject band = (JSONObject) o;
            if (avg <= band.getDoubleValue("maxPrice")) {
                max = band.getDoubleValue("maxPrice");
                break;
            }
            min = band.getDoubleValue("maxPrice");
        }
        JSONObject price = new JSONObject();
        price.put("avgPrice", avg);
        price.put("minPrice", min);
        price.put("maxPrice", max);
        return price;
    }

    private JSONArray marked(String list, String idKey, JSONArray owned, String customNotes) {
        JSONArray answer = new JSONArray();
        for (Object o : choices.getJSONArray(list)) {
            JSONObject item = (JSONObject) ((JSONObject) o).clone();
            item.put("owned", owned != null && owned.contains(item.getIntValue(idKey)));
            if (customNotes != null) {
                item.put("customNotes", customNotes);
            }
            answer.add(item);
        }
        return answer;
    }

    /**
     * Replaces the user's preferences with the parameters: avgPrice, bedType, itemId (repeated), brandsId (repeated),
     * customNotes; a key left out clears that preference. Marks the account's isSetFavor.
     */
    private Object setup(StubServer.Request r) throws ApiError {
        int uid = r.uid();
        JSONObject mine = new JSONObject();
        if (!r.param("avgPrice").trim().isEmpty()) {
            double price = r.decimal("avgPrice");
            if (price <= 0) {
                throw new ApiError(702, "价格不正确");
            }
            mine.put("avgPrice", price);
        }
        String bedType = r.param("bedType").trim();
        if (!bedType.isEmpty()) {
            if (!has("bedList", "bedType", bedType)) {
                throw new ApiError(702, "床型不存在");
            }
            mine.put("bedType", bedType);
        }
        List<Integer> itemIds = ids(r, "itemId", "serviceList", "服务不存在");
        List<Integer> brandsIds = ids(r, "brandsId", "brandsList", "品牌不存在");
        if (brandsIds.size() > MAX_BRANDS) {
            throw new ApiError(702, "最多选择" + MAX_BRANDS + "个品牌");
        }
        if (!itemIds.isEmpty()) {
            mine.put("itemIds", itemIds);
        }
        if (!brandsIds.isEmpty()) {
            mine.put("brandsIds", brandsIds);
        }
        if (!r.param("customNotes").trim().isEmpty()) {
            mine.put("customNotes", r.param("customNotes").trim());
        }
        if (mine.isEmpty()) {
            saved.remove(uid);
        } else {
            saved.put(uid, mine);
        }
        server.accounts.get(uid).put("isSetFavor", mine.isEmpty() ? "0" : "1");
        return "";
    }

    /** The distinct ids of the repeated parameter, each one of the choices in the list; the error when one is not. */
    private List<Integer> ids(StubServer.Request r, String idKey, String list, String unknown) throws ApiError {
        List<Integer> ids = new ArrayList<>();
        for (String value : r.values(idKey)) {
            value = value.trim();
            if (value.isEmpty()) {
                continue;
            }
            if (!has(list, idKey, value)) {
                throw new ApiError(702, unknown);
            }
            if (!ids.contains(Integer.valueOf(value))) {
                ids.add(Integer.valueOf(value));
            }
        }
        return ids;
    }

    private boolean has(String list, String idKey, String value) {
        for (Object o : choices.getJSONArray(list)) {
            if (value.equals(((JSONObject) o).getString(idKey))) {
                return true;
            }
        }
        return false;
    }
}
