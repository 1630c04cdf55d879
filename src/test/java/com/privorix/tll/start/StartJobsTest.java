/*
 * Robolectric tests cover the app's start: NavigationActivity's splash and three-page guide on a
 * first start, and its delayed jump home on later starts. They also cover HomeActivity's four
 * bottom tabs with their fragments, label colours, icons and back-key handling. Further tests
 * check the city choice from a location fix, auto-login with a stored token and push binding, and
 * the home and venue tabs' WebView pages. TAGS, TABS, ICONS, LABELS and CKED are parallel arrays
 * indexed by tab number 0 to 3, the same number CustomApp.page holds. resetApp restores static
 * CustomApp state before each test. fix and allowLocation supply a location and a permission
 * answer, and started and drain consume the queue of started intents.
 */
package com.privorix.tll.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.BDMapActivity;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.HomeSearchActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.activity.NavigationActivity;
import com.privorix.tll.activity.ReservationActivity;
import com.privorix.tll.activity.UserSysAlertActivity;
import com.privorix.tll.utils.AppUtils;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;

/** Splash and guide, the four tabs, city detection and auto-login, the home and venue tabs. */
public class StartJobsTest extends AppTestCase {
    /**
     * Index i of each array belongs to tab i. For example, 2 is BodyLikeFragment, ll_boby_home,
     * its icon and label, and main_babylove_ck, the drawable a selected tab's icon must come from.
     */
    static final String[] TAGS = {"HomePageFragment", "OpenHapplyFragment", "BodyLikeFragment", "UserMsgFragment"};
    static final int[] TABS = {R.id.ll_subscribe_home, R.id.ll_happly_home, R.id.ll_boby_home, R.id.ll_user_home};
    static final int[] ICONS = {R.id.iv_subscribe_home, R.id.iv_happly_home, R.id.iv_boby_home, R.id.iv_user_home};
    static final int[] LABELS = {R.id.tv_subscribe_home, R.id.tv_happly_home, R.id.tv_boby_home, R.id.tv_user_home};
    static final int[] CKED = {R.drawable.main_home_ck, R.drawable.main_begin_ck, R.drawable.main_babylove_ck, R.drawable.main_user_ck};

    @Before
    public void reset() {
        resetApp();
    }

    /**
     * Tab 0, city id "322" and its name, no user, no push binding, no shared WebView and ptid "0".
     * The venue test later expects "322" as the map's ciarid, which comes from this default.
     */
    static void resetApp() {
        CustomApp.transMap.clear();
        CustomApp.upData.clear();
        CustomApp.page = 0;
        CustomApp.cityid = "322";
        CustomApp.cityname = "成都";
        CustomApp.userMsg = null;
        CustomApp.pushbind = false;
        CustomApp.webView = null;
        CustomApp.setPtid("0");
    }




    /**
     * Waits until the last URL is a javascript: call to fn and returns it. String.valueOf turns a
     * null URL into "null", so the wait keeps polling instead of throwing.
     */
    static String pushed(WebView x5, String fn) {
        waitFor(() -> String.valueOf(lastUrl(x5)).startsWith("javascript:" + fn + "("));
        return lastUrl(x5);
    }

