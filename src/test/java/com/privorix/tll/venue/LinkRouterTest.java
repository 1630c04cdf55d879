package com.privorix.tll.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.activity.CommentActivity;
import com.privorix.tll.activity.HomeSearchActivity;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The link router (WebTransFactroy) rules the venue screens rest on. */
public class LinkRouterTest extends AppTestCase {

    @Test
    public void routesQueriesDialsRefusesBadMarkersAndDeletes() {
        CustomApp.transMap.clear();
        CustomApp.upData.clear();
        HomeSearchActivity from = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        while (nextStarted() != null) {
        }

        // the other directory of the comments page, with its query handed over
        assertTrue(WebTransFactroy.transToUrl(from, "https://server.example/myapp/home/getSupplierComment.html?sid=102"));
        Intent comments = nextStarted();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertTrue(comments.getBooleanExtra("data", false));
        assertEquals(Collections.singletonMap("sid", "102"), CustomApp.transMap.get("CommentActivity"));

        assertTrue(WebTransFactroy.transToUrl(from, "TEL:02886001101"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("02886001101", dial.getData().getSchemeSpecificPart());

        // a marker link without a usable location is refused
        assertTrue(WebTransFactroy.transToUrl(from, "http://api.map.baidu.com/marker?location=east&output=html"));
        assertEquals("商家地址经纬度信息错误", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // a page the app has no screen for stays with the page
        assertFalse(WebTransFactroy.transToUrl(from, "https://tll.example/myapp/info/apprule.html"));
        assertNull(nextStarted());

        // any other type opens the screen with its query
        assertTrue(WebTransFactroy.transToUrl(from, "https://server.example/myapp/home/getSupplierComment.html?sid=102&type=1"));
        assertEquals(CommentActivity.class.getName(), nextStarted().getComponent().getClassName());

        // type=delete marks the lists for a refresh and closes the current screen
        assertTrue(WebTransFactroy.transToUrl(from, "https://app.example/myapp/babywap/baby_pubinfo.html?pubid=7&type=delete"));
        assertNull(nextStarted());
        assertTrue(from.isFinishing());
        assertEquals("updata", CustomApp.upData.get("FindFragmnet"));
        assertEquals("updata", CustomApp.upData.get("UserCenterActivity"));
        assertFalse(CustomApp.transMap.containsKey("PubInfoActivity") || CustomApp.transMap.containsKey("LoginActivity"));
    }
}
