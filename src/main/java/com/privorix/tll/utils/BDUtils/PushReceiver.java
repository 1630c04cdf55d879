/*
 * Handles the push service's bind callback: on errorCode 0 it stores the channel id in
 * CustomApp.bpchannelid and sends it to the server through PushHttp.bindChannelId.
 */
package com.privorix.tll.utils.BDUtils;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.privorix.tll.CustomApp;
import com.privorix.tll.http.PushHttp;
import com.privorix.tll.utils.TestUtils;

/**
 * 百度推送的接收器：绑定成功后记下 channelId，并把它交给服务器（未登录时的绑定）。
 * 登录后 LoginActivity / HomeActivity 再用 CustomApp.bpchannelid 带 token 绑定一次。
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        TestUtils.sys("--------------->推送绑定 errorCode=" + errorCode + " channelId=" + channelId);
        // Any non-zero code leaves the previously stored channel id in place and sends nothing.
        if (errorCode == 0) {
            CustomApp.bpchannelid = channelId;
            PushHttp.bindChannelId(channelId);
        }
    }
}
