/*
 * Robolectric tests of the venue detail, supplier comment and service detail screens, each opened
 * the way the app routes a page link. A link is handed to WebTransFactroy from a
 * HomeSearchActivity host, and the next started intent is then built into its activity. Each test
 * then checks the loaded page, the title, sharing through the share dialog, dialling behind the
 * phone permission, the map fallback, and links to further screens. Before each test, the stored
 * per-screen queries are cleared and the user is logged out, so one test's routing cannot feed the
 * next.
 */
package com.privorix.tll.venue;

import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.CommentActivity;
import com.privorix.tll.activity.HomeSearchActivity;
import com.privorix.tll.activity.ParkReservationActivity;
import com.privorix.tll.activity.ProjectReservationActivity;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Venue detail, supplier comments and service detail, opened from page links. */
public class VenueDetailTest extends AppTestCase {
    /**
     * Set before each test and used by the tests for permission and service shadows.
     */
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        CustomApp.transMap.clear();
        CustomApp.outLogin();
    }


    /** A page link as the app routes it, then the screen it started. */
    private static Activity open(String url) {
        HomeSearchActivity host = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        // Drains the starts left over from building the host, so the intent taken next is the one
        // the link started.
        while (nextStarted() != null) {
        }
        // transToUrl returns true when the app handled the link itself; a false return would mean
        // the page keeps the link and nothing starts.
        assertTrue(WebTransFactroy.transToUrl(host, url));
        return start(nextStarted());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            // The target screen is resolved by name from the routed intent and built with that
            // same intent, so its extras reach the screen.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test and keeps the lookup error as its cause.
            throw new AssertionError(e);
        }
    }


    /**
     * Clicks the screen's share button, then the platform row in the dialog that opens, and
     * returns the share the SDK recorded last.
     */
    private static ShareAction share(Activity screen, int button, int platform) {
        screen.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(platform).performClick();
        return ShareAction.getLastShare();
    }

    private static Map<String, String> query(String... kv) {
        Map<String, String> map = new HashMap<>();
        // Reads key/value pairs in turn: query("sid", "1012", "vid", "101") gives {sid=1012,
        // vid=101}; a repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    @Test
    public void venuePageTitleShareDialNavigationAndLinks() {
        Activity venue = open("https://tll.example/myapp/venuewap/venue_detail.html?vid=101");
        assertTrue(venue instanceof ParkReservationActivity);
        WebView x5 = findWeb(venue);
        assertTrue(loadPage(x5, "Venue.publish.V.create").contains("两千平米的室内乐园"));
        // The page HTML holds the callback name that the data call above was answered through.
        assertTrue(html(x5).contains("Venue.publish.V"));
        assertEquals("星星亲子乐园", ((TextView) venue.findViewById(R.id.tv_name_parkreservation)).getText().toString());
        // The no-data view stays hidden once the venue loaded.
        assertEquals(View.GONE, venue.findViewById(R.id.rl_nodata_parkreservation).getVisibility());

        // The friend-share row shares to the WeChat moments platform; title, text, target link and
        // image all come from venue 101's data.
        ShareAction sent = share(venue, R.id.iv_setmsg_parkreservation, R.id.rl_friendshare_mettlepg);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, sent.getPlatform());
        assertEquals("童乐乐---星星亲子乐园", sent.getTitle());
        assertTrue(sent.getText().startsWith("两千平米的室内乐园"));
        assertEquals("https://tll.example/index.php/index/getVenueService?vid=101", sent.getTargetUrl());
        assertEquals("https://app.example/img/v101.jpg", sent.getMedia().asUrlImage());
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // dialling asks for the phone permission first, then dials
        assertTrue(follow(x5, "tel:02886001101"));
        // Without the phone permission, the dial link first starts a permission request with code
        // 2; feeding a granted result back for that code then dials.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertEquals(2, shadowOf(venue).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(CALL_PHONE);
        venue.onRequestPermissionsResult(2, new String[]{CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02886001101", dial.getDataString());

        // no map app here: navigation opens the marker page in the browser
        String marker = "http://api.map.baidu.com/marker?location=30.6571,104.0812&output=html";
        // The marker link carries a latitude and longitude; with no map app present it opens in
        // the browser unchanged, and a toast says so.
        assertTrue(follow(x5, marker));
        Intent browse = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(marker, browse.getDataString());
        assertEquals("没有安装高德或者百度地图客服端！将打开网页版。", ShadowToast.getTextOfLatestToast());

        assertTrue(follow(x5, "https://tll.example/myapp/homewap/getSupplierComment.html?sid=101"));
        assertEquals(CommentActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The comment screen gets its sid through the map stored under its name rather than
        // through intent extras.
        assertEquals(query("sid", "101"), CustomApp.transMap.get("CommentActivity"));
    }

    @Test
    public void supplierCommentsErrorViewRetries() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is saved and then removed, so the comment screen's first load fails
        // and shows its error view.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity comments = open("https://tll.example/myapp/homewap/getSupplierComment.html?sid=102");
        View error = comments.findViewById(R.id.rl_nodata_comment);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network restored, tapping the error view reloads; the supplier's comment list
        // comes back empty and the error view hides.
        error.performClick();
        String js = loadPage(findWeb(comments), "supplier.comment.V.create");
        assertTrue(js.contains("森林探险营地"));
        assertTrue(js.contains("\"list\":[]"));
        assertEquals(View.GONE, error.getVisibility());
    }

    /** Without the data flag the detail screens close; a service screen whose entry is gone shows its error view. */
    @Test
    public void detailScreensWithoutTheirData() {
        // Built with no intent extras, so the data flag is missing and both detail screens finish
        // at once.
        assertTrue(Robolectric.buildActivity(ParkReservationActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ProjectReservationActivity.class).setup().get().isFinishing());
        loginAs("13700270101");
        // The data flag is set, but the stored queries were cleared before the test, so there is
        // no entry for this screen and its error view appears.
        Activity lost = start(new Intent(app, ProjectReservationActivity.class).putExtra("data", true));
        waitFor(() -> lost.findViewById(R.id.rl_nodata_projectreservation).getVisibility() == View.VISIBLE);
    }

    @Test
    public void serviceDetailFromVenuePageTitleShareDial() {
        WebView venue = findWeb(open("https://tll.example/myapp/venuewap/venue_detail.html?vid=101"));
        // The venue page is loaded first so the reserve link is followed from a loaded page.
        loadPage(venue, "Venue.publish.V.create");
        assertTrue(follow(venue, "https://tll.example/myapp/userwap/reserve_info.html?sid=1012&vid=101"));
        Intent intent = nextStarted();
        // The reserve link stores both sid and vid under the service screen's name before that
        // screen is started.
        assertEquals(query("sid", "1012", "vid", "101"), CustomApp.transMap.get("ProjectReservationActivity"));
        Activity service = start(intent);
        assertTrue(service instanceof ProjectReservationActivity);
        WebView x5 = findWeb(service);
        assertTrue(loadPage(x5, "Userwap.reserve.V.create").contains("海洋球池"));
        assertEquals("星星亲子乐园", ((TextView) service.findViewById(R.id.tv_name_projectreservation)).getText().toString());

        // The single-share row shares to QQ; the text and image come from service 1012.
        ShareAction sent = share(service, R.id.iv_setmsg_projectreservation, R.id.rl_sineshare_mettlepg);
        assertEquals(SHARE_MEDIA.QQ, sent.getPlatform());
        assertEquals("童乐乐---星星亲子乐园", sent.getTitle());
        assertEquals("十万颗海洋球，每场一小时。", sent.getText());
        assertEquals("https://share.example", sent.getTargetUrl());
        assertEquals("https://server.example/img/s1012.jpg", sent.getMedia().asUrlImage());

        // Granted before the tap, so unlike the venue test the dial starts with no permission
        // request in between.
        shadowOf(app).grantPermissions(CALL_PHONE);
        assertTrue(follow(x5, "tel:02886001102"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02886001102", dial.getDataString());
    }
}
