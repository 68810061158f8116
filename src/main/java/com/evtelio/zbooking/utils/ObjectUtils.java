/*
 * Turns an object's public instance fields into a string map or a URL query string, or the whole
 * object into JSON via fastjson. Both reflective methods walk Class.getFields(), so they read only
 * public fields, declared or inherited, in no guaranteed order. They share the same skip rules:
 * static fields, null values, and values whose toString() is empty.
 */
package com.evtelio.zbooking.utils;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.HashMap;

public class ObjectUtils {
    /**
     * 对象转换为Map
     */
    public static final HashMap<String, String> objectToMap(Object object) {
        // A null object returns null here, while objectToUrlParam returns an empty string for
        // null.
        if (object == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        Class<?> clazz = object.getClass();
        Field[] fields = clazz.getFields();
        try {
            for (Field field : fields) {
                String key = field.getName();
                if ((field.getModifiers() & Modifier.STATIC) > 0) {// 静态变量
                    continue;
                }
                // Values are stored through toString(), so a boolean false becomes "false" and is
                // kept. For a NetUser with username "a" and every other string null, the map is
                // {username=a, hasPersonalMessage=false}.
                if ((field.get(object) == null)) {// 值为null的参数不转换
                    continue;
                }
                if ((field.get(object).toString().length() == 0)) {// 值为空字符串的参数不转换
                    continue;
                }
                String value = field.get(object).toString();
                map.put(key, value);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 对象转换为JSON格式
     */
    public static final String objectToJson(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * 对象转换为url参数,含中文的值按utf-8编码
     */
    public static final String objectToUrlParam(Object object) {
        if (object == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Class<?> clazz = object.getClass();
        Field[] fields = clazz.getFields();

        boolean isFirst = true;
        try {
            for (Field field : fields) {
                if ((field.getModifiers() & Modifier.STATIC) > 0) {// 静态变量
                    continue;
                }
                if ((field.get(object) == null)) {// 值为null的参数不转换
                    continue;
                }
                if (field.get(object).toString().length() == 0) {// 值为空字符串的参数不转换
                    continue;
                }
                // The first kept field gets "?" and each later one gets "&". An object with no
                // kept fields therefore yields "" rather than "?".
                if (isFirst) {
                    sb.append("?");//start
                    isFirst = false;
                } else {
                    sb.append("&");
                }
                String key = field.getName();
                String value = field.get(object).toString();
                // Only values for which CommonUtils.isCN is true are UTF-8 encoded; other values
                // and every key are appended raw, giving for example "?username=bob&server=x".
                if (CommonUtils.isCN(value)) {
                    value = URLEncoder.encode(value, "UTF-8");
                }
                sb.append(key + "=" + value);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    //object to param
    public static final String objectToUrlParam(String key, String value) {
        StringBuilder sb = new StringBuilder();
        try {
            // If encoding throws, the argument fails before append runs, so the method returns an
            // empty string.
            sb.append("?" + key + "=" + (CommonUtils.isCN(value) ? URLEncoder.encode(value, "UTF-8") : value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

}
