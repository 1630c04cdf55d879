package com.privorix.tll.utils.code;

/**
 * 检查返回值是否为未登录的情况
 *
 */
public interface CodeInterface {

    /**
     * @return true  成功  不可以其他操作      false 失败  可以做其他操作
     */
    boolean getCodeBoolean(NoLoginCallBack inf, int code);
}
