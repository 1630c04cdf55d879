/*
 * Holds app-wide static state that screens share: page parameters in transMap keyed by target
 * class name, one-shot refresh flags in upData, the current city, and login state. onCreate must
 * run before any method that touches sp, because sp is null until then. The token is stored in
 * SharedPreferences through Sp, while userMsg lives only in memory, so isLogin needs both.
 * getToken prefers the stored user token and falls back to reamToken, which getReamToken fills
 * asynchronously.
 */
package com.privorix.tll;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 应用全局状态：页面间传递的参数、刷新标记、城市、登录信息和本地保存(sp)
 */
public class CustomApp extends Application {
    /** 页面参数，key 为目标页面的类名 */
    public static Map<String, Map<String, String>> transMap = new HashMap<>();
    public static Map<String, Object> jsmap;
    /** 刷新标记，key 为类的简单名，值 "updata"(只刷新数据) 或 "updatahtml"(模板和数据) */
    public static Map<String, String> upData = new HashMap<>();
    /** 首页当前的 tab */
    public static int page;
    /** 当前城市，默认成都 */
    public static String cityid = "322";
    public static String cityname = "成都";
    public static JSONObject userMsg;
    public static boolean userMsgFlag;
    public static boolean isImagInit;
    public static WebView webView;
    /** 推送：是否已和用户绑定，百度推送的 channel id */
    public static boolean pushbind;
    public static String bpchannelid;
    public static Context appContext;
    public static Sp sp;
    private static String ptid = "0";
    /** 未登录时用的临时 token(getReamToken) */
    private static String reamToken = "";

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Every token and flag read below goes through this store named "tll"; a read before this
        // line fails because sp is still null.
        sp = new Sp(getSharedPreferences("tll", MODE_PRIVATE));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, "tll-push-api-key");
    }

    /* ------------------------------- 刷新标记 ------------------------------- */

    /** 有 "updata" 标记时返回 true 并清除，"updatahtml" 标记不动 */
    public static boolean isUpdata(Class<?> clz) {
        return takeFlag(clz, "updata");
    }

    /** 有 "updatahtml" 标记时返回 true 并清除 */
    public static boolean isUpDataHtml(Class<?> clz) {
        return takeFlag(clz, "updatahtml");
    }

    /**
     * Read-and-clear: a flag is reported once and then removed, and only on an exact match. With
     * upData {"ListPage":"updatahtml"}, isUpdata(ListPage.class) returns false and keeps the
     * entry, while isUpDataHtml returns true and removes it. Keys are simple names, so two classes
     * with the same simple name share one flag.
     */
    private static boolean takeFlag(Class<?> clz, String flag) {
        String key = clz.getSimpleName();
        if (flag.equals(upData.get(key))) {
            upData.remove(key);
            return true;
        }
        return false;
    }

    /* ------------------------------- 城市 ------------------------------- */

    /** null 时用默认城市 */
    public static void setCityId(String id) {
        // Null falls back to the same default as the field initializer; an empty string is kept as
        // given, unlike in setCityname.
        cityid = id == null ? "322" : id;
    }

    public static void setCityname(String name) {
        cityname = StringUtils.strIsNull(name) ? "成都" : name;
    }

    public static String getPtid() {
        return ptid;
    }

    public static void setPtid(String id) {
        ptid = id;
    }

    public static boolean isFirst() {
        return (Boolean) sp.getObject("isFirst", true, "b");
    }

    /* ------------------------------- 登录 ------------------------------- */

    /** 有用户信息和 token */
    public static boolean isLogin() {
        // userMsg is set only in memory by setUserMsg, and nothing here reads "usermsg" back from
        // sp, so in a new process this stays false until user info is set again, even with a
        // stored token.
        return userMsg != null && !StringUtils.strIsNull(getUserToken());
    }

    /** 已登录时不再自动登录 */
    public static boolean isAutoLogin() {
        return isLogin();
    }

    /** 登录用户的 token(保存在 sp)，没有时为 "" */
    public static String getUserToken() {
        return (String) sp.getObject("token", "", "s");
    }

    /** 用户 token，没有时用临时 token */
    public static String getToken() {
        // Until getReamToken's callback succeeds, reamToken is still "", so callers can receive an
        // empty token.
        String token = getUserToken();
        return StringUtils.strIsNull(token) ? reamToken : token;
    }

    public static JSONObject getUserMsg() {
        return userMsg;
    }

    /** 保存用户信息(内存和 sp "usermsg") */
    public static void setUserMsg(JSONObject msg) {
        userMsg = msg;
        sp.putObject("usermsg", msg == null ? "" : msg.toString(), "s");
    }

    /** 登录结果：用户信息和其中的 token */
    public static void setLoginUserMsg(JSONObject result) {
        // The token is read from the "token" field of the same login result, so that field must be
        // present for isLogin to become true.
        sp.putObject("token", JsUtils.getValueByName("token", result), "s");
        setUserMsg(result);
    }

    /** 退出登录：清除用户信息和 token，下次登录重新绑定推送 */
    public static void outLogin() {
        sp.putObject("token", "", "s");
        setUserMsg(null);
        pushbind = false;
    }

    /** 服务器返回未登录时调用 */
    public void outLogined() {
        outLogin();
    }

    /** 用保存的 token 取用户信息 */
    public void autoLoginuser(String ciarid, ReListener reListener) {
        UserHttp.getUserinfo(ciarid, reListener);
    }

    /** 取临时 token(gettoken.json) */
    public void getReamToken() {
        UserHttp.getRandomToken(new ReListener(this) {
            @Override
            public void result(int statu, Object result) {
                // Only status 0 replaces the temporary token; a failure keeps the previous value.
                if (statu == 0) {
                    reamToken = JsUtils.getValueByName("token", (JSONObject) result);
                }
            }
        });
    }

    /**
     * SharedPreferences 读写，type "s" 为 String，"b" 为 boolean
     */
    public static class Sp {
        private SharedPreferences preferences;

        public Sp(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /**
         * The type code picks the getter: "b" reads a boolean and any other code reads a string,
         * so def must match that type or the cast throws ClassCastException.
         */
        public Object getObject(String key, Object def, String type) {
            if ("b".equals(type)) {
                return preferences.getBoolean(key, (Boolean) def);
            }
            return preferences.getString(key, (String) def);
        }

        public void putObject(String key, Object value, String type) {
            SharedPreferences.Editor editor = preferences.edit();
            if ("b".equals(type)) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                editor.putString(key, (String) value);
            }
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after a put sees the new value.
            editor.apply();
        }
    }
}
