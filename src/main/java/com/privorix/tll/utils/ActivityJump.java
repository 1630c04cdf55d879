package com.privorix.tll.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转
 */
public class ActivityJump {

    public static void toActivity(Context context, Class<?> clz) {
        context.startActivity(new Intent(context, clz));
    }

    /**
     * from: 来源页面; the target reads no extras, so it is not passed on.
     */
    public static void toActivity(Context context, Class<?> clz, Class<?> from) {
        toActivity(context, clz);
    }
}
