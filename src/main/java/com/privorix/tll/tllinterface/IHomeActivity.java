/*
 * Receives the city list that PHomeActivity loads, as a JSONArray.
 */
package com.privorix.tll.tllinterface;

import org.json.JSONArray;

/**
 * PHomeActivity 的结果回调
 */
public interface IHomeActivity {
    public void upCitys(JSONArray citys);
}
