/*
 * Checks the fans screen and the follows screen against the server, after follows have been set up
 * by direct calls made as three logged-in users. Recorder records every URL loaded into a web view
 * in one static list. pushed() reads the newest data push of a page function from that list and
 * reduces it to the names it carries. Actions a page performs are replayed with pageAction, which
 * makes the server call and then shows the app the resource load. The test then checks the refresh
 * flags those actions set and the reload the follows screen does on resume.
 */
package com.privorix.tll.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.privorix.tll.CustomApp;
import com.privorix.tll.activity.UserMyFensActivity;
import com.privorix.tll.activity.UserMyFocusActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** My fans and my follows (venues and users in one page), and the reload after an unfollow. */
@Config(shadows = FansFocusTest.Recorder.class)
public class FansFocusTest extends UserCase {

    /** Keeps every URL loaded (the follows page gets two data sets in turn). */
    @Implements(android.webkit.WebView.class)
    public static class Recorder extends ShadowWebView {
        /**
         * Static, so it holds loads from every web view; the test clears it before it relies on
         * the order.
         */
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    private static final String APP = "https://app.example/app/", USERS = "userinfo.attention.V.create";

    /** The nicknames and venue names in the last javascript:fn(...) data, or null. */
    private static String pushed(String fn) {
        for (int i = Recorder.URLS.size() - 1; i >= 0; i--) {
            if (Recorder.URLS.get(i).startsWith("javascript:" + fn + "(")) {
                Matcher m = Pattern.compile("\"(?:unickname|vname)\":\"([^\"]*)\"").matcher(Recorder.URLS.get(i));
                StringBuilder names = new StringBuilder();
                while (m.find()) {
                    names.append(' ').append(m.group(1));
                }
                return names.toString().trim();
            }
        }
        return null;
    }

    /** The page's own call, then the resource load the app watches. */
    private static void pageAction(WebView x5, String url) {
        // The server must answer statu 0; a missing statu reads as -1 and fails.
        assertEquals(0, pageCall(url).optInt("statu", -1));
        // The app reacts to resource loads it sees in the web view, not to the server call itself.
        loadResource(x5, url);
    }

    @Test
    public void fansAndFollows() {
        Recorder.URLS.clear();
        // a logs in last, so a is the current user for the rest of the test. Each array is {token,
        // uid}.
        String[] b = login("13860000002"), c = login("13860000003"), a = login("13860000001");
        String follow = APP + "user/attention_user.json?uid=";
        // b and c follow a; a follows b and venue 102.
        pageCall(follow + a[1] + "&token=" + b[0]);
        pageCall(follow + a[1] + "&token=" + c[0]);
        pageCall(follow + b[1] + "&token=" + a[0]);
        pageCall(APP + "venue/follow_venue.json?vid=102&token=" + a[0]);

        UserMyFensActivity fans = Robolectric.buildActivity(UserMyFensActivity.class).setup().get();
        WebView fx5 = findWeb(fans);
        loadPage(fx5, "User.publish.V.create");
        assertEquals("用户0001 用户0002 用户0003", pushed("User.publish.V.create"));
        // a follows c from the fans page, which must flag both the follows screen and the user tab
        // for a refresh.
        pageAction(fx5, follow + c[1] + "&token=" + a[0] + "&t=1");
        assertEquals("updata", CustomApp.upData.get("UserMyFocusActivity"));
        assertEquals("updata", CustomApp.upData.get("UserMsgFragment"));
        // another's fans from a link, made again (rotation, process restore) after its parameters were taken
        assertTrue(follow(fx5, "https://api.example/myapp/Userwap/my_fans.html?uid=" + b[1]));
        Intent open = nextStarted();
        // The same intent builds a second activity after the first has already taken its
        // parameters, and the second must still open logged in.
        Robolectric.buildActivity(UserMyFensActivity.class, open).setup();
        UserMyFensActivity again = Robolectric.buildActivity(UserMyFensActivity.class, open).setup().get();
        loadPage(findWeb(again), "User.publish.V.create");
        assertTrue(CustomApp.isLogin() && !again.isFinishing());

        // Cleared so that the flag checked after the unfollow can only come from that unfollow.
        CustomApp.upData.clear();
        ActivityController<UserMyFocusActivity> fc = Robolectric.buildActivity(UserMyFocusActivity.class).setup();
        WebView x5 = findWeb(fc.get());
        waitFor(() -> html(x5) != null);
        x5.getWebViewClient().onPageFinished(x5, web(x5).getLastLoadDataWithBaseURL().baseUrl);
        // The follows screen pushes venues and users as two separate data sets, so the test waits
        // for both.
        waitFor(() -> pushed("supplier.attention.V.create") != null && pushed(USERS) != null);
        assertEquals("森林探险营地", pushed("supplier.attention.V.create"));
        // c is listed because a followed c from the fans page above.
        assertEquals("用户0002 用户0003", pushed(USERS));

        // a unfollows b, which flags the follows screen for a reload.
        pageAction(x5, APP + "user/not_attention.json?uid=" + b[1] + "&token=" + a[0] + "&t=2");
        assertEquals("updata", CustomApp.upData.get("UserMyFocusActivity"));
        Recorder.URLS.clear();
        // Resuming makes the screen act on its flag: it reloads the users and clears the flag.
        fc.pause().resume();
        waitFor(() -> pushed(USERS) != null);
        assertEquals("用户0003", pushed(USERS));
        assertFalse(CustomApp.upData.containsKey("UserMyFocusActivity"));
    }
}
