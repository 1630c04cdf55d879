package com.privorix.tll.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privorix.tll.CustomApp;
import com.privorix.tll.activity.UserMyFensActivity;
import com.privorix.tll.activity.UserMyFocusActivity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Job 6: my fans and my follows (venues and users in one page), and the reload after an unfollow. */
@Config(shadows = FansFocusTest.Recorder.class)
public class FansFocusTest extends UserCase {

    /** Keeps every URL loaded into a page (two data sets go into the follows page one after the other). */
    @Implements(android.webkit.WebView.class)
    public static class Recorder extends ShadowWebView {
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    private static final String APP = "http://app.example/app/";

    /** The result pushed into the page by the last javascript:fn(...) call. */
    private static Object pushed(String fn) throws Exception {
        for (int i = Recorder.URLS.size() - 1; i >= 0; i--) {
            String js = Recorder.URLS.get(i);
            if (js.startsWith("javascript:" + fn + "(")) {
                return new JSONObject(js.substring(fn.length() + 12, js.length() - 1)).get("result");
            }
        }
        return null;
    }

    private static String nicknames(Object users) throws Exception {
        JSONArray list = users instanceof JSONArray ? (JSONArray) users : ((JSONObject) users).getJSONArray("list");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            b.append(list.getJSONObject(i).getString(list.getJSONObject(i).has("vname") ? "vname" : "unickname")).append(' ');
        }
        return b.toString().trim();
    }

    /** The page's own call, then the resource load the app watches. */
    private static void pageAction(WebView x5, String url) {
        assertEquals(0, pageCall(url).optInt("statu", -1));
        loadResource(x5, url);
    }

    @Test
    public void fansAndFollows() throws Exception {
        Recorder.URLS.clear();
        loginAs("13860000002");
        String tokB = CustomApp.getUserToken(), uidB = CustomApp.getUserMsg().getString("uid");
        loginAs("13860000003");
        String tokC = CustomApp.getUserToken(), uidC = CustomApp.getUserMsg().getString("uid");
        loginAs("13860000001");
        String tokA = CustomApp.getUserToken(), uidA = CustomApp.getUserMsg().getString("uid");
        pageCall(APP + "user/attention_user.json?uid=" + uidA + "&token=" + tokB);
        pageCall(APP + "user/attention_user.json?uid=" + uidA + "&token=" + tokC);
        pageCall(APP + "user/attention_user.json?uid=" + uidB + "&token=" + tokA);
        pageCall(APP + "venue/follow_venue.json?vid=102&token=" + tokA);

        UserMyFensActivity fans = Robolectric.buildActivity(UserMyFensActivity.class).setup().get();
        WebView fx5 = findWeb(fans);
        loadUi(fx5, "User.publish.V.create");
        JSONObject fansData = (JSONObject) pushed("User.publish.V.create");
        assertEquals("用户0001", fansData.getJSONObject("user").getString("unickname"));
        assertEquals("用户0002 用户0003", nicknames(fansData));
        pageAction(fx5, APP + "user/attention_user.json?uid=" + uidC + "&token=" + tokA + "&t=1");
        assertEquals("updata", CustomApp.upData.get("UserMyFocusActivity"));
        assertEquals("updata", CustomApp.upData.get("UserMsgFragment"));

        CustomApp.upData.clear();
        ActivityController<UserMyFocusActivity> fc = Robolectric.buildActivity(UserMyFocusActivity.class).setup();
        WebView x5 = findWeb(fc.get());
        waitUi(() -> html(x5) != null);
        x5.getWebViewClient().onPageFinished(x5, web(x5).getLastLoadDataWithBaseURL().baseUrl);
        waitUi(() -> pushed("supplier.attention.V.create") != null && pushed("userinfo.attention.V.create") != null);
        assertEquals("森林探险营地", nicknames(pushed("supplier.attention.V.create")));
        assertEquals("用户0002 用户0003", nicknames(pushed("userinfo.attention.V.create")));

        pageAction(x5, APP + "user/not_attention.json?uid=" + uidB + "&token=" + tokA + "&t=2");
        assertEquals("updata", CustomApp.upData.get("UserMyFocusActivity"));
        Recorder.URLS.clear();
        fc.pause().resume();
        waitUi(() -> pushed("userinfo.attention.V.create") != null);
        assertEquals("用户0003", nicknames(pushed("userinfo.attention.V.create")));
        assertFalse(CustomApp.upData.containsKey("UserMyFocusActivity"));
        assertTrue(html(x5) != null);
    }
}
