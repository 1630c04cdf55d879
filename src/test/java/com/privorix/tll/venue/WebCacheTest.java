/*
 * Opens venue web pages the way the app does, through WebTransFactroy.transToUrl from a
 * HomeSearchActivity, and then follows whichever activity that call starts. Network access is
 * switched on and off through the shadowed ConnectivityManager. Cache rows are written straight
 * into SqlDataBase with a back-dated time, so a test can choose how old a cached template or data
 * answer is. The checks cover when a cached copy is served, when it is fetched again, and what
 * happens offline.
 */
package com.privorix.tll.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeSearchActivity;
import com.privorix.tll.utils.SqlDataBase;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** The template and data caches (WebHtmlUtls, WebDataUtlis over SqlDataBase) behind the venue pages. */
public class WebCacheTest extends AppTestCase {
    /**
     * A venue's sid or vid is appended to these page URLs; the cache keys the test writes use a
     * different host and leave the page query off.
     */
    private static final String COMMENTS = "https://tll.example/myapp/homewap/getSupplierComment.html?sid=";
    private static final String VENUE = "https://tll.example/myapp/venuewap/venue_detail.html?vid=";
    private static final long HOUR = 3600_000L;
    private Application app;
    private ConnectivityManager cm;
    /**
     * The active network captured in reset(), so online(true) can put it back after online(false)
     * has cleared it.
     */
    private NetworkInfo network;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        cm = app.getSystemService(ConnectivityManager.class);
        network = cm.getActiveNetworkInfo();
        CustomApp.transMap.clear();
        // Starts each test logged out; the token test logs in by itself.
        CustomApp.outLogin();
    }

    private void online(boolean on) {
        // With no active network info, the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }


    @SuppressWarnings("unchecked")
    private static Activity open(String url) throws Exception {
        // This activity only serves as the context for transToUrl; its own startup may start
        // activities, and the loop below discards them.
        HomeSearchActivity host = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        while (nextStarted() != null) {
        }
        // transToUrl returns true once it has handled the URL; the activity it started is then
        // built from its class name with the same intent, so the test follows whatever page the
        // factory picks.
        assertTrue(WebTransFactroy.transToUrl(host, url));
        Intent intent = nextStarted();
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }


    /** Stores a cache row as the app writes them, made `age` ms ago. */
    private void cache(String key, String text, long age) throws Exception {
        // The row maps the cache key to the text and adds "time" as now minus age; for example, 25
        // * HOUR writes a time 90,000,000 ms in the past.
        JSONObject row = new JSONObject().put(key, text).put("time", System.currentTimeMillis() - age);
        new SqlDataBase(app).putDataToDB(true, new JSONArray().put(row), key);
    }

    /**
     * Opens the page and waits until its WebView holds content, then returns that HTML.
     */
    private static String template(String url) throws Exception {
        WebView x5 = findWeb(open(url));
        waitFor(() -> html(x5) != null);
        return html(x5);
    }

    @Test
    public void templateIsCacheFirstForADayThenRefetchedAndStaleServesOffline() throws Exception {
        String key = "https://app.example/myapp/homewap/getSupplierComment.html";
        // A template cached 23 hours ago is still within a day, so the page shows the cached text
        // unchanged.
        cache(key, "<p>kept</p>", 23 * HOUR);
        assertEquals("<p>kept</p>", template(COMMENTS + "101"));

        cache(key, "<p>old</p>", 25 * HOUR);
        // At 25 hours the cached copy is too old and the server's template, which contains
        // supplier.comment.V, is loaded instead.
        assertTrue(template(COMMENTS + "101").contains("supplier.comment.V"));
        online(false);
        // Offline right after the refetch, the page still gets the server's template, so the
        // refetch replaced the old row.
        assertTrue(template(COMMENTS + "101").contains("supplier.comment.V"));

        cache(key, "<p>old</p>", 25 * HOUR);
        // A 25-hour-old row seeded while offline is served rather than dropped, because no fresh
        // copy can be fetched.
        assertEquals("<p>old</p>", template(COMMENTS + "101"));
    }

    @Test
    public void dataCacheIsPerQueryAndServesAStaleCopyOffline() throws Exception {
        // loadPage gives the javascript: call that hands the data to the named page function;
        // online, that data holds the venue name from the server.
        assertTrue(loadPage(findWeb(open(COMMENTS + "101")), "supplier.comment.V.create").contains("星星亲子乐园"));

        online(false);
        // sid 102 was never fetched, so offline there is nothing cached for it: the no-data view
        // shows and the page is never called.
        Activity other = open(COMMENTS + "102");
        waitFor(() -> other.findViewById(R.id.rl_nodata_comment).getVisibility() == View.VISIBLE);
        assertEquals(null, lastUrl(findWeb(other)));

        String stale = "{\"statu\":0,\"result\":{\"venue\":{\"vname\":\"旧的\"},\"list\":[]}}";
        // The data key is the JSON request URL including its sid, so caching is per query; this
        // hour-old row comes back verbatim inside the javascript call.
        cache("https://app.example/app/home/getCommentList.json?sid=101", stale, HOUR);
        assertEquals("javascript:supplier.comment.V.create(" + stale + ")",
                loadPage(findWeb(open(COMMENTS + "101")), "supplier.comment.V.create"));
    }

    @Test
    public void venueDataIsCachedWithoutTheTokenAndAnUnknownVenueShowsTheErrorView() throws Exception {
        loginAs("13900000901");
        assertTrue(loadPage(findWeb(open(VENUE + "103")), "Venue.publish.V.create").contains("\"login\":true"));
        CustomApp.outLogin();
        online(false);
        // The same venue opened while logged out and offline still gets the cached answer, so the
        // cache key does not depend on the token.
        assertTrue(loadPage(findWeb(open(VENUE + "103")), "Venue.publish.V.create").contains("小脑瓜早教中心"));

        online(true);
        // An unknown venue id leaves the detail screen on its error view, titled 项目详情.
        Activity unknown = open(VENUE + "999");
        waitFor(() -> unknown.findViewById(R.id.rl_nodata_parkreservation).getVisibility() == View.VISIBLE);
        assertEquals("项目详情", ((TextView) unknown.findViewById(R.id.tv_name_parkreservation)).getText().toString());
    }
}
