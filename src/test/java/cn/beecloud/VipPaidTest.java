/*
 * Robolectric tests of buying VIP through PayActivity_Dialog with BCPay.paid set to true.
 * paidBillConfirmsAndOpensVip goes from HomeActivity's user tab through the card list and the pay
 * dialog and marks the bill paid on tllserver.Main. It then checks the returned result, the
 * category tab, the remaining-days text and the VIP status list.
 * sdkSuccessWithoutPaidBillAddsNoDays never marks the bill and checks the failure toast, the false
 * result and zero server days. Both tests rely on the static state reset before each run.
 */
package cn.beecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.PayActivity_Dialog;
import com.privorix.tll.activity.UserOpenVipActivity;
import com.privorix.tll.activity.UserOpenVipActivity_2;
import com.privorix.tll.activity.UserSetMsgActivity;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.utils.JsUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The paid path: the BeeCloud stand-in is set to answer paid (only a test in this
 * package can), and only a bill the server also knows as paid gives VIP days.
 */
public class VipPaidTest extends AppTestCase {

    @Before
    public void reset() {
        // BCPay.paid is static and shared by every test in the process, so it is cleared before
        // each test as well as after it.
        BCPay.paid = false;
        // Logging out and clearing upData, transMap and page makes each test start from the same
        // CustomApp state, whatever ran before it.
        CustomApp.outLogin();
        CustomApp.upData.clear();
        CustomApp.transMap.clear();
        CustomApp.page = 0;
        // Same id and name as the single city in DefConfig.getCity_def.
        CustomApp.setCityId("322");
        CustomApp.setCityname("成都");
    }

    @After
    public void unpaid() {
        // @After runs even when a test fails, so a paid flag set partway through never reaches the
        // next test.
        BCPay.paid = false;
    }

