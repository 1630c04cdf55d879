package com.privorix.tll.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.UserMyCityActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Locale;

/** Job 5: my city, chosen from the list, and the category tab that then loads that city. */
public class MyCityTest extends UserCase {

    /** A fix in Chengdu; the geocoder names the city (or none). */
    private static void locatedIn(String city) {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.66);
        fix.setLongitude(104.06);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    @Test
    public void chosenCityReachesCategoryTab() {
        loginAs("13850000001");
        locatedIn("成都市");
        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity h = hc.get();
        // a category on the home page opens the category tab (with HomeActivity's map); the permission comes later
        WebView home = (WebView) h.findViewById(R.id.wb_show_home);
        waitUi(() -> home.getWebViewClient() != null);
        assertTrue(follow(home, "http://app.example/myapp/index/start.html?pid=0"));
        waitUi(() -> h.findViewById(R.id.wb_show_openhapply) != null);
        WebView cat = (WebView) h.findViewById(R.id.wb_show_openhapply);
        String venues = loadUi(cat, "Venue.publish.V.start");
        assertTrue(venues.contains("星星亲子乐园"));
        assertFalse(venues.contains("彩虹岛儿童乐园"));

        h.findViewById(R.id.ll_user_home).performClick();
        waitUi(() -> h.findViewById(R.id.re_city_user) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        started();
        h.findViewById(R.id.re_city_user).performClick();
        Intent open = nextStarted();
        assertTrue(open.getBooleanExtra("location", false));
        hc.pause().stop();
        UserMyCityActivity c = Robolectric.buildActivity(UserMyCityActivity.class, open).setup().get();
        GridView grid = c.findViewById(R.id.gv_mycity_city);
        waitUi(() -> grid.getAdapter() != null && text(c, R.id.tv_mycity_addr_detail).equals("当前定位城市：成都市"));
        ListAdapter cities = grid.getAdapter();
        assertEquals(2, cities.getCount());
        View beijing = cities.getView(1, null, grid);
        assertEquals("北京", ((TextView) beijing.findViewById(R.id.tv_item_city)).getText().toString());
        grid.performItemClick(beijing, 1, 1);
        assertTrue(c.isFinishing());
        assertEquals("35 北京", CustomApp.cityid + " " + CustomApp.cityname);

        hc.restart().start().resume();
        waitUi(() -> text(h, R.id.tv_city_user).equals("北京"));
        h.findViewById(R.id.ll_happly_home).performClick();
        waitUi(() -> lastUrl(cat).contains("彩虹岛儿童乐园"));
        assertFalse(lastUrl(cat).contains("星星亲子乐园"));
    }

    private static String cityLine(boolean location) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserMyCityActivity.class).putExtra("location", location);
        UserMyCityActivity c = Robolectric.buildActivity(UserMyCityActivity.class, open).setup().get();
        GridView grid = c.findViewById(R.id.gv_mycity_city);
        waitUi(() -> grid.getAdapter() != null);
        pass(300);
        return text(c, R.id.tv_mycity_addr_detail);
    }

    /** Without location the default city shows; a failed fix says so; a fix without a city name still shows the screen. */
    @Test
    public void cityLineBranches() {
        loginAs("13850000002");
        CustomApp.setCityname("北京");
        assertEquals("默认城市:北京", cityLine(false));
        assertEquals("定位失败", cityLine(true));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locatedIn("成都市");
        assertEquals("当前定位城市：成都市", cityLine(true));
        locatedIn(null);
        assertEquals("当前定位城市：正在定位中...", cityLine(true));
    }
}
