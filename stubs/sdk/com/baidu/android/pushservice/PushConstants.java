// Stand-in for the Baidu push SDK: its constants, and the broadcast that carries its answers to the
// app's PushMessageReceiver.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_LISTTAGS = "method_listtags";
}
