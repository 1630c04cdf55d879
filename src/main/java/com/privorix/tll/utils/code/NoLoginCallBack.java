/*
 * BeansCode calls this for codes 1, 505 and 1000, and its result becomes getCodeBoolean's return
 * value.
 */
package com.privorix.tll.utils.code;

public interface NoLoginCallBack {
    public boolean noLoginOperation();
}
