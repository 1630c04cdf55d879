/*
 * Shows long or short toasts through one helper that skips any text strIsNull treats as empty, so
 * blank text or the word "null" shows nothing.
 */
package com.privorix.tll.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示，空文字不提示(CodeMsg 对没有文字的状态码返回 "")
 */
public class ToasUtils {
    public static void toastLong(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_LONG);
    }

    public static void toastShort(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    private static void toast(Context context, String msg, int duration) {
        if (!StringUtils.strIsNull(msg)) {
            Toast.makeText(context, msg, duration).show();
        }
    }
}
