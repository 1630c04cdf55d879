package com.privorix.tll.tllinterface;

import org.json.JSONArray;

/**
 * PHomeFragmentNew 的结果回调
 */
public interface IHomeFragmentNew {
    public void upCitys(JSONArray citys);

    /** statu 为 0 时 value 是 Boolean(是否有新消息)，否则是错误信息 String */
    public void upMsg(int statu, Object value);

    public void upProjectName(int statu, String projectname);
}
