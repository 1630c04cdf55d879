/*
 * Reports the active network type and works with URLs. getJumpUrl takes only the path of a URL,
 * and getServerBitmapUrl joins relative image paths onto the SERVER constant.
 */
package com.privorix.tll.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * 网络状态与 url 工具
 */
public class Net {
    private static final String SERVER = "https://server.example";

    /** 0 无网络，1 wifi，2 其他网络 */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Mobile data and every other connected type that is not wifi give 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** url 的路径(不含主机和参数)，如 "/myapp/userwap/login.html"；没有路径时为 ""，不为 null */
    public static String getJumpUrl(String url) {
        // getPath is null for opaque URIs such as "mailto:x"; that case maps to "".
        String path = url == null ? null : Uri.parse(url).getPath();
        return path == null ? "" : path;
    }

    /** 服务器图片的完整地址；已是 http 地址时不变，空路径返回 null */
    public static String getServerBitmapUrl(String path) {
        if (StringUtils.strIsNull(path)) {
            return null;
        }
        // Any value starting with "http", https included, is returned unchanged.
        if (path.startsWith("http")) {
            return path;
        }
        // Inserts a '/' only when the path lacks one, so "img/a.png" and "/img/a.png" both become
        // SERVER + "/img/a.png".
        return SERVER + (path.startsWith("/") ? "" : "/") + path;
    }
}
