/*
 * Robolectric tests of the user tab in HomeActivity, of the city picker screen reached from its
 * city row, and of how a picked city carries over to the category tab. The tests drive the real
 * activities, click views, and check the screens each click starts. Server state is set up first
 * through page calls and the login helpers, and the device location is faked through the location
 * and geocoder shadows. Tests that read a started screen first drain the recorded starts, so that
 * only the clicks that follow are counted.
 */
package com.privorix.tll.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.UserMyCityActivity;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** The user tab (UserMsgFragment); my city and the category tab that follows it. */
public class UserTabTest extends UserCase {

    /**
     * Base of the app's page endpoints; the login test joins it with a path and a query holding a
     * uid or token to change or read server state directly.
     */
    private static final String T = "https://tll.example/app/";

    /**
     * Returns only after the tab's nickname view exists, so callers can read the tab's views
     * straight away.
     */
    private static HomeActivity userTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_user_home).performClick();
        waitFor(() -> home.findViewById(R.id.tv_nickname_home) != null);
        return home;
    }

    /** Made from the uploaded 37 x 37 picture (bitmaps here have no pixels). */
    private static boolean showsUpload(Drawable d) {
        // The type check comes first, so a drawable that is not a bitmap gives false instead of a
        // cast failure.
        return d instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) d).getBitmap()).getDescription().contains("width 37 and height 37");
    }

    /** Logged out: the logged-out summary; every account row leads to the login. */
    @Test
    public void loggedOutRowsLeadToLogin() {
        HomeActivity h = userTab();
        // With no account, the nickname slot shows the login label; waiting for that text means
        // the logged-out state has been drawn.
        waitFor(() -> text(h, R.id.tv_nickname_home).equals("登录"));
        // Joins three separate views into one string so a single assertion checks the follow
        // count, the fan count and the days-left line together.
        assertEquals("0关注 0粉丝 剩余使用天数:0", text(h, R.id.tv_focus_home) + " " + text(h, R.id.tv_fans_home)
                + " " + text(h, R.id.tv_days_user));
        assertEquals(View.VISIBLE, h.findViewById(R.id.tv_openvip_user).getVisibility());
        // The beans, city and unread-badge views are hidden when logged out, while the open-VIP
        // hint stays visible.
        for (int id : new int[]{R.id.tv_jindou_user, R.id.tv_city_user, R.id.tv_sysalert_user}) {
            assertEquals(View.GONE, h.findViewById(id).getVisibility());
        }
        // Discards the starts recorded so far, so the next call returns only what the clicks below
        // started.
        started();
        // Ten views, matching the nCopies(10) below: each one starts the login screen instead of
        // its own screen while no one is logged in.
        for (int id : new int[]{R.id.img_user_home, R.id.tv_nickname_home, R.id.tv_focus_home, R.id.tv_fans_home,
                R.id.re_openvip_user, R.id.re_jindou_user, R.id.re_city_user, R.id.re_dingdan_user,
                R.id.re_invite_user, R.id.re_systimwarn_user}) {
            h.findViewById(id).performClick();
        }
        assertEquals(Collections.nCopies(10, "LoginActivity"), started());
        // The online and settings rows need no account and open their own screens even when logged
        // out.
        h.findViewById(R.id.re_online_user).performClick();
        h.findViewById(R.id.re_set_user).performClick();
        assertEquals(Arrays.asList("UserOnlineActivity", "UserSetActivity"), started());
    }

    /** Logged in: avatar, nickname, follows, fans, VIP days, beans, city, unread badge; each row opens its screen. */
    @Test
    public void loggedInShowsAccount() throws Exception {
        // Each login returns the token at index 0 and the user id at index 1, as the queries below
        // use them.
        String[] b = login("13820000002"), a = login("13820000001");
        // Account b follows a, then a follows b, then a follows venue 101, so a ends with 2
        // follows (b and the venue) and 1 fan (b), as asserted below.
        pageCall(T + "user/attention_user.json?uid=" + a[1] + "&token=" + b[0]);
        pageCall(T + "user/attention_user.json?uid=" + b[1] + "&token=" + a[0]);
        pageCall(T + "venue/follow_venue.json?vid=101&token=" + a[0]);
        // Starts a paid order for item 1; the server marks it paid and then confirms it with
        // status 0, which gives the 31 days checked later.
        String bid = pageCall(T + "pay/pay_ask.json?vcid=1&token=" + a[0]).getJSONObject("result").getString("bid");
        tllserver.Main.markPaid(bid);
        assertEquals(0, pageCall(T + "pay/pay_ok.json?bid=" + bid + "&token=" + a[0]).getInt("statu"));
        // A 37-pixel JPEG is uploaded as the avatar, and the test waits until the server's user
        // info points at the uploaded file before opening the tab.
        File head = new File(app().getCacheDir(), "head.jpg");
        jpeg(head, 37);
        UserHttp.upUserHeader(head, new ReListener(app()));
        waitFor(() -> pageCall(T + "user/userinfo.json?token=" + a[0]).getJSONObject("result").getString("uheadimg").contains("upload"));

        HomeActivity h = userTab();
        // the badge and the user info come in two answers, in either order
        waitFor(() -> text(h, R.id.tv_sysalert_user).equals("3") && text(h, R.id.tv_days_user).equals("剩余使用天数:31"));
        // Same joined-string check as in the logged-out test, now also covering the nickname, the
        // bean count and the city.
        assertEquals("用户0001 2关注 1粉丝 剩余使用天数:31 10个 成都", text(h, R.id.tv_nickname_home) + " "
                + text(h, R.id.tv_focus_home) + " " + text(h, R.id.tv_fans_home) + " " + text(h, R.id.tv_days_user)
                + " " + text(h, R.id.tv_jindou_user) + " " + text(h, R.id.tv_city_user));
        assertEquals(View.GONE, h.findViewById(R.id.tv_openvip_user).getVisibility());
        assertEquals(View.VISIBLE, h.findViewById(R.id.tv_sysalert_user).getVisibility());
        ImageView avatar = h.findViewById(R.id.img_user_home);
        // The avatar loads asynchronously, so this polls until the drawable is the uploaded 37 x
        // 37 bitmap.
        waitFor(() -> showsUpload(avatar.getDrawable()));

        // Location permission is granted before the clicks, so the city row starts its city screen
        // in line with the other rows.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        started();
        // Eleven views, in the same order as the eleven screen names expected below; the nickname
        // is left out here.
        for (int id : new int[]{R.id.img_user_home, R.id.tv_focus_home, R.id.tv_fans_home, R.id.re_openvip_user,
                R.id.re_jindou_user, R.id.re_city_user, R.id.re_dingdan_user, R.id.re_invite_user,
                R.id.re_systimwarn_user, R.id.re_online_user, R.id.re_set_user}) {
            h.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("UserCenterActivity", "UserMyFocusActivity", "UserMyFensActivity",
                "UserOpenVipActivity_2", "BeansActivity", "UserMyCityActivity", "ReservationActivity",
                "UserSharedActivity", "UserSysAlertActivity", "UserOnlineActivity", "UserSetActivity"), started());
    }

    /** A fix in Chengdu; the geocoder names the city. */
    private static void locatedIn(String city) {
        // The fix is placed in Chengdu; the city name itself comes only from the geocoder answer
        // set below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.66);
        fix.setLongitude(104.06);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        // The geocoder returned by LocationClient answers every lookup with this single address,
        // so its locality decides the city line; a null city gives an address with no locality.
        shadowOf(LocationClient.getGeocoder(app())).setFromLocation(Collections.singletonList(address));
    }

    @Test
    public void chosenCityReachesCategoryTab() {
        // The location is faked before HomeActivity is built, so the first fix the app asks for is
        // already the Chengdu one.
        loginAs("13850000001");
        locatedIn("成都市");
        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity h = hc.get();
        // a home page category opens the category tab (HomeActivity's map); location is allowed later
        WebView home = (WebView) h.findViewById(R.id.wb_show_home);
        // Following a link needs the page's WebViewClient, which is set after setup, so this waits
        // for it first.
        waitFor(() -> home.getWebViewClient() != null);
        // A category link on the home page (pid 3) is handled by the app and switches to the
        // category tab instead of loading in the page.
        assertTrue(follow(home, "https://app.example/myapp/index/start.html?pid=3"));
        waitFor(() -> h.findViewById(R.id.wb_show_openhapply) != null);
        WebView cat = (WebView) h.findViewById(R.id.wb_show_openhapply);
        // With the located city, the category page lists a Chengdu venue and leaves out the other
        // one.
        String venues = loadPage(cat, "Venue.publish.V.start");
        assertTrue(venues.contains("小脑瓜早教中心"));
        assertFalse(venues.contains("星星亲子乐园"));

        h.findViewById(R.id.ll_user_home).performClick();
        waitFor(() -> h.findViewById(R.id.re_city_user) != null);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        started();
        h.findViewById(R.id.re_city_user).performClick();
        // Taking the next started intent directly lets the test build the city screen itself with
        // the same extras.
        Intent open = nextStarted();
        assertTrue(open.getBooleanExtra("location", false));
        // Home is paused and stopped as if covered by the city screen, so the later restart and
        // resume can refresh the tabs.
        hc.pause().stop();
        UserMyCityActivity c = Robolectric.buildActivity(UserMyCityActivity.class, open).setup().get();
        GridView grid = c.findViewById(R.id.gv_mycity_city);
        // Both the city list and the located-city line fill in asynchronously; the test waits for
        // both before reading the grid.
        waitFor(() -> grid.getAdapter() != null && text(c, R.id.tv_mycity_addr_detail).equals("当前定位城市：成都市"));
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 of the two-city list is Beijing; its view is taken from the adapter and
        // clicked at that same position.
        View beijing = grid.getAdapter().getView(1, null, grid);
        assertEquals("北京", ((TextView) beijing.findViewById(R.id.tv_item_city)).getText().toString());
        grid.performItemClick(beijing, 1, 1);
        assertTrue(c.isFinishing());
        // Picking a city closes the picker and stores the city's id (35) and name in CustomApp for
        // the other screens to read.
        assertEquals("35 北京", CustomApp.cityid + " " + CustomApp.cityname);

        hc.restart().start().resume();
        waitFor(() -> text(h, R.id.tv_city_user).equals("北京"));
        h.findViewById(R.id.ll_happly_home).performClick();
        // the new city starts from all categories: both Beijing venues, none of Chengdu's
        waitFor(() -> lastUrl(cat).contains("彩虹岛儿童乐园") && lastUrl(cat).contains("小小农夫园"));
        assertFalse(lastUrl(cat).contains("小脑瓜早教中心"));
    }

    /**
     * Opens the city screen with or without the location request and returns its city line after a
     * short settle, so a pending fix or failure has time to arrive.
     */
    private static String cityLine(boolean location) {
        Intent open = new Intent(app(), UserMyCityActivity.class).putExtra("location", location);
        UserMyCityActivity c = Robolectric.buildActivity(UserMyCityActivity.class, open).setup().get();
        GridView grid = c.findViewById(R.id.gv_mycity_city);
        waitFor(() -> grid.getAdapter() != null);
        settle(300);
        return text(c, R.id.tv_mycity_addr_detail);
    }

    /** No location: the default city; a failed fix says so; a fix without a city name no longer crashes. */
    @Test
    public void cityLineBranches() {
        loginAs("13850000002");
        // The stored city name is what the default-city line shows when no location is asked for.
        CustomApp.setCityname("北京");
        assertEquals("默认城市:北京", cityLine(false));
        // Location is requested before the permission is granted here, so the line reports a
        // failure.
        assertEquals("定位失败", cityLine(true));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locatedIn("成都市");
        assertEquals("当前定位城市：成都市", cityLine(true));
        // A fix whose address has no city name leaves the line in its still-locating text.
        locatedIn(null);
        assertEquals("当前定位城市：正在定位中...", cityLine(true));
    }
}
