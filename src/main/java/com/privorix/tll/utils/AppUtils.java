/*
 * Compares a server version record with the installed versionCode and shows a download dialog when
 * the server version is newer. One shared instance holds the latest context passed to Singleton,
 * and the dialog is static. A newer check therefore replaces an open dialog, and onKeyDown can
 * close it from any screen. isUpdate tracks whether that dialog is open.
 */
package com.privorix.tll.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import org.json.JSONObject;

/**
 * 版本更新. upApp takes the "result" of /app/version/android.json:
 * {"versionCode":int, "versionName":String, "url":download link, "desc":String}.
 */
public class AppUtils {

    /** true while the update dialog is showing */
    public static boolean isUpdate;
    private static AppUtils appUtils;
    private static AlertDialog dialog;
    private Context context;

    public static AppUtils Singleton(Context context) {
        if (appUtils == null) {
            appUtils = new AppUtils();
        }
        // The context is replaced on every call, so the dialog is built on the last caller's
        // context.
        appUtils.context = context;
        return appUtils;
    }

    /**
     * manual: 用户在设置里手动检查, so "已是最新版本" is shown when there is nothing newer.
     */
    public void upApp(JSONObject result, boolean manual) {
        int versionCode = JsUtils.getIntByName("versionCode", result);
        // With server 12 and installed 11, the dialog is shown. With 11 and 11, only a manual
        // check shows the toast. A failed package lookup counts the installed code as 0.
        if (versionCode > getVersionCode()) {
            final String url = JsUtils.getValueByName("url", result);
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new AlertDialog.Builder(context)
                    .setTitle("发现新版本 " + JsUtils.getValueByName("versionName", result))
                    .setMessage(JsUtils.getValueByName("desc", result))
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    })
                    .setNegativeButton("以后再说", null)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Only the dialog still held in the field clears isUpdate, so dismissing a
                    // replaced dialog does not reset the flag for the new one.
                    if (d == dialog) {
                        isUpdate = false;
                    }
                }
            });
            isUpdate = true;
            dialog.show();
        } else if (manual) {
            ToasUtils.toastLong(context, "已是最新版本");
        }
    }

    /**
     * 返回键 closes the update dialog. Returns true when it did.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        // A caller's onKeyDown should return early when this returns true, so the back key closes
        // the dialog instead of the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