    /**
     * Paid and confirmed: pay_ok answers 0, the app goes to the category tab, the user tab then
     * shows the days and the status screen says the VIP is open.
     */
    @Test
    public void paidBillConfirmsAndOpensVip() {
        // Each test logs in with a different account, so VIP days granted in one cannot change the
        // other's checks.
        loginAs("13833330001");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // setup() returns before the home page fragment exists, so the test waits until the
        // fragment tagged HomePageFragment has been added.
        waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag("HomePageFragment") != null);
        home.get().findViewById(R.id.ll_user_home).performClick();
        // Waits until the user tab's views exist, then confirms the open-VIP prompt is visible
        // before buying.
        waitFor(() -> home.get().findViewById(R.id.re_openvip_user) != null);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.tv_openvip_user).getVisibility());
        // Drains every intent started so far, so the next nextStarted() returns the one started by
        // the click below.
        while (nextStarted() != null) {
        }
        home.get().findViewById(R.id.re_openvip_user).performClick();
        // Robolectric does not launch started activities by itself, so the buy screen is built
        // from the started intent.
        UserOpenVipActivity_2 buy = Robolectric.buildActivity(UserOpenVipActivity_2.class, nextStarted()).setup().get();
        // Home is paused and stopped while the buy screen is in front; the restart() call further
        // down continues from this stopped state.
        home.pause().stop();
        ListView cards = buy.findViewById(R.id.lv_payvip_choose);
        // Waits for the card list to hold its three entries before opening the pay dialog.
        waitFor(() -> cards.getAdapter().getCount() == 3);

        PayActivity_Dialog pay = openPay(buy);
        // Set after the dialog is open, so BCPay answers paid for the payment that the click
        // starts.
        BCPay.paid = true;
        pay.findViewById(R.id.tv_buyvip_ok).performClick();
        // Marks the bill's bsn paid on tllserver.Main; a true return means the server knew that
        // bill number.
        assertTrue(tllserver.Main.markPaid(JsUtils.getValueByName("bsn", billOf(pay))));
        waitFor(pay::isFinishing);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        // The false default makes a missing "type" extra fail this check, so only an explicit true
        // passes.
        assertTrue(shadowOf(pay).getResultIntent().getBooleanExtra("type", false));
        // Robolectric does not pass results between activities by itself, so the dialog's result
        // code and intent are handed to the buy screen's onActivityResult here.
        shadowOf(buy).receiveResult(new Intent(buy, PayActivity_Dialog.class), shadowOf(pay).getResultCode(),
                shadowOf(pay).getResultIntent());

        // After a confirmed payment the buy screen finishes and starts HomeActivity.
        assertTrue(buy.isFinishing());
        Intent back = nextStarted();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The intent goes to the existing home activity rather than a new one, and the activity is
        // then brought back to resumed.
        home.newIntent(back).restart().resume();
        waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag("OpenHapplyFragment") != null);
        // Page 1 is the category tab, the one holding the fragment tagged OpenHapplyFragment.
        assertEquals(1, CustomApp.page);
        assertTrue(home.get().getSupportFragmentManager().findFragmentByTag("OpenHapplyFragment").isVisible());

        home.get().findViewById(R.id.ll_user_home).performClick();
        // Waits until the user tab shows 31 remaining days; the prompt to open VIP must then be
        // gone.
        waitFor(() -> "剩余使用天数:31".equals(((TextView) home.get().findViewById(R.id.tv_days_user)).getText().toString()));
        assertEquals(View.GONE, home.get().findViewById(R.id.tv_openvip_user).getVisibility());

        // The profile screen leads to the VIP status list. Its first row must read as opened and
        // hide its action view.
        UserSetMsgActivity profile = Robolectric.buildActivity(UserSetMsgActivity.class).setup().get();
        profile.findViewById(R.id.re_setmsg_vipright).performClick();
        UserOpenVipActivity status = Robolectric.buildActivity(UserOpenVipActivity.class, nextStarted()).setup().get();
        ListView list = status.findViewById(R.id.lv_myvip_uservip);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("已开通VIP", ((TextView) row.findViewById(R.id.tv_user_vip_tip1)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_action_itemmyvip).getVisibility());
        // Clicking an opened VIP row only shows a toast; the assertNull below confirms that no
        // screen was started.
        list.performItemClick(row, 0, 0);
        assertEquals("您已经是童乐乐会员！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    /** The stand-in says paid but the server has no payment for the bill: no VIP days, screen stays. */
    @Test
    public void sdkSuccessWithoutPaidBillAddsNoDays() {
        loginAs("13833330002");
        // Opened directly, without going through HomeActivity.
        UserOpenVipActivity_2 buy = Robolectric.buildActivity(UserOpenVipActivity_2.class).setup().get();
        ListView cards = buy.findViewById(R.id.lv_payvip_choose);
        waitFor(() -> cards.getAdapter().getCount() == 3);
        PayActivity_Dialog pay = openPay(buy);
        // The flag is set, but the bill is never marked paid on the server, so confirmation fails.
        BCPay.paid = true;
        pay.findViewById(R.id.tv_buyvip_ok).performClick();
        waitFor(pay::isFinishing);
        assertEquals("支付确认失败！", ShadowToast.getTextOfLatestToast());
        // The true default makes a missing "type" extra fail this check, so the dialog must send
        // an explicit false.
        assertFalse(shadowOf(pay).getResultIntent().getBooleanExtra("type", true));
        shadowOf(buy).receiveResult(new Intent(buy, PayActivity_Dialog.class), shadowOf(pay).getResultCode(),
                shadowOf(pay).getResultIntent());
        // After a failed confirmation the buy screen stays open.
        assertFalse(buy.isFinishing());
        // "0" means the server added no days for this account.
        assertEquals("0", serverDays());
    }

    // ------------------------------------------------------------------ helpers


    private static PayActivity_Dialog openPay(UserOpenVipActivity_2 buy) {
        buy.findViewById(R.id.tv_vip_choose_buy).performClick();
        // The recorded start, request code included, supplies the intent used to build the dialog,
        // so the dialog gets the extras the buy screen put in.
        ShadowActivity.IntentForResult started = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(PayActivity_Dialog.class.getName(), nextStarted().getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity_Dialog.class, started.intent).setup().get();
    }

    /**
     * Runs the main looper one message at a time (the clock moving on so that frames come) until
     * the dialog holds the server's bill. The stand-in's answer, posted after that, has not been
     * handled yet, so the pay service can report the bill paid to the server first, as it would
     * before the app asks for confirmation.
     */
    private static JSONObject billOf(PayActivity_Dialog pay) {
        try {
            // billJsobject is private in PayActivity_Dialog, so it is read by reflection, and
            // renaming that field breaks this helper at run time.
            Field bill = PayActivity_Dialog.class.getDeclaredField("billJsobject");
            bill.setAccessible(true);
            // A 15-second wall-clock limit; fail throws, so the loop cannot spin forever.
            long end = System.currentTimeMillis() + 15000;
            while (bill.get(pay) == null) {
                if (System.currentTimeMillis() > end) {
                    fail("no bill");
                }
                // Moving the shadow clock by 1 ms before each task lets delayed messages become
                // due one at a time.
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                shadowOf(Looper.getMainLooper()).runOneTask();
                // The real sleep gives other threads time to post their work to the main looper.
                Thread.sleep(1);
            }
            return (JSONObject) bill.get(pay);
        } catch (ReflectiveOperationException | InterruptedException e) {
            // Reflection and interrupt failures surface as test failures.
            throw new AssertionError(e);
        }
    }

    private static String serverDays() {
        // The one-element array lets the anonymous listener pass its result out, and the wait ends
        // once a non-null result has been stored.
        final Object[] info = new Object[1];
        UserHttp.getUserinfo(new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int code, Object result) {
                info[0] = result;
            }
        });
        waitFor(() -> info[0] != null);
        // Read as text, so a missing ubalance gives "" rather than "0".
        return JsUtils.getValueByName("ubalance", (JSONObject) info[0]);
    }
}
