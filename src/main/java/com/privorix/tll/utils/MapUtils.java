/*
 * Converts between URL query strings and string maps. changUrlToMap and getMapDataByData split the
 * pairs and URL-decode them into a new HashMap. changMapToUrlString sorts the keys and URL-encodes
 * the pairs back into a query string. changMapToNoTokenUrlString removes "token" from a copy
 * first, leaving the caller's map unchanged.
 */
package com.privorix.tll.utils;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * url 参数与 Map 的转换
 */
public class MapUtils {

    public static boolean mapIsNull(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** url(绝对或相对)的参数，没有参数时为空 Map，不为 null，可修改 */
    public static Map<String, String> changUrlToMap(String url) {
        // Everything from the first '?' onward is passed on, so any later '?' stays inside a
        // value.
        int index = url == null ? -1 : url.indexOf('?');
        return getMapDataByData(index < 0 ? null : url.substring(index));
    }

    /** 解析 "?a=b&c=d"(开头的 "?" 可有可无)，不为 null，可修改 */
    public static Map<String, String> getMapDataByData(String data) {
        Map<String, String> map = new HashMap<>();
        if (StringUtils.strIsNull(data)) {
            return map;
        }
        for (String pair : data.replaceFirst("^\\?", "").split("&")) {
            int eq = pair.indexOf('=');
            // A repeated key keeps its last value. A pair starting with '=' has eq 0 and is stored
            // whole as a key with value "". For example, "?a=1&b&=x" gives a→"1", b→"" and
            // "=x"→"".
            if (eq > 0) {
                map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            } else if (pair.length() > 0) {
                map.put(decode(pair), "");
            }
        }
        return map;
    }

    /** "?k=v&k2=v2"(按 key 排序，值做 url 编码)，空 Map 为 "" */
    public static String changMapToUrlString(Map<String, String> map) {
        if (mapIsNull(map)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // TreeMap orders the keys, so equal maps always produce the same string. For example,
        // {b="x y", a="1"} gives "?a=1&b=x+y".
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            sb.append(sb.length() == 0 ? "?" : "&").append(encode(entry.getKey())).append('=')
                    .append(entry.getValue() == null ? "" : encode(entry.getValue()));
        }
        return sb.toString();
    }

    /** 同上但去掉 token，只有 token 时为 "" */
    public static String changMapToNoTokenUrlString(Map<String, String> map) {
        if (mapIsNull(map)) {
            return "";
        }
        // Removing from a copy keeps the caller's map intact. A map holding only "token" becomes
        // empty and so yields "".
        Map<String, String> copy = new HashMap<>(map);
        copy.remove("token");
        return changMapToUrlString(copy);
    }

    public static RequestParams changMapToParams(Map<String, String> map) {
        return new RequestParams(map);
    }

    private static String encode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    private static String decode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            // Malformed escapes such as "%zz" make URLDecoder throw; the raw text is kept instead.
            return str;
        }
    }
}
