/*
 * Drives the VIP buying screen, UserOpenVipActivity_2, through its card list, its city chooser,
 * its rule links and the PayActivity_Dialog it starts for a result. Activities started for a
 * result are only recorded under Robolectric, so the helpers build the dialog from the recorded
 * intent and hand its result back with receiveResult. Static CustomApp state is reset before each
 * test. Each payment path ends unpaid, and serverDays() asks the server for the user's remaining
 * days to confirm that "0" is still reported.
 */
package com.privorix.tll.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.activity.OpenVipChooseCityActivyty;
import com.privorix.tll.activity.ParkReservationActivity;
import com.privorix.tll.activity.PayActivity_Dialog;
import com.privorix.tll.activity.TllClient;
import com.privorix.tll.activity.UserOpenVipActivity_2;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import cn.beecloud.entity.BCPayResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Buying VIP (cards of the city, city choice, rule links, the pay dialog). */
public class VipBuyTest extends AppTestCase {

    /**
     * CustomApp keeps login, refresh flags, page state and city in static fields, so they are
     * reset here to keep one test from leaking into the next; the card names asserted below are
     * those of city 322, 成都.
     */
    @Before
    public void reset() {
        CustomApp.outLogin();
        CustomApp.upData.clear();
        CustomApp.transMap.clear();
        CustomApp.jsmap = null;
        CustomApp.page = 0;
        CustomApp.setCityId("322");
        CustomApp.setCityname("成都");
    }

