/*
 * Drives the account settings screens: clearing the cache, push preferences, feedback, about, the
 * update check and logout from UserSetActivity, plus the online-service rows of UserOnlineActivity
 * and a logout refused while offline. Each test clicks a row, builds the next screen from the
 * intent that nextStarted returns, and then checks toasts, stored flags and the static state in
 * CustomApp. Because upData and the started-intent queue outlive a single test, reset empties both
 * first. The private helpers read back the web cache, the DataBeanDAO status, the PushManager tag
 * list and the resource behind a toggle image.
 */
package com.privorix.tll.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.AboutAs;
import com.privorix.tll.activity.FeedBackActivity;
import com.privorix.tll.activity.TllClient;
import com.privorix.tll.activity.UserOnlineActivity;
import com.privorix.tll.activity.UserSetActivity;
import com.privorix.tll.activity.UserSetPushActivity;
import com.privorix.tll.dataBean.DataBean;
import com.privorix.tll.dataBean.PushDataBean;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.sql.DataBeanDAO;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.SqlDataBase;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SettingsTest extends AppTestCase {

    /**
     * Set in reset before every test; the SqlDataBase, DataBeanDAO and shadow lookups below all
     * use it as their Context.
     */
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // upData is a static map, so flags left by an earlier test's cache clean or logout would
        // otherwise satisfy this test's upData asserts.
        CustomApp.upData.clear();
        // Takes intents until nextStarted returns null, so that every later nextStarted call in a
        // test sees only intents that test started.
        while (nextStarted() != null) {
        }
    }

    @Test
    public void settingsRows() throws Exception {
        // A logged-in user is needed so the logout at the end of this test has a session to end.
        loginAs("13912120201");
        // Seeds both stores under the same key "k", so that one cache clean can be checked against
        // SqlDataBase and against DataBeanDAO.
        new SqlDataBase(app).putDataToDB(true, JsUtils.getWebJsarrayByString("k", "<html>"), "k");
        DataBean bean = new DataBean();
        bean.setKey("k");
        bean.setTime(System.currentTimeMillis());
        bean.setData("[]");
        new DataBeanDAO(app).setDataBean(bean, null);
        UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();

        set.findViewById(R.id.re_set_clean).performClick();
        assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
        // After the clean, key "k" reads back as an empty array from SqlDataBase and with status
        // 5004 from DataBeanDAO, and HomePageFragmentNew is flagged to reload its html.
        assertEquals(0, webRows("k").length());
        assertEquals(5004, loaderCode("k"));
        assertEquals("updatahtml", CustomApp.upData.get("HomePageFragmentNew"));

        set.findViewById(R.id.re_set_pushmsg).performClick();
        // The pushmsg row only starts an intent; the push screen is built here from that intent so
        // its intent extras match a real start.
        UserSetPushActivity push = Robolectric.buildActivity(UserSetPushActivity.class, nextStarted()).setup().get();
        push.findViewById(R.id.re_user_push_orderyes).performClick();
        push.findViewById(R.id.img_user_setpush_back).performClick();
        // Toggling the reservation row and leaving must close the screen, persist the choice in
        // PushDataBean and register the matching push tag.
        assertTrue(push.isFinishing());
        assertTrue(new PushDataBean().isReservationpushMsg());
        assertTrue(tags().contains("reservationpushMsg"));
        // A freshly built push screen must read the stored choice back: the reservation toggle
        // shows the on image and the all-messages toggle stays off.
        push = Robolectric.buildActivity(UserSetPushActivity.class).setup().get();
        assertEquals(R.drawable.toggle_on2x, toggle(push, R.id.mtogbtn_user_push_orderyes));
        assertEquals(R.drawable.toggle_off2x, toggle(push, R.id.mtogbtn_user_push_allyes));

        set.findViewById(R.id.re_set_feedback).performClick();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, nextStarted()).setup().get();
        feedback.findViewById(R.id.tv_save_feedback).performClick();
        // Validation runs in this order: an empty message is refused first, then a contact that is
        // neither a QQ number, an email nor a phone number, such as "qq1234".
        assertEquals("请输入您的宝贵意见！", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.ed_msg_feedback)).setText("希望多一些早教场馆");
        ((EditText) feedback.findViewById(R.id.ed_qq_feedback)).setText("qq1234");
        feedback.findViewById(R.id.tv_save_feedback).performClick();
        assertEquals("请输入正确的QQ，邮箱或者联系号码！", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.ed_qq_feedback)).setText("12345@qq.com");
        feedback.findViewById(R.id.tv_save_feedback).performClick();
        // A valid submission closes the screen only after the send completes, so the test polls
        // for finishing before it reads the thanks toast.
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.re_set_about).performClick();
        AboutAs about = Robolectric.buildActivity(AboutAs.class, nextStarted()).setup().get();
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version_about)).getText().toString());

        set.findViewById(R.id.re_set_update).performClick();
        // The update check answers asynchronously, so the test waits for its toast instead of
        // reading it straight away.
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Plants a cookie so the test can see the logout clear the WebView cookie store.
        CookieManager.getInstance().setCookie("https://app.example", "sid=1");
        set.findViewById(R.id.tv_user_out).performClick();
        // Logout must end the session, drop the cookie, flag UserMsgFragment for a refresh and
        // close the settings screen.
        assertFalse(CustomApp.isLogin());
        assertNull(CookieManager.getInstance().getCookie("https://app.example"));
        assertEquals("updata", CustomApp.upData.get("UserMsgFragment"));
        assertTrue(set.isFinishing());
        // The app obtains a new token after logout; the test only checks that the token starts
        // with "g".
        waitFor(() -> CustomApp.getToken().startsWith("g"));
    }

    @Test
    public void onlineServiceRows() throws Exception {
        // The rows, titles and pages arrays are parallel: index i pairs a clicked row with the
        // title and page name that TllClient must show.
        UserOnlineActivity online = Robolectric.buildActivity(UserOnlineActivity.class).setup().get();
        int[] rows = {R.id.li_user_online_question, R.id.li_user_online_gold, R.id.li_user_online_vip, R.id.li_user_online_explain};
        String[] titles = {"常见问题", "金豆规则", "VIP会员规则", "产品介绍"};
        String[] pages = {"commonProblem", "rulesBeans", "vipRule", "appProduce"};
        for (int i = 0; i < rows.length; i++) {
            online.findViewById(rows[i]).performClick();
            TllClient client = Robolectric.buildActivity(TllClient.class, nextStarted()).setup().get();
            assertEquals(titles[i], ((TextView) client.findViewById(R.id.tv_setmsg_tllclient)).getText().toString());
            WebView x5 = findWeb(client);
            // TllClient's page is loaded asynchronously, so the test polls until html is available
            // before it checks the base URL and the body.
            waitFor(() -> html(x5) != null);
            assertEquals("https://server.example/myapp/info/" + pages[i] + ".html", web(x5).getLastLoadDataWithBaseURL().baseUrl);
            assertTrue(html(x5).contains("</body>"));
        }
        // An intent with no extras gives TllClient nothing to show, and it must close during
        // setup.
        assertTrue(Robolectric.buildActivity(TllClient.class).setup().get().isFinishing()); // no page tag

        online.findViewById(R.id.li_user_phone).performClick();
        // Clicking the phone row must first ask for CALL_PHONE with request code 2, and must not
        // start the call yet.
        assertEquals(2, shadowOf(online).getLastRequestedPermission().requestCode);
        // Discards the intent that the permission request started, so the following nextStarted
        // call returns the call intent.
        nextStarted(); // the permission dialog
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Feeds the grant back under the same request code 2; after that the activity must start
        // ACTION_CALL with "tel:" followed by the number shown on screen.
        online.onRequestPermissionsResult(2, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + ((TextView) online.findViewById(R.id.tv_user_online_phone)).getText(), call.getDataString());
    }

    @Test
    public void logoutNeedsNetwork() throws Exception {
        loginAs("13912120202");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the logout click must stop before doing anything else: a toast,
        // still logged in, and the screen left open.
        shadowOf(cm).setActiveNetworkInfo(null);
        UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        set.findViewById(R.id.tv_user_out).performClick();
        assertEquals("请检查网络！", ShadowToast.getTextOfLatestToast());
        assertTrue(CustomApp.isLogin());
        assertFalse(set.isFinishing());
    }

    /**
     * Returns the resource id that the ImageView's bitmap was decoded from, so a toggle state can
     * be compared with R.drawable ids; the cast fails if the view holds a drawable that is not a
     * BitmapDrawable.
     */
    private static int toggle(Activity a, int id) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
        return shadowOf(shown).getCreatedFromResId();
    }

    private JSONArray webRows(String key) throws Exception {
        // A one-element array lets the callback lambda hand its result out; waitFor polls until
        // the callback has stored a non-null array.
        final JSONArray[] rows = new JSONArray[1];
        new SqlDataBase(app).getDataFromDB(key, array -> rows[0] = array);
        waitFor(() -> rows[0] != null);
        return rows[0];
    }

    private int loaderCode(String key) {
        // The method returns code[0] right after getDataBean, so it sees the real status only when
        // result is called before getDataBean returns; otherwise it reads the default 0.
        final int[] code = new int[1];
        new DataBeanDAO(app).getDataBean(key, new ReListener(app) {
            @Override
            public void result(int statu, Object o) {
                code[0] = statu;
            }
        });
        return code[0];
    }

    /** The push stand-in answers listTags by broadcast. */
    private List<String> tags() {
        PushManager.listTags(app);
        // The tag list comes from the most recent broadcast only; if no broadcast was sent,
        // sent.get(-1) throws IndexOutOfBoundsException.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getStringArrayListExtra("tags");
    }


}
