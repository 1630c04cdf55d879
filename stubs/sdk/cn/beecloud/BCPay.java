// Stand-in for the BeeCloud pay SDK: no money moves here. Every pay request answers FAIL
// ("未支付", unpaid) on a background thread; only a test in package cn.beecloud can set paid, and
// then the requests answer SUCCESS with a new bill id.
package cn.beecloud;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.UUID;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {
    static volatile boolean paid; // 仅供测试设置

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static Context context;
    private static String wxAppId;
    private static BCPay instance;

    public static void initWechatPay(Context ctx, String appId) {
        context = ctx.getApplicationContext();
        wxAppId = appId;
    }

    // 微信客户端是否装在设备上
    public static boolean isWXAppInstalledAndSupported() {
        if (context == null || wxAppId == null) return false;
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWXPaySupported() {
        return isWXAppInstalledAndSupported();
    }

    public static synchronized BCPay getInstance(Context ctx) {
        if (instance == null) instance = new BCPay();
        return instance;
    }

    /**
     * The title, fee, bill number and optional map are ignored, and WeChat, Alipay and UnionPay
     * behave alike here; the BeeCloud SDK itself sends the bill to its pay service.
     */
    public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional, BCCallback callback) {
        pay(callback);
    }

    public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional, BCCallback callback) {
        pay(callback);
    }

    public void reqUnionPaymentAsync(String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional, BCCallback callback) {
        pay(callback);
    }

    private void pay(final BCCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.done(new BCPayResult(BCPayResult.RESULT_SUCCESS, 0, "", UUID.randomUUID().toString()));
                } else {
                    callback.done(new BCPayResult(BCPayResult.RESULT_FAIL, -1, "未支付", null));
                }
            }
        }).start();
    }

    public static synchronized void clear() {
        instance = null;
    }

    public static void detachWechat() {
        wxAppId = null;
    }
}
