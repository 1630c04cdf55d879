/*
 * Null-tolerant helpers over org.json: they parse response text, read fields with fixed defaults,
 * and unpack the server envelope. Both getResult overloads parse through getJsobjectByJsString and
 * pick the result through getResultByType. The listener form also sends a non-zero statu to the
 * ReListener together with the result as text. The remaining helpers build cache rows and trimmed
 * copies of object arrays.
 */
package com.privorix.tll.utils;

import com.privorix.tll.http.ReListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 读取工具，参数都可以为 null。服务器返回格式 {"statu":int,"result":...}
 */
public class JsUtils {

    /** 解析失败或空文字返回 null */
    public static JSONObject getJsobjectByJsString(String str) {
        // strIsNull also treats blank text and the word "null" as empty, so such input returns
        // null without a parse attempt.
        if (StringUtils.strIsNull(str)) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            return null;
        }
    }

    /** 值的文字(数字、对象、数组也转成文字)，没有时返回 "" */
    public static String getValueByName(String name, JSONObject object) {
        return object == null ? "" : object.optString(name, "");
    }

    /** 没有时返回 -1 */
    public static int getIntByName(String name, JSONObject object) {
        // A stored -1 cannot be told apart from a missing key or a null object.
        return object == null ? -1 : object.optInt(name, -1);
    }

    /** 没有时返回 -1 */
    public static long getLongByName(String name, JSONObject object) {
        return object == null ? -1 : object.optLong(name, -1);
    }

    public static boolean getbooleanByName(String name, JSONObject object) {
        // A missing key or a null object gives false.
        return object != null && object.optBoolean(name);
    }

    public static JSONObject getJsobjectByName(String name, JSONObject object) {
        return object == null ? null : object.optJSONObject(name);
    }

    public static JSONArray getjsonArrayByName(String name, JSONObject object) {
        return object == null ? null : object.optJSONArray(name);
    }

    /** 越界或数组为 null 时返回 null */
    public static JSONObject getJsobjectByPosition(JSONArray array, int position) {
        return array == null ? null : array.optJSONObject(position);
    }

    public static String getStringByJsArryPosition(JSONArray array, int position) {
        return array == null ? "" : array.optString(position, "");
    }

    /**
     * Nothing happens for a null object, and a JSONException is swallowed, so this call never
     * throws.
     */
    public static void putJsobjectString(JSONObject object, String name, String value) {
        if (object != null) {
            try {
                object.put(name, value);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 取 "result"：type "ob" 为 JSONObject，"arr" 为 JSONArray，"s" 为 String。失败返回 null
     */
    public static Object getResult(String json, String type) {
        JSONObject object = getJsobjectByJsString(json);
        return object == null ? null : getResultByType(object, type);
    }

    /**
     * statu 为 0: result(0, 按 type 取的 result)；其他: result(statu, result 的文字)；
     * 解析失败: result(5001, "网络错误")
     */
    public static void getResult(String json, String type, ReListener reListener) {
        // Every path calls the listener exactly once, synchronously on the caller's thread.
        JSONObject object = getJsobjectByJsString(json);
        if (object == null) {
            // 5001 is the code for a body that is empty or cannot be parsed.
            reListener.result(5001, "网络错误");
            return;
        }
        // A missing statu reads as -1 and therefore takes the error branch below.
        int statu = getIntByName("statu", object);
        if (statu == 0) {
            // The result is null when its JSON type does not match type, for example type "ob"
            // when result holds an array.
            reListener.result(0, getResultByType(object, type));
        } else {
            // The error result is passed as text even when it is an object or an array.
            reListener.result(statu, getValueByName("result", object));
        }
    }

    private static Object getResultByType(JSONObject object, String type) {
        if ("ob".equals(type)) {
            return object.optJSONObject("result");
        }
        if ("arr".equals(type)) {
            return object.optJSONArray("result");
        }
        // Any type other than "ob" or "arr" ends up here, so "s" and unknown types both read
        // result as a string, or null when it is absent.
        return object.optString("result", null);
    }

    /**
     * 网页缓存行 [{"key":内容,"time":当前毫秒}]，内容不必是 JSON(模板是 HTML)。内容为空返回 null
     */
    public static JSONArray getWebJsarrayByString(String key, String data) {
        if (StringUtils.strIsNull(data)) {
            return null;
        }
        JSONObject row = new JSONObject();
        try {
            row.put(key, data);
            row.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return null;
        }
        // Wrapped in a one-element array, the form that SqlDataBase.putDataToDB stores under a
        // key.
        return new JSONArray().put(row);
    }

    /** 每个对象只保留 names 中的字段，返回新数组(原数组为 null 时为空数组) */
    public static JSONArray getNormalArray(String[] names, JSONArray array) {
        // Each selected field is copied as text, so numbers become strings, and a non-object
        // element still yields an object with every name set to "". For example, [{"a":1,"b":2}]
        // with names ["a"] gives [{"a":"1"}].
        JSONArray res = new JSONArray();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject src = array.optJSONObject(i);
            JSONObject obj = new JSONObject();
            for (String name : names) {
                putJsobjectString(obj, name, getValueByName(name, src));
            }
            res.put(obj);
        }
        return res;
    }
}
