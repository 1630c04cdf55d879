/*
 * Lazily built singleton that supplies fallback data: a one-city list and the search hint text.
 */
package com.privorix.tll.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认配置：没有服务器数据时用的城市列表和搜索提示
 */
public class DefConfig {
    private static DefConfig defConfig;
    private JSONArray city_def;

    public static DefConfig sington() {
        if (defConfig == null) {
            defConfig = new DefConfig();
        }
        return defConfig;
    }

    /** 每次返回同一个对象(PHomeFragmentNew 用 == 判断是否还是默认列表) */
    public JSONArray getCity_def() {
        // Built once and cached, so every caller receives the same instance. A change made through
        // one reference is therefore seen by all later callers.
        if (city_def == null) {
            city_def = new JSONArray();
            try {
                // These puts use non-null names and string values, so the empty catch only
                // satisfies the checked exception.
                city_def.put(new JSONObject().put("ciarid", "322").put("ciarname", "成都"));
            } catch (JSONException e) {
            }
        }
        return city_def;
    }

    public String getSelectProjectName() {
        return "搜索乐园、项目";
    }
}
