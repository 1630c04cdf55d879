/*
 * Robolectric tests of the Baidu venue map that the category tab's map button opens from
 * HomeActivity. Before each test the city id and category id are set and location permission is
 * granted, so the map is built for one known city. openMap taps the button, builds BDMapActivity
 * from the started intent and waits for markers; markerAt and bubble then pick markers by latitude
 * and read the info window's text. The tests check the marker count, the user's position, marker
 * icons and info-window contents as markers are tapped, and the detail screen started from an info
 * window.
 */
package com.privorix.tll.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.BDMapActivity;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.ParkReservationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The venue map opened from the category tab's map button. */
public class VenueMapTest extends AppTestCase {
    /**
     * Set before each test and used for the location and permission shadows.
     */
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        CustomApp.transMap.clear();
        // The city and category ids are set before any screen is built, so the first venue request
        // uses them.
        CustomApp.setCityId("322");
        CustomApp.setPtid("0");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home fragment's view is created asynchronously; tests follow its links only after it
        // exists.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("HomePageFragment").getView() != null);
        return home;
    }

    /** Taps the map button on the category tab and opens the map it starts. */
    private static BaiduMap openMap(HomeActivity home) {
        waitFor(() -> home.findViewById(R.id.iv_action_openhapply) != null);
        // Drains older starts so the intent taken after the tap is the map's.
        while (nextStarted() != null) {
        }
        home.findViewById(R.id.iv_action_openhapply).performClick();
        Intent intent = nextStarted();
        assertEquals(BDMapActivity.class.getName(), intent.getComponent().getClassName());
        BDMapActivity map = Robolectric.buildActivity(BDMapActivity.class, intent).setup().get();
        BaiduMap baiduMap = ((TextureMapView) map.findViewById(R.id.mv_bd_bdmap)).getMap();
        // Markers are added once the venue answer arrives, so an empty map means the answer has
        // not come yet.
        waitFor(() -> !baiduMap.getMarkers().isEmpty());
        return baiduMap;
    }

    private static Marker markerAt(BaiduMap map, double lat) {
        for (Marker m : map.getMarkers()) {
            // Matches on latitude alone within 0.0001 degrees, so venue coordinates in a test must
            // differ in latitude.
            if (Math.abs(m.getPosition().latitude - lat) < 0.0001) return m;
        }
        throw new AssertionError("no marker at " + lat);
    }

    private static String bubble(BaiduMap map, int id) {
        // Reads a text view from the view behind the current info window; it fails if no window is
        // open.
        return ((TextView) map.getInfoWindow().getBitmapDescriptor().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void mapShowsCityVenuesAndUserThenInfoWindowOpensDetail() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.6600);
        here.setLongitude(104.0750);
        // The last known GPS fix becomes the user's position, which the map shows and centres on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HomeActivity home = home();
        home.findViewById(R.id.ll_happly_home).performClick();
        BaiduMap map = openMap(home);

        assertEquals(4, map.getMarkers().size());
        assertEquals(30.6600, map.getLocationData().latitude, 1e-9);
        assertEquals(104.0750, map.getMapStatus().target.longitude, 1e-9);

        // A tapped marker opens its info window with name, distance and category, and its icon
        // turns yellow.
        Marker forest = markerAt(map, 30.6220);
        map.performMarkerClick(forest);
        assertEquals("森林探险营地", bubble(map, R.id.tv_name_buble));
        assertEquals("4KM", bubble(map, R.id.tv_distance_buble));
        assertEquals("分类：树屋探险、沙坑寻宝", bubble(map, R.id.tv_class_buble));
        assertEquals(R.drawable.yellow, forest.getIcon().getResourceId());

        Marker star = markerAt(map, 30.6571);
        map.performMarkerClick(star);
        assertEquals("星星亲子乐园", bubble(map, R.id.tv_name_buble));
        assertEquals("< 1KM", bubble(map, R.id.tv_distance_buble));
        // Selecting another marker sets the previous one back to red.
        assertEquals(R.drawable.red, forest.getIcon().getResourceId());

        // A tap on the map outside a marker closes the info window and clears the selection icon.
        map.performMapClick(forest.getPosition());
        assertNull(map.getInfoWindow());
        assertEquals(R.drawable.red, star.getIcon().getResourceId());

        Marker pottery = markerAt(map, 30.6745);
        map.performMarkerClick(pottery);
        assertEquals("巧手陶艺坊", bubble(map, R.id.tv_name_buble));
        // Tapping the info window closes it and opens the venue's detail screen, with its vid
        // stored under that screen's name.
        map.performInfoWindowClick();
        assertNull(map.getInfoWindow());
        assertEquals(ParkReservationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(Collections.singletonMap("vid", "104"), CustomApp.transMap.get("ParkReservationActivity"));
        assertEquals(R.drawable.red, pottery.getIcon().getResourceId());
    }

    @Test
    public void categoryLinkNarrowsTheMapAndNoFixIsReported() {
        HomeActivity home = home();
        // a category link on the home page switches to the category tab with that category
        follow(findWeb(home.getSupportFragmentManager().findFragmentByTag("HomePageFragment").getView()),
                "https://app.example/myapp/index/start.html?pid=2");
        // an interrupted location request answers with no results; the map opens on a later tap
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        waitFor(() -> home.findViewById(R.id.iv_action_openhapply) != null);
        home.findViewById(R.id.iv_action_openhapply).performClick();
        // Answering the pending request with empty arrays acts as an interrupted request; location
        // is then granted and the next tap opens the map.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BaiduMap map = openMap(home);

        // Only one venue is in category 2 for this city.
        assertEquals(1, map.getMarkers().size());
        map.performMarkerClick(map.getMarkers().get(0));
        assertEquals("森林探险营地", bubble(map, R.id.tv_name_buble));
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        // No last known location is set in this test, so the map gets no user position or camera
        // target and a failure toast is shown.
        assertNull(map.getLocationData());
        assertTrue(map.getMapStatus() == null);
    }
}
