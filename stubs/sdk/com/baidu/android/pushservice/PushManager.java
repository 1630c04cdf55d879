// Stand-in for the Baidu push SDK: keeps the push state of this process (started, channel id,
// tags). startWork binds with a generated channel id and listTags answers with the tags; both
// answers go by broadcast (PushConstants.ACTION_RECEIVE) to the app's PushMessageReceiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private static boolean enabled;
    private static String channelId;
    private static String userId;
    private static final Set<String> tags = new LinkedHashSet<>();

    public static synchronized void startWork(Context context, int loginType, String apiKey) {
        enabled = true;
        if (channelId == null) {
            channelId = UUID.randomUUID().toString().replace("-", "");
            userId = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = answer(context, PushConstants.METHOD_BIND);
        intent.putExtra("appid", apiKey);
        intent.putExtra("user_id", userId);
        intent.putExtra("channel_id", channelId);
        context.sendBroadcast(intent);
    }

    public static synchronized boolean isPushEnabled(Context context) {
        return enabled;
    }

    public static synchronized void resumeWork(Context context) {
        enabled = true;
    }

    // 标签只增不减（删除要用 delTags）
    public static synchronized void setTags(Context context, List<String> list) {
        tags.addAll(list);
    }

    public static synchronized void listTags(Context context) {
        Intent intent = answer(context, PushConstants.METHOD_LISTTAGS);
        intent.putStringArrayListExtra("tags", new ArrayList<>(tags));
        context.sendBroadcast(intent);
    }

    private static Intent answer(Context context, String method) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, method);
        intent.putExtra("error_msg", 0);
        intent.putExtra("request_id", UUID.randomUUID().toString());
        return intent;
    }
}