    /**
     * From the user tab: the city's cards with the first marked, another card picked, buy opens the
     * pay dialog; WeChat is missing, UnionPay is paid through the stand-in, which answers unpaid.
     */
    @Test
    public void buyFromUserTabEndsUnpaid() {
        loginAs("13822220001");
        UserOpenVipActivity_2 buy = openFromUserTab();
        assertEquals("成都", text(buy, R.id.tv_vip_choose));
        // On opening, the first card is selected and the prices are formatted as ￥ plus two
        // decimals plus 元.
        assertCard(buy, 0, "成都月卡", "成都可用", "￥99.00元", true);
        assertCard(buy, 2, "成都年卡", "成都可用", "￥888.00元", false);

        // Picking card 1 moves the selection off card 0, and the length and price rows follow the
        // new card: 92天 and ￥268.00元.
        tapCard(buy, 1);
        assertCard(buy, 0, "成都月卡", "成都可用", "￥99.00元", false);
        assertCard(buy, 1, "成都季卡", "成都可用", "￥268.00元", true);
        assertEquals("92天", text(buy, R.id.tv_vip_time_over));
        assertEquals("￥268.00元", text(buy, R.id.tv_vip_money));

        // The vcid is the card's own id, not its position: position 1 sends "2", position 2 sends
        // "3", and position 0 sends "1".
        PayActivity_Dialog pay = openPay(buy, "2");
        assertTrue(checked(pay.findViewById(R.id.img_dialog22)));
        pay.findViewById(R.id.re_bvip_wechat).performClick();
        // Choosing a pay row moves the single check mark: WeChat checks img_dialog11 and clears
        // img_dialog22, which was checked when the dialog opened.
        assertTrue(checked(pay.findViewById(R.id.img_dialog11)));
        assertFalse(checked(pay.findViewById(R.id.img_dialog22)));
        pay.findViewById(R.id.tv_buyvip_ok).performClick();
        // No WeChat package is installed in the test environment, so this choice only shows a
        // toast and the dialog stays open.
        waitFor(() -> "您尚未安装微信或者安装的微信版本不支持".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        pay.findViewById(R.id.re_bvip_unionpay).performClick();
        assertTrue(checked(pay.findViewById(R.id.img_dialog33)));
        pay.findViewById(R.id.tv_buyvip_ok).performClick();
        // The pay answer arrives on another thread, so the test waits for the dialog to finish;
        // its toast joins the answer's code and message, here -1 and 未支付.
        waitFor(pay::isFinishing);
        assertEquals("支付失败, 原因: -1未支付", ShadowToast.getTextOfLatestToast());
        returnResult(buy, pay, false);

        assertFalse(buy.isFinishing());
        assertNull(nextStarted());
        // After the unpaid result, the buying screen has still set the "updata" refresh flag for
        // UserOpenVipActivity.
        assertEquals("updata", CustomApp.upData.get("UserOpenVipActivity"));
        assertEquals("0", serverDays());
    }

    /** Another city reloads its cards; both rule links open the rules page in TllClient. */
    @Test
    public void otherCityReloadsCardsAndRuleLinksOpenTllClient() {
        loginAs("13822220002");
        // Opened directly rather than from the user tab; card 2 is picked first so the city switch
        // below can show that the selection returns to the first card.
        UserOpenVipActivity_2 buy = open(Robolectric.buildActivity(UserOpenVipActivity_2.class).setup().get());
        tapCard(buy, 2);

        buy.findViewById(R.id.re_vip_choosecity).performClick();
        // The start is recorded both for-result and in the plain started list; both are read, so
        // later nextStarted() checks do not see it.
        ShadowActivity.IntentForResult forCity = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(UserOpenVipActivity_2.CITYREQUEST, forCity.requestCode);
        assertEquals(OpenVipChooseCityActivyty.class.getName(), nextStarted().getComponent().getClassName());
        OpenVipChooseCityActivyty chooser =
                Robolectric.buildActivity(OpenVipChooseCityActivyty.class, forCity.intent).setup().get();
        ListView cities = chooser.findViewById(R.id.lv_city_choose);
        // Two cities are listed, and the current one, 成都, is checked.
        assertEquals(2, cities.getAdapter().getCount());
        View chengdu = cities.getAdapter().getView(0, null, cities);
        assertEquals("成都", text(chengdu, R.id.tv_vip_city_choose));
        assertTrue(checked(chengdu.findViewById(R.id.ckbox_vip_city_choose)));
        // A null view is passed, yet Beijing ends up checked, so the chooser's click handling
        // works from the position alone.
        cities.performItemClick(null, 1, 1);
        View beijing = cities.getAdapter().getView(1, null, cities);
        assertTrue(checked(beijing.findViewById(R.id.ckbox_vip_city_choose)));
        // The back image finishes the chooser; its result code and intent are then forwarded by
        // hand, which is how the buying screen learns the new city.
        chooser.findViewById(R.id.img_back_choosecity).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(buy).receiveResult(forCity.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());

        waitFor(() -> "北京".equals(text(buy, R.id.tv_vip_choose)));
        // Choosing Beijing also changes the global CustomApp.cityid to 35, and the card list
        // reloads with Beijing's two cards, the first one selected.
        assertEquals("35", CustomApp.cityid);
        ListView cards = buy.findViewById(R.id.lv_payvip_choose);
        assertEquals(2, cards.getAdapter().getCount());
        assertCard(buy, 0, "北京月卡", "北京可用", "￥129.00元", true);
        assertCard(buy, 1, "北京年卡", "北京可用", "￥1088.00元", false);

        // Both links start TllClient with webtag appRule; each page is built and the test waits
        // for its HTML, so both rules pages really load.
        for (int link : new int[]{R.id.tv_combo_privacy, R.id.tv_combo_userool}) {
            buy.findViewById(link).performClick();
            Intent rules = nextStarted();
            assertEquals(TllClient.class.getName(), rules.getComponent().getClassName());
            assertEquals("appRule", rules.getStringExtra("webtag"));
            TllClient client = Robolectric.buildActivity(TllClient.class, rules).setup().get();
            assertEquals("用户协议", text(client, R.id.tv_setmsg_tllclient));
            waitFor(() -> html(findWeb(client)) != null);
        }
    }

    /** The pages' vipbuy.html and gmhy.html links open the buying screen, which loads its cards. */
    @Test
    public void webLinksOpenTheBuyScreen() {
        loginAs("13822220003");
        Map<String, String> venue = new HashMap<>();
        venue.put("vid", "1");
        // The same hand-off a search row tap performs: venue id in transMap under the activity's
        // name, and the "data" extra set to true.
        CustomApp.transMap.put("ParkReservationActivity", venue);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkReservationActivity.class)
                .putExtra("data", true);
        ParkReservationActivity page = Robolectric.buildActivity(ParkReservationActivity.class, intent).setup().get();
        WebView web = findWeb(page);
        waitFor(() -> html(web) != null);
        assertTrue(html(web).contains("vipbuy.html"));

        // follow() returns true when the page's navigation to the URL was taken over; the bare
        // vipbuy.html and gmhy.html with sid and vid both start the buying screen.
        assertTrue(follow(web, "https://tll.example/myapp/userwap/vipbuy.html"));
        Intent started = nextStarted();
        assertEquals(UserOpenVipActivity_2.class.getName(), started.getComponent().getClassName());
        assertTrue(follow(web, "https://tll.example/myapp/userwap/gmhy.html?sid=2&vid=1"));
        started = nextStarted();
        assertEquals(UserOpenVipActivity_2.class.getName(), started.getComponent().getClassName());
        UserOpenVipActivity_2 buy = open(Robolectric.buildActivity(UserOpenVipActivity_2.class, started).setup().get());
        assertCard(buy, 0, "成都月卡", "成都可用", "￥99.00元", true);
    }

