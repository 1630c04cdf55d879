/*
 * Runs the booking flow from payment to review under Robolectric. buyVip pays for membership
 * through PayHttp while the server marks the bill paid, and book calls the booking JSON directly
 * with the user's token. The first test follows one booked order from the home and user tabs into
 * the orders page, through a scan check-in, a refused second check-in within three hours, and a
 * review that opens the venue's comments. The orders activity's controller is kept so that pause
 * and resume can show its reload after each step. The second test covers the camera permission
 * being refused and later allowed.
 */
package com.privorix.tll.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.CommentActivity;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.ParkReservationActivity;
import com.privorix.tll.activity.ReservationActivity;
import com.privorix.tll.activity.UserScanResultActivity;
import com.privorix.tll.http.PayHttp;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.phoneCarm.ui.DynamicPost;
import com.privorix.tll.zxing.SimpleScannerActivity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class OrdersTest extends AppTestCase {

    @Before
    public void reset() {
        CustomApp.transMap.clear();
        CustomApp.upData.clear();
        // Camera and storage are granted up front so the scanner and the post screen open without
        // a request; cameraRefusedForCheckIn denies the camera itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        while (nextStarted() != null) {
        }
    }

    @Test
    public void ordersFromUserTab() throws Exception {
        loginAs("13912120001");
        buyVip();
        // o1 keeps the first booking's recode and reid, which the check-in and review below look
        // for.
        JSONObject o1 = book("1011");
        book("1021");

        // the home tab's message popup, then the user tab: both open the orders
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the fragment commits from setup so the fragments' views exist before they are
        // looked up by tag.
        home.getSupportFragmentManager().executePendingTransactions();
        home.getSupportFragmentManager().findFragmentByTag("HomePageFragment").getView().findViewById(R.id.iv_action_home).performClick();
        // The popup's button is only judged by what it starts, so intents started while the home
        // tab loaded are dropped first.
        while (nextStarted() != null) {
        }
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_msg_msgpop).performClick();
        assertEquals(ReservationActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.ll_user_home).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        View tab = home.getSupportFragmentManager().findFragmentByTag("UserMsgFragment").getView();
        while (nextStarted() != null) {
        }
        tab.findViewById(R.id.re_dingdan_user).performClick();
        Intent started = nextStarted();
        assertEquals(ReservationActivity.class.getName(), started.getComponent().getClassName());
        // The controller is kept so the orders page can be paused and resumed later to trigger its
        // refresh.
        ActivityController<ReservationActivity> ctrl = Robolectric.buildActivity(ReservationActivity.class, started).setup();
        ReservationActivity orders = ctrl.get();
        WebView x5 = findWeb(orders);
        String js = loadPage(x5, "Userwap.my_order.V.create");
        assertTrue(js, js.contains("淘气堡畅玩") && js.contains("树屋探险") && js.contains(o1.getString("recode")));

        // 扫码签到: the camera decodes the venue's code
        assertTrue(follow(x5, "https://server.example/myapp/userwap/qiandao.html"));
        started = nextStarted();
        assertEquals(SimpleScannerActivity.class.getName(), started.getComponent().getClassName());
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, started).setup().get();
        // Calls the decode callback directly with a venue link for vid 101, standing for what the
        // camera would read.
        scanner.onDecoded("https://tll.example/myapp/venuewap/venue_detail.html?vid=101");
        started = nextStarted();
        UserScanResultActivity result = Robolectric.buildActivity(UserScanResultActivity.class, started).setup().get();
        // The check-in answer is asynchronous; the check-ok panel shows only once it has arrived.
        waitFor(() -> result.findViewById(R.id.ll_show_checkok).getVisibility() == View.VISIBLE);
        assertEquals(o1.getString("recode"), text(result, R.id.tv_user_check_number));
        assertEquals("淘气堡畅玩", text(result, R.id.tv_user_check_project));
        result.findViewById(R.id.tv_user_check).performClick();
        // Confirming the check-in closes the result screen.
        assertTrue(result.isFinishing());

        // back on the orders page: refreshed with the checked-in order
        ctrl.pause().resume();
        // After resume the app pushes fresh data through V.over rather than V.create; loadPage
        // fires page-finished again on the template already loaded.
        js = loadPage(x5, "Userwap.my_order.V.over");
        assertTrue(js, js.contains("\"restate\":1"));

        // a second venue within 3 h: refused, its message shown and the venue opened
        follow(x5, "https://server.example/myapp/userwap/qiandao.html");
        scanner = Robolectric.buildActivity(SimpleScannerActivity.class, nextStarted()).setup().get();
        // Text that is not a venue link gives a toast and starts nothing.
        scanner.onDecoded("不是二维码链接");
        assertEquals("不是场馆的签到二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(nextStarted() == null);
        scanner.onDecoded("https://tll.example/myapp/venuewap/venue_detail.html?vid=102");
        // Venue 102 within three hours of the first check-in is refused by the server.
        UserScanResultActivity refused = Robolectric.buildActivity(UserScanResultActivity.class, nextStarted()).setup().get();
        waitFor(refused::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("三小时"));
        started = nextStarted();
        assertEquals(ParkReservationActivity.class.getName(), started.getComponent().getClassName());
        // After the refusal the venue screen is opened, with its vid passed through transMap
        // rather than the intent.
        assertEquals("102", CustomApp.transMap.get("ParkReservationActivity").get("vid"));

        // 点评 the checked-in order, then its venue's comments open
        assertTrue(follow(x5, "https://server.example/myapp/userwap/dianping.html?reid=" + o1.getString("reid") + "&vid=101"));
        // The post screen is started for a result, so it is read from the orders activity, not the
        // application's queue.
        IntentForResult forResult = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(DynamicPost.class.getName(), forResult.intent.getComponent().getClassName());
        DynamicPost post = Robolectric.buildActivity(DynamicPost.class, forResult.intent).setup().get();
        post.findViewById(R.id.tv_send_dynamic).performClick();
        // Sending with no text is refused with a toast and nothing is posted.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((RatingBar) post.findViewById(R.id.rb_level_dynamic)).setRating(4);
        ((EditText) post.findViewById(R.id.ed_content_dynamic)).setText("滑梯很好玩");
        post.findViewById(R.id.tv_send_dynamic).performClick();
        // The post is sent asynchronously; the screen finishes once it is accepted.
        waitFor(post::isFinishing);
        Intent back = shadowOf(post).getResultIntent();
        assertEquals("101", back.getStringExtra("sid"));
        // Hands the result back to the orders activity as Android would; it then opens the
        // comments for the sid it returned.
        shadowOf(orders).receiveResult(forResult.intent, shadowOf(post).getResultCode(), back);
        started = nextStarted();
        assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
        js = loadPage(findWeb(comments), "supplier.comment.V.create");
        assertTrue(js, js.contains("滑梯很好玩"));

        // back on the orders page: reloaded with the reviewed order
        ctrl.pause().resume();
        // Only the pushed URL is awaited here: the template is already loaded and the reload
        // arrives on resume.
        waitFor(() -> lastUrl(x5).contains("\"restate\":2"));
    }

    @Test
    public void cameraRefusedForCheckIn() throws Exception {
        loginAs("13912120002");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ReservationActivity orders = Robolectric.buildActivity(ReservationActivity.class).setup().get();
        WebView x5 = findWeb(orders);
        loadPage(x5, "Userwap.my_order.V.create");
        assertTrue(follow(x5, "https://server.example/myapp/userwap/qiandao.html"));
        // The check-in asks for the camera with request code 1; the results below answer that
        // code.
        assertEquals(1, shadowOf(orders).getLastRequestedPermission().requestCode);
        nextStarted(); // the permission dialog

        // refused for good: a dialog leads to the app's settings
        orders.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button's handler runs on the next frame, which then starts the app's
        // settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        // allowed later: the scanner opens
        orders.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted answer to the same request opens the scanner at once.
        assertEquals(SimpleScannerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }




    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pays for membership: pay_ask returns a bid, the server marks it paid, and payEntry must then
     * answer 0.
     */
    private static void buyVip() throws Exception {
        final Object[] r = new Object[2];
        PayHttp.pay_ask("1", new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int statu, Object o) {
                r[0] = o;
            }
        });
        waitFor(() -> r[0] != null);
        String bid = ((JSONObject) r[0]).optString("bid");
        assertTrue(tllserver.Main.markPaid(bid));
        PayHttp.payEntry(bid, new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int statu, Object o) {
                r[1] = statu;
            }
        });
        waitFor(() -> r[1] != null);
        assertEquals(0, r[1]);
    }

    /** The booking page's own call (no JS runs here). */
    private static JSONObject book(String sid) throws Exception {
        // Needs a logged-in user, since the token is read from CustomApp.
        String url = "https://tll.example/app/venue/reserver_add.json?sid=" + sid + "&token=" + CustomApp.getUserToken();
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the scanner return the whole body as one token.
            JSONObject o = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // A nonzero statu fails with the whole answer as the message.
            assertEquals(o.toString(), 0, o.getInt("statu"));
            return o.getJSONObject("result");
        }
    }
}
