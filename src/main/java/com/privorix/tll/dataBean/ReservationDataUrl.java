/*
 * Holds a JavaScript function name and a parameter string as a mutable pair, in the same shape as
 * the two arguments LocalWebNew.loadjs takes.
 */
package com.privorix.tll.dataBean;

/**
 * 生成给预约页面的接口
 */

public class ReservationDataUrl {

    private String JsName;

    private String par;

    public ReservationDataUrl(String jsName, String par) {
        JsName = jsName;
        this.par = par;
    }

    public String getJsName() {
        return JsName;
    }

    public void setJsName(String jsName) {
        JsName = jsName;
    }

    public String getPar() {
        return par;
    }

    public void setPar(String par) {
        this.par = par;
    }
}
