// Stand-in for the BeeCloud pay SDK: the result of a pay request.
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult implements BCResult {
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_CANCEL = "CANCEL";
    public static final String RESULT_FAIL = "FAIL";

    private final String result;
    private final Integer errCode;
    private final String errMsg;
    private final String id;

    public BCPayResult(String result, Integer errCode, String errMsg, String id) {
        this.result = result;
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.id = id;
    }

    public String getResult() {
        return result;
    }

    public Integer getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "BCPayResult{result=" + result + ", errCode=" + errCode + ", errMsg=" + errMsg + ", id=" + id + "}";
    }
}
