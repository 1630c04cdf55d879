/*
 * Fades a title bar's background, and optionally its title text, between transparent and the
 * common_title_bg color. setScrollHeight turns a scroll offset into an alpha, and the two fixed
 * methods force fully clear or fully opaque. All three go through setAlpha, which keeps the
 * color's RGB and replaces only its alpha.
 */
package com.privorix.tll.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.privorix.tll.R;

/**
 * 标题栏渐变: transparent over the top of the page, opaque (common_title_bg) once the page has
 * scrolled by FADE_DP.
 */
public class CustomActionbarColor {

    private static final int FADE_DP = 200;

    private View actionbar;
    private TextView title;
    private int color;
    private float fadeHeight;

    public CustomActionbarColor(Activity activity, View actionbar) {
        this(activity, actionbar, null);
    }

    public CustomActionbarColor(Activity activity, View actionbar, TextView title) {
        this.actionbar = actionbar;
        this.title = title;
        color = activity.getResources().getColor(R.color.common_title_bg);
        // Converted from dp to pixels once; at density 3 the fade completes after 600 px of
        // scrolling.
        fadeHeight = FADE_DP * ScreenUtils.getDensity(activity);
    }

    public void setScrollHeight(int scrollY) {
        // Negative offsets count as 0 and offsets past fadeHeight as full. For example, scrollY
        // 300 with fadeHeight 600 gives 0.5 * 255 = 127.5, which truncates to 127.
        setAlpha((int) (Math.min(1f, Math.max(0, scrollY) / fadeHeight) * 255));
    }

    /** 透明 (normal view) */
    public void changActionbarOOAphl() {
        setAlpha(0);
    }

    /** 不透明 (error view) */
    public void changActionbarFFAphl() {
        setAlpha(255);
    }

    private void setAlpha(int alpha) {
        actionbar.setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        if (title != null) {
            title.setAlpha(alpha / 255f);
        }
    }
}
