/*
 * Joins its arguments with spaces and logs them at debug level under the tag "tll".
 */
package com.privorix.tll.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 调试输出
 */
public class TestUtils {
    public static void sys(String... msg) {
        Log.d("tll", TextUtils.join(" ", msg));
    }
}