    /** The phone's last fix; city null means the geocoder finds no address. */
    static void fix(double lat, double lng, String city) {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        if (city != null) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
        }
    }

    /** The user allows location in the system dialog that HomeActivity asked for. */
    static void allowLocation(HomeActivity home) {
        // The shadow grant comes before the callback, so code that checks the permission again
        // finds it granted. Request code 10 is passed as is.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * The extra 100 ms lets work posted during setup run before the test looks at the tabs.
     */
    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(100);
        return home;
    }

    static Fragment tab(HomeActivity home, int i) {
        return home.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
    }

    static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        settle(100);
    }

    /**
     * Consumes started intents in order until one targets clz. Earlier ones are dropped, intents
     * with no component are skipped, and an empty queue fails the test.
     */
    static Intent started(Class<?> clz) {
        Intent intent;
        while ((intent = nextStarted()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(clz.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + clz.getSimpleName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Empties the queue so a later nextStarted or started sees only what the next step starts.
     */
    static void drain() {
        while (nextStarted() != null) {
            // earlier starts are not what the next step looks for
        }
    }

    /** First start splash, then the three guide pages, the last one's button opens home; a later start goes home after 3 s. */
    @Test
    public void splashGuideThenHomeAndLaterStartsGoStraightHome() {
        ActivityController<NavigationActivity> first = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity nav = first.get();
        ViewPager pager = nav.findViewById(R.id.vp_show_navigation);
        // On the first start the splash image is visible over a guide pager with three pages.
        assertEquals(View.VISIBLE, nav.findViewById(R.id.iv_start_navi).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // After 3400 ms the splash is hidden, and nothing has started because a first start stays
        // in the guide.
        settle(3400);
        assertEquals(View.GONE, nav.findViewById(R.id.iv_start_navi).getVisibility());
        assertNull("the first start waits in the guide", nextStarted());
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            settle(100);
            View shown = null;
            // The pager lays its pages side by side, so the page on screen is the child whose left
            // edge equals the pager's scroll offset.
            for (int c = 0; c < pager.getChildCount(); c++) {
                View child = pager.getChildAt(c);
                if (child.getLeft() == pager.getScrollX()) {
                    shown = child;
                }
            }
            // Only the third page, index 2, shows the jump button, and clicking it opens home.
            assertEquals("jump button on page " + i, i == 2 ? View.VISIBLE : View.GONE,
                    shown.findViewById(R.id.tv_jump_navigation).getVisibility());
            if (i == 2) {
                shown.findViewById(R.id.tv_jump_navigation).performClick();
            }
        }
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(nav.isFinishing());
        // Once the guide has been passed through, CustomApp.isFirst() is false, so the next
        // NavigationActivity skips it.
        first.pause().stop().destroy();
        assertFalse(CustomApp.isFirst());

        // A later start hides the pager. Nothing has started at 1500 ms, and home starts by 3500
        // ms, so the jump comes after about 3 s.
        NavigationActivity later = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.vp_show_navigation).getVisibility());
        settle(1500);
        assertNull("not before 3 s", nextStarted());
        settle(2000);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    /** Each bottom item shows its fragment and marks its icon and label; back returns to tab 0, then to the launcher. */
    @Test
    public void tabsShowTheirFragmentAndBackGoesHomeThenToLauncher() {
        // A launcher is registered for the HOME intent so that leaving from tab 0 has an activity
        // to start.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        HomeActivity home = home();
        int on = home.getResources().getColor(R.color.common_title_bg);
        int off = home.getResources().getColor(R.color.bar_item_cked);
        // Tab 1 is tapped twice, so the second tap checks that tapping the shown tab leaves
        // everything as it is.
        for (int t : new int[]{1, 1, 2, 3, 0, 3}) { // a second tap on the shown tab changes nothing
            click(home, TABS[t]);
            assertEquals(t, CustomApp.page);
            for (int i = 0; i < 4; i++) {
                Fragment f = tab(home, i);
                // A fragment that was never created counts as not visible, so only the chosen
                // tab's fragment may be shown.
                assertEquals("tab " + t + " fragment " + i, i == t, f != null && f.isVisible());
                assertEquals(i == t ? on : off, ((TextView) home.findViewById(LABELS[i])).getCurrentTextColor());
                // The icon's bitmap records the resource it was made from; only the selected tab
                // may use its CKED drawable.
                int icon = shadowOf(((BitmapDrawable) ((ImageView) home.findViewById(ICONS[i])).getDrawable())
                        .getBitmap()).getCreatedFromResId();
                assertEquals(i == t, icon == CKED[i]);
            }
        }
        drain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // On tabs 1 to 3, back only returns to tab 0 and starts nothing.
        for (int t = 1; t < 4; t++) {
            click(home, TABS[t]);
            home.dispatchKeyEvent(back);
            settle(100);
            assertEquals(0, CustomApp.page);
            assertTrue(tab(home, 0).isVisible());
            assertFalse(tab(home, t).isVisible());
            assertNull(nextStarted());
        }
        // Back on tab 0 starts the registered launcher, and the home activity is not finishing.
        home.dispatchKeyEvent(back);
        Intent toLauncher = nextStarted();
        assertEquals("com.example.launcher.Home", toLauncher.getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    /** The city list and a fix choose the city; the stored token logs in again, refreshes the user tab and binds push. */
    @Test
    public void cityFromFixThenAutoLoginRefreshesUserTabAndBindsPush() {
        // Logging in stores the token; clearing userMsg afterwards leaves only the token and saved
        // data, as a new process would find them.
        loginAs("13808000003");
        String token = CustomApp.getUserToken();
        CustomApp.userMsg = null; // a new process: only the token and the saved copy are kept
        // The locality "北京市" is matched to city id "35" with the name "北京", as the asserts below
        // show.
        fix(39.91, 116.40, "北京市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home();
        click(home, R.id.ll_user_home);
        View user = tab(home, 3).getView();
        waitFor(CustomApp::isLogin);
        assertEquals("35", CustomApp.cityid);
        assertEquals("北京", CustomApp.cityname);
        assertEquals("用户0003", text(user, R.id.tv_nickname_home));
        assertEquals("北京", text(user, R.id.tv_city_user));
        // A push channel id is set, and pushbind becomes true once binding completes.
        assertNotNull(CustomApp.bpchannelid);
        waitFor(() -> CustomApp.pushbind);
        // The shared CustomApp.webView last loads the user info page with the stored token as its
        // query value.
        assertEquals("https://tll.example/app/user/userinfo.json?token=" + token, lastUrl(CustomApp.webView));
    }

    /** The home page, the search hint, the message popup, the city popup with a reload and the distance, the update check. */
    @Test
    public void homeTabPageHintMessagesCitiesAndUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // Version code 0 makes the update check find a newer version. AppUtils.isUpdate is true
        // while its dialog shows and false after it is dismissed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // With no geocoded address the city stays the default one set in resetApp.
        fix(30.66, 104.08, null);
        HomeActivity home = home();
        View view = tab(home, 0).getView();
        WebView x5 = findWeb(view);
        // The page may not have loaded yet, and if it has, it must be the recommend page.
        assertTrue(html(x5) == null || html(x5).contains("recomSupplier.publish.V"));
        String data = loadPage(x5, "recomSupplier.publish.V.create");
        assertTrue(data.contains("\"statu\":0") && data.contains("星星亲子乐园") && data.contains("彩虹岛儿童乐园"));

        // The hint starts as " 搜索" and changes to a venue name taken from the page data; the check
        // below uses the trimmed text.
        waitFor(() -> !text(view, R.id.tv_select_home).equals(" 搜索"));
        String hint = text(view, R.id.tv_select_home).trim();
        assertTrue(hint, data.contains("\"vname\":\"" + hint + "\""));
        // Starts from earlier steps are dropped so that started() finds the search screen opened
        // by this click.
        drain();
        view.findViewById(R.id.rl_select_homefragmentnew).performClick();
        assertEquals(hint, started(HomeSearchActivity.class).getStringExtra("projectname"));

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppUtils.isUpdate);
        ShadowDialog.getLatestDialog().dismiss();
        settle(100);
        assertFalse(AppUtils.isUpdate);

        view.findViewById(R.id.iv_action_home).performClick();
        // Without a login the messages icon only opens LoginActivity.
        started(LoginActivity.class); // the messages need a login
        loginAs("13808000004");
        for (Class<?> target : new Class<?>[]{UserSysAlertActivity.class, ReservationActivity.class}) {
            view.findViewById(R.id.iv_action_home).performClick();
            PopupWindow pop = shadowOf(app).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            View dot = pop.getContentView().findViewById(R.id.cir_sys_msgpop);
            // The red dot in the popup shows once the unread notices load; each row opens its
            // screen and closes the popup.
            waitFor(() -> dot.getVisibility() == View.VISIBLE); // two notices unread
            pop.getContentView().findViewById(target == UserSysAlertActivity.class ? R.id.rl_sys_msgpop
                    : R.id.rl_msg_msgpop).performClick();
            started(target);
            assertFalse(pop.isShowing());
        }

        allowLocation(home);
        waitFor(() -> home.islocad);
        // The label is the default city name followed by two spaces.
        assertEquals("成都  ", text(view, R.id.iv_city_home));
        view.findViewById(R.id.iv_city_home).performClick();
        PopupWindow cities = shadowOf(app).getLatestPopupWindow();
        GridView grid = cities.getContentView().findViewById(R.id.gv_mycity_home);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("北京", text(grid.getAdapter().getView(1, null, grid), R.id.tv_name_homecity));
        // Position 1 of the two-city list is 北京, so choosing it sets city id 35, updates the label
        // and closes the popup, and the venue distances are then sent with the fix's longitude
        // first.
        grid.performItemClick(null, 1, 1);
        assertEquals("35", CustomApp.cityid);
        assertEquals("北京  ", text(view, R.id.iv_city_home));
        assertFalse(cities.isShowing());
        assertEquals("javascript:recomSupplier.publish.V.distance(104.08,30.66)",
                pushed(x5, "recomSupplier.publish.V.distance"));
    }

    /** The venue tab for the city and category, category links from both pages, the distance, map and search. */
    @Test
    public void venueTabCategoryLinksDistanceMapAndSearch() {
        fix(30.66, 104.08, null);
        HomeActivity home = home();
        WebView homeX5 = findWeb(tab(home, 0).getView());
        loadPage(homeX5, "recomSupplier.publish.V.create");
        click(home, R.id.ll_happly_home);
        View view = tab(home, 1).getView();
        WebView x5 = findWeb(view);
        // The venue tab's first load lists 星星亲子乐园 and 森林探险营地 but not 彩虹岛儿童乐园, unlike the home
        // page.
        String all = loadPage(x5, "Venue.publish.V.start");
        assertTrue(all.contains("星星亲子乐园") && all.contains("森林探险营地") && !all.contains("彩虹岛儿童乐园"));

        // The venue tab's back button returns to tab 0.
        click(home, R.id.iv_back_openhapply);
        assertEquals(0, CustomApp.page);
        // A start link with pid=2 on the home page switches to tab 1, and the venue page then
        // receives the list for ptid 2.
        assertTrue(follow(homeX5, "https://app.example/myapp/index/start.html?pid=2"));
        settle(100);
        assertEquals(1, CustomApp.page);
        assertTrue(tab(home, 1).isVisible());
        waitFor(() -> lastUrl(x5).contains("\"ptid\":\"2\",\"venues\""));
        assertTrue(lastUrl(x5).contains("森林探险营地") && !lastUrl(x5).contains("星星亲子乐园"));

        assertTrue(follow(x5, "https://app.example/myapp/index/start.html?pid=3"));
        waitFor(() -> lastUrl(x5).contains("\"ptid\":\"3\",\"venues\""));
        assertTrue(lastUrl(x5), lastUrl(x5).contains("小脑瓜早教中心") && !lastUrl(x5).contains("森林探险营地"));
        // An empty pid still counts as handled, but after 500 ms the page still shows category 3.
        assertTrue(follow(x5, "https://app.example/myapp/index/start.html?pid="));
        settle(500);
        assertTrue("an empty pid keeps the category", lastUrl(x5).contains("\"ptid\":\"3\",\"venues\""));

        allowLocation(home);
        assertEquals("javascript:Venue.publish.V.distance(104.08,30.66)", pushed(x5, "Venue.publish.V.distance"));

        drain();
        // The map action opens BDMapActivity with extra "data" true. It passes the last category,
        // 3, and the default city id through CustomApp.transMap under "BDMapActivity".
        view.findViewById(R.id.iv_action_openhapply).performClick();
        Intent map = started(BDMapActivity.class);
        assertTrue(map.getBooleanExtra("data", false));
        assertEquals("3", CustomApp.transMap.get("BDMapActivity").get("ptid"));
        assertEquals("322", CustomApp.transMap.get("BDMapActivity").get("ciarid"));
        // As on the home tab, the search hint changes from " 搜索" and is then passed to the search
        // screen as projectname.
        waitFor(() -> !text(view, R.id.tv_select_openhapply).equals(" 搜索"));
        view.findViewById(R.id.tv_select_openhapply).performClick();
        assertEquals(text(view, R.id.tv_select_openhapply).trim(),
                started(HomeSearchActivity.class).getStringExtra("projectname"));
    }
}
