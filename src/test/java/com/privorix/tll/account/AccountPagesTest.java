/*
 * Drives the logged-in account screens end to end. Each test logs in its own mobile with loginAs
 * and builds an activity under Robolectric. loadPage fires the page-finished event and returns the
 * javascript:fn(json) URL the app pushes into the WebView, so the asserts search that JSON as
 * plain text. Links are fed to the WebView client through follow. The intents they start are read
 * with nextStarted and built in turn, so data goes from the server through the app's calls into
 * page JSON and on to the next screen.
 */
package com.privorix.tll.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.BeansActivity;
import com.privorix.tll.activity.BeansInfoActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.activity.ReservationActivity;
import com.privorix.tll.activity.UserSetActivity;
import com.privorix.tll.activity.UserSharedActivity;
import com.privorix.tll.activity.UserSysAlertActivity;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;

public class AccountPagesTest extends AppTestCase {

    @Before
    public void reset() {
        // transMap and upData are static on CustomApp, so whatever one test leaves there would be
        // read by the next activity another test builds.
        CustomApp.transMap.clear();
        CustomApp.upData.clear();
        // The empty body is enough: each call takes one intent off the queue, so later nextStarted
        // calls see only intents this test caused.
        while (nextStarted() != null) {
        }
    }

    @Test
    public void goldBeansListAndEntry() throws Exception {
        // Each test uses a different mobile so its bean entries and posts do not mix with another
        // test's on the server, which is only reseeded once per class.
        loginAs("13912120101");
        final Object[] r = new Object[1];
        // Posting a dynamic adds the 发布动态 bean entry that the list below must show next to the
        // registration reward.
        UserHttp.userSay("周末去了乐园", new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int code, Object o) {
                r[0] = code;
            }
        });
        // Only the arrival of the answer is awaited; its code is not asserted, and the bean list
        // below shows whether the post counted.
        waitFor(() -> r[0] != null);

        BeansActivity beans = Robolectric.buildActivity(BeansActivity.class).setup().get();
        WebView x5 = findWeb(beans);
        String js = loadPage(x5, "Userwap.myjdou_list.V.create");
        assertTrue(js, js.contains("注册奖励") && js.contains("发布动态") && js.contains("\"ujdou\":12"));
        // The pattern swallows the whole string and keeps only the digits of the blid whose object
        // has bltitle 注册奖励, so it relies on the keys coming as blid, uid, bltitle. With no match,
        // replaceAll returns js unchanged and the link below would carry the whole JSON.
        String blid = js.replaceAll(".*\"blid\":\"(\\d+)\",\"uid\":\"\\d+\",\"bltitle\":\"注册奖励\".*", "$1");

        // True means the app took the link itself and opened the detail screen instead of letting
        // the page navigate.
        assertTrue(follow(x5, "https://app.example/myapp/userwap/myjdou_info.html?blid=" + blid));
        Intent started = nextStarted();
        assertEquals(BeansInfoActivity.class.getName(), started.getComponent().getClassName());
        // Built from the very intent the link started, so the detail screen gets whatever that
        // link put into it.
        BeansInfoActivity info = Robolectric.buildActivity(BeansInfoActivity.class, started).setup().get();
        js = loadPage(findWeb(info), "Userwap.myjdou_info.V.create");
        assertTrue(js, js.contains("\"blid\":\"" + blid + "\"") && js.contains("\"blnum\":10"));
    }

    @Test
    public void systemNotices() throws Exception {
        loginAs("13912120102");
        UserSysAlertActivity alert = Robolectric.buildActivity(UserSysAlertActivity.class).setup().get();
        WebView x5 = findWeb(alert);
        String js = loadPage(x5, "Userwap.system.V.create");
        assertTrue(js, js.contains("欢迎使用") && js.contains("签到说明"));

        // With CALL_PHONE granted the tel: link goes straight through, and the app's intent is
        // ACTION_DIAL with the number as its data.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        assertTrue(follow(x5, "tel:4008001234"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        assertTrue(follow(x5, "https://app.example/myapp/userwap/my_order.html"));
        assertEquals(ReservationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void inviteFriends() throws Exception {
        loginAs("13912120103");
        UserSharedActivity invite = Robolectric.buildActivity(UserSharedActivity.class).setup().get();
        WebView x5 = findWeb(invite);
        String js = loadPage(x5, "pluser.user.V.create");
        assertTrue(js, js.contains("\"umobile\":\"13912120103\"") && js.contains("\"ucode\""));
        // Takes the invite code from the user's JSON; it must appear in both the link and the
        // shared URL below.
        String ucode = js.replaceAll(".*\"ucode\":\"(\\w+)\".*", "$1");
        long later = System.currentTimeMillis() + 500; // the user reads the page (share.json answers meanwhile)
        // waitFor keeps frames running for the half second, so the share.json answer is delivered
        // before the share link is followed.
        waitFor(() -> System.currentTimeMillis() > later);

        assertTrue(follow(x5, "https://app.example/myapp/Share/get_app.html?mobbile=13912120103&ucode=" + ucode));
        // The share link opens a dialog, and this option sends the share to WEIXIN_CIRCLE.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_friendshare_mettlepg).performClick();
        ShareAction shared = ShareAction.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.getPlatform());
        assertEquals("https://app.example/myapp/share/share_umobile.html?ucode=" + ucode, shared.getTargetUrl());
        assertTrue(shared.getText(), shared.getText().startsWith("带宝宝玩遍全城") && shared.getText().contains(ucode));
        // The title must end with the whole share text, so the text is repeated in it.
        assertTrue(shared.getTitle(), shared.getTitle().endsWith(shared.getText()));
    }

    @Test
    public void refusedEntryAndExpiredToken() throws Exception {
        loginAs("13912120104");
        // another user's entry: refused (statu 3), nothing cached, so the error panel; a tap retries
        CustomApp.transMap.put("BeansInfoActivity", new HashMap<>(Collections.singletonMap("blid", "1")));
        // The data extra together with the transMap entry under the screen's simple name is how
        // this screen receives its blid here.
        BeansInfoActivity info = Robolectric.buildActivity(BeansInfoActivity.class, new Intent().putExtra("data", true)).setup().get();
        waitFor(() -> info.findViewById(R.id.rl_nodata_beansinfo).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.rl_nodata_beansinfo).performClick();
        // The tap shows the loader at once; once the refusal comes back the loader goes and the
        // error panel is shown again.
        assertEquals(View.VISIBLE, info.findViewById(R.id.rl_loader_beansinfo).getVisibility());
        waitFor(() -> info.findViewById(R.id.rl_loader_beansinfo).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, info.findViewById(R.id.rl_nodata_beansinfo).getVisibility());

        // an expired token: the page data answers 1, the user is logged out and sent to log in
        CustomApp.sp.putObject("token", "expired", "s");
        // The bean list is asked with the overwritten token; the answer makes the screen finish
        // itself, log the user out and start the login screen.
        BeansActivity beans = Robolectric.buildActivity(BeansActivity.class).setup().get();
        waitFor(beans::isFinishing);
        assertFalse(CustomApp.isLogin());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offlineBeansFromCacheUntilCleared() throws Exception {
        loginAs("13912120105");
        // Loading online first fills the loader cache for this key.
        loadPage(findWeb(Robolectric.buildActivity(BeansActivity.class).setup().get()), "Userwap.myjdou_list.V.create");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline, so the next screen can
        // only read its cache.
        shadowOf(cm).setActiveNetworkInfo(null);
        String js = loadPage(findWeb(Robolectric.buildActivity(BeansActivity.class).setup().get()), "Userwap.myjdou_list.V.create");
        assertTrue(js, js.contains("注册奖励"));

        // The clean button empties the caches, so the next offline list has no data and shows the
        // text CodeMsg gives for 5001.
        Robolectric.buildActivity(UserSetActivity.class).setup().get().findViewById(R.id.re_set_clean).performClick();
        BeansActivity beans = Robolectric.buildActivity(BeansActivity.class).setup().get();
        waitFor(() -> beans.findViewById(R.id.rl_nodata_beans).getVisibility() == View.VISIBLE);
        assertEquals("网络错误，请检查网络", ((TextView) beans.findViewById(R.id.tv_errmsg_beans)).getText().toString());
    }



}
