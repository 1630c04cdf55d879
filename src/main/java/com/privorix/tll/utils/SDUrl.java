/*
 * Lazy singleton that returns the path of the app's own external files directory, looked up again
 * on each call.
 */
package com.privorix.tll.utils;

import android.content.Context;

import java.io.File;

/**
 * 存储根目录(应用的外部存储目录)，调用者在后面接 "/tll/..."
 */
public class SDUrl {
    private static SDUrl sdUrl;
    private Context context;

    private SDUrl(Context context) {
        // Keeping the application context lets the static instance live on without holding the
        // activity that created it.
        this.context = context.getApplicationContext();
    }

    public static SDUrl singleton(Context context) {
        if (sdUrl == null) {
            sdUrl = new SDUrl(context);
        }
        return sdUrl;
    }

    /** 没有末尾的 "/"；没有存储器时为 null */
    public String getSDUrl() {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getPath();
    }
}
