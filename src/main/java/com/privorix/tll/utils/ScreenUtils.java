/*
 * Reads display width, height and density from the context's resources. Density is the dp-to-px
 * factor: at 3, 200 dp is 600 px.
 */
package com.privorix.tll.utils;

import android.content.Context;

/**
 * 屏幕尺寸 (px) 与密度
 */
public class ScreenUtils {

    public static int getScreen_w(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreen_h(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
