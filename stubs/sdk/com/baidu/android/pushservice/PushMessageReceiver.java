// Stand-in for the Baidu push SDK: the base of the app's push receiver; turns the stand-in's
// broadcasts into callbacks.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    /**
     * An empty default here, so a receiver may leave it out; in the Baidu SDK it is abstract and
     * every receiver must implement it.
     */
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
        int errorCode = intent.getIntExtra("error_msg", 0);
        String requestId = intent.getStringExtra("request_id");
        if (PushConstants.METHOD_BIND.equals(method)) {
            onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("user_id"),
                    intent.getStringExtra("channel_id"), requestId);
        } else if (PushConstants.METHOD_LISTTAGS.equals(method)) {
            onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
        }
    }
}