    /**
     * Prices show with two decimals and days as whole numbers, bad text as 0; a 31-day card shows
     * the coupon row, on opening and when it is picked again.
     */
    @Test
    public void priceDayFormattingAndCouponRow() {
        // Rounds to two decimals: 1234.567 gives "1234.57", and 0.5 is padded to "0.50".
        assertEquals("99.00", StringUtils.getTwoPriceByDouble(99));
        assertEquals("0.50", StringUtils.getTwoPriceByDouble(0.5));
        assertEquals("1234.57", StringUtils.getTwoPriceByDouble(1234.567));
        assertEquals(268.0, StringUtils.getPriceByStringZero("268.00"), 0);
        // Text that is not a number, and null, both give 0.0 rather than throwing.
        assertEquals(0.0, StringUtils.getPriceByStringZero("九十九"), 0);
        assertEquals(0.0, StringUtils.getPriceByStringZero(null), 0);
        // Spaces around the number are accepted, but a trailing 天 makes the whole text count as 0.
        assertEquals(31, StringUtils.getIntByString(" 31 "));
        assertEquals(0, StringUtils.getIntByString("31天"));
        assertEquals(0, StringUtils.getIntByString(null));

        loginAs("13822220004");
        UserOpenVipActivity_2 buy = open(Robolectric.buildActivity(UserOpenVipActivity_2.class).setup().get());
        assertEquals("31天", text(buy, R.id.tv_vip_time_over));
        // The first card's price line carries the offset amount, and the coupon row is visible as
        // soon as the screen opens.
        assertEquals("￥99.00(抵消金额：￥30.00)", text(buy, R.id.tv_vip_money));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.re_vip_coupon).getVisibility());
        tapCard(buy, 2);
        assertEquals("365天", text(buy, R.id.tv_vip_time_over));
        // The 365-day card hides the coupon row; going back to card 0 shows it again with the same
        // offset.
        assertEquals(View.GONE, buy.findViewById(R.id.re_vip_coupon).getVisibility());
        tapCard(buy, 0);
        assertEquals("￥99.00(抵消金额：￥30.00)", text(buy, R.id.tv_vip_money));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.re_vip_coupon).getVisibility());
    }

    /** A tap outside the pay dialog leaves it open; its cancel or back, or a close with no result data, returns unpaid; the VIP screen still buys. */
    @Test
    public void leavingPayDialogKeepsVipScreenWorking() {
        loginAs("13822220005");
        UserOpenVipActivity_2 buy = open(Robolectric.buildActivity(UserOpenVipActivity_2.class).setup().get());

        PayActivity_Dialog pay = openPay(buy, "1");
        // A touch outside the window does not finish the dialog; only cancel, back or a pay answer
        // do.
        pay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.tv_buyvip_cansel).performClick();
        assertTrue(pay.isFinishing());
        // Cancel finishes the dialog with the 取消支付！ toast and an unpaid result, and the buying
        // screen stays open.
        assertEquals("取消支付！", ShadowToast.getTextOfLatestToast());
        returnResult(buy, pay, false);
        assertFalse(buy.isFinishing());

        tapCard(buy, 2);
        pay = openPay(buy, "3");
        // The back key also finishes the dialog with an unpaid result.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pay.isFinishing());
        returnResult(buy, pay, false);
        assertFalse(buy.isFinishing());
        // A cancelled result that carries no data intent is taken without finishing the buying
        // screen.
        shadowOf(buy).receiveResult(new Intent(buy, PayActivity_Dialog.class), Activity.RESULT_CANCELED, null);
        assertFalse(buy.isFinishing());

        tapCard(buy, 1);
        assertEquals("￥268.00元", text(buy, R.id.tv_vip_money));
        openPay(buy, "2");
        // The dialog is opened but never confirmed; after settling, the server still reports 0
        // days.
        settle(300);
        assertEquals("0", serverDays());
    }

    /** The pay service's cancel answer closes the dialog unpaid, as its fail answer does. */
    @Test
    public void payServiceCancelReturnsUnpaid() {
        loginAs("13822220008");
        UserOpenVipActivity_2 buy = open(Robolectric.buildActivity(UserOpenVipActivity_2.class).setup().get());
        PayActivity_Dialog pay = openPay(buy, "1");
        // Calls the dialog's own pay callback with a cancel answer, as the pay service would send
        // it; this path shows 用户取消支付 rather than the 支付失败 text of a failed payment.
        pay.new bcCallback("1").done(new BCPayResult(BCPayResult.RESULT_CANCEL, -2, "用户取消", null));
        waitFor(pay::isFinishing);
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        returnResult(buy, pay, false);
        assertFalse(buy.isFinishing());
        assertNull(nextStarted());
    }

    /** Buy tapped before the cards have arrived opens no pay dialog and the screen keeps working. */
    @Test
    public void buyBeforeCardsArriveDoesNothing() {
        loginAs("13822220006");
        // Only created, so the card list is still empty when buy is tapped: no dialog is started
        // for a result and nothing else is started either.
        ActivityController<UserOpenVipActivity_2> screen = Robolectric.buildActivity(UserOpenVipActivity_2.class).create();
        UserOpenVipActivity_2 buy = screen.get();
        buy.findViewById(R.id.tv_vip_choose_buy).performClick();
        assertNull(shadowOf(buy).getNextStartedActivityForResult());
        assertNull(nextStarted());
        // Once the screen is started and resumed, its cards arrive and buy opens the dialog for
        // card "1", so the early tap left the screen working.
        screen.start().resume().visible();
        open(buy);
        openPay(buy, "1");
    }

    /**
     * A login the server no longer knows: the cards answer code 1 and the screen sends the user to
     * log in; the bill request answers 23, the dialog closes unpaid and sends the user to log in.
     */
    @Test
    public void expiredLoginLeadsToLogin() {
        loginAs("13822220007");
        UserOpenVipActivity_2 buy = open(Robolectric.buildActivity(UserOpenVipActivity_2.class).setup().get());
        // The token is replaced after the cards have loaded, so only the bill request made from
        // the dialog sees the expired login.
        CustomApp.sp.putObject("token", "expired", "s");

        PayActivity_Dialog pay = openPay(buy, "1");
        pay.findViewById(R.id.tv_buyvip_ok).performClick();
        waitFor(pay::isFinishing);
        // The result's "type" extra reads false even against a default of true, so the dialog
        // returned unpaid and then started the login screen.
        assertFalse(shadowOf(pay).getResultIntent().getBooleanExtra("type", true));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Not passed through open(), because a screen whose card request is refused never shows
        // cards.
        Robolectric.buildActivity(UserOpenVipActivity_2.class).setup();
        waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers


    /** Launches the app's home, goes to the user tab and taps its open-VIP row. */
    static UserOpenVipActivity_2 openFromUserTab() {
        // Waits for the home fragment, switches to the user tab and waits for the open-VIP row to
        // be inflated; the loop then discards every start so far, leaving the row tap's intent as
        // the next one.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("HomePageFragment") != null);
        home.findViewById(R.id.ll_user_home).performClick();
        waitFor(() -> home.findViewById(R.id.re_openvip_user) != null);
        while (nextStarted() != null) {
        }
        home.findViewById(R.id.re_openvip_user).performClick();
        Intent intent = nextStarted();
        assertEquals(UserOpenVipActivity_2.class.getName(), intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(UserOpenVipActivity_2.class, intent).setup().get());
    }

    /** Waits until the buying screen shows its cards. */
    static UserOpenVipActivity_2 open(UserOpenVipActivity_2 buy) {
        ListView cards = buy.findViewById(R.id.lv_payvip_choose);
        waitFor(() -> cards.getAdapter().getCount() > 0);
        return buy;
    }

    static void tapCard(UserOpenVipActivity_2 buy, int position) {
        ListView cards = buy.findViewById(R.id.lv_payvip_choose);
        // The position is passed both as the position and as the row id.
        cards.performItemClick(cards.getAdapter().getView(position, null, cards), position, position);
    }

    static void assertCard(UserOpenVipActivity_2 buy, int position, String name, String city, String price,
            boolean selected) {
        ListView cards = buy.findViewById(R.id.lv_payvip_choose);
        View row = cards.getAdapter().getView(position, null, cards);
        assertEquals(name, text(row, R.id.tv_combo_3));
        assertEquals(city, text(row, R.id.tv_vip_tip1));
        assertEquals(price, text(row, R.id.tv_vip_money3));
        // A card counts as selected when its radio shows the checked drawable and its frame was
        // drawn from shape_cir_choose_vip; an unselected card uses shape_phone_login.
        assertEquals(selected, checked(row.findViewById(R.id.rb_vip_3)));
        assertEquals(selected ? R.drawable.shape_cir_choose_vip : R.drawable.shape_phone_login,
                shadowOf(row.findViewById(R.id.re_vip_combo3).getBackground()).getCreatedFromResId());
    }

    /** Taps buy and opens the pay dialog it starts for the card's vcid. */
    static PayActivity_Dialog openPay(UserOpenVipActivity_2 buy, String vcid) {
        buy.findViewById(R.id.tv_vip_choose_buy).performClick();
        // Pops the for-result record, which carries the request code and the vcid extra, and then
        // the matching plain start, so neither is left for later checks.
        ShadowActivity.IntentForResult started = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(PayActivity_Dialog.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(UserOpenVipActivity_2.PAYREQUEST, started.requestCode);
        assertEquals(vcid, started.intent.getStringExtra("vcid"));
        return Robolectric.buildActivity(PayActivity_Dialog.class, started.intent).setup().get();
    }

    /** Hands the finished dialog's result back to the buying screen. */
    static void returnResult(UserOpenVipActivity_2 buy, PayActivity_Dialog pay, boolean paid) {
        // The dialog sets PAYREQUEST as its result code, not RESULT_OK.
        assertEquals(UserOpenVipActivity_2.PAYREQUEST, shadowOf(pay).getResultCode());
        Intent data = shadowOf(pay).getResultIntent();
        // The default is the opposite of the expected value, so a missing "type" extra fails the
        // check: with paid false, the default is true.
        assertEquals(paid, data.getBooleanExtra("type", !paid));
        // The request intent names the dialog class, so the result is delivered to the buying
        // screen as the answer to its pay request.
        shadowOf(buy).receiveResult(new Intent(buy, PayActivity_Dialog.class), shadowOf(pay).getResultCode(), data);
    }

    /** The user's remaining VIP days as the server reports them. */
    static String serverDays() {
        // A one-element array lets the anonymous listener hand its answer out; the code is
        // ignored, and the test waits until any result has arrived.
        final Object[] info = new Object[1];
        UserHttp.getUserinfo(new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int code, Object result) {
                info[0] = result;
            }
        });
        waitFor(() -> info[0] != null);
        return JsUtils.getValueByName("ubalance", (JSONObject) info[0]);
    }

    static boolean checked(View view) {
        // A check mark is recognised by the resource its background drawable was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.checked;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
