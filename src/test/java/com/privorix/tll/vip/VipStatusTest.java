/*
 * Opens the VIP status screen, UserOpenVipActivity, either from the profile's VIP row or directly,
 * and draws the single row of its list to read the name, state and action texts. Tapping that row
 * leads to the buying screen. The status is drawn from the user message cached in CustomApp; a
 * refresh flag makes the screen fetch userinfo again on resume, store the answer in CustomApp and
 * in the "usermsg" preference, and clear its flag.
 */
package com.privorix.tll.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.UserOpenVipActivity;
import com.privorix.tll.activity.UserOpenVipActivity_2;
import com.privorix.tll.activity.UserSetMsgActivity;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.UpDataFactroy;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The VIP status screen opened from the profile's VIP row. */
public class VipStatusTest extends AppTestCase {

    @Before
    public void reset() {
        // Static login, flags and city live in CustomApp, so they are reset before each test.
        CustomApp.outLogin();
        CustomApp.upData.clear();
        CustomApp.transMap.clear();
        CustomApp.setCityId("322");
        CustomApp.setCityname("成都");
    }

    /** The profile row opens the status screen; a user without days sees 未开通/开通 and goes to buying. */
    @Test
    public void profileRowShowsNotOpenAndLeadsToBuying() {
        loginAs("13811110001");
        UserSetMsgActivity profile = Robolectric.buildActivity(UserSetMsgActivity.class).setup().get();
        profile.findViewById(R.id.re_setmsg_vipright).performClick();
        Intent started = nextStarted();
        assertEquals(UserOpenVipActivity.class.getName(), started.getComponent().getClassName());
        UserOpenVipActivity status = Robolectric.buildActivity(UserOpenVipActivity.class, started).setup().get();

        // With no remaining days, the row shows the default name, 未开通 and a visible 开通 action.
        View row = row(status);
        assertEquals("童乐乐VIP", text(row, R.id.tv_user_vip_tip1));
        assertEquals("未开通", text(row, R.id.tv_user_vip_state));
        assertEquals("开通", text(row, R.id.tv_action_itemmyvip));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_action_itemmyvip).getVisibility());

        tap(status, row);
        assertEquals(UserOpenVipActivity_2.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Remaining days that are not a plain number count as not open; a refresh flag ("all", set
     * after a payment) reloads userinfo on resume and redraws the row from the server's answer.
     */
    @Test
    public void nonNumericDaysCountAsNotOpenAndRefreshRedraws() {
        loginAs("13811110002");
        // Edits the cached user message before the screen is created, so the first draw uses these
        // local values: the name 旧名 and -5 days, which displays as 未开通.
        JsUtils.putJsobjectString(CustomApp.getUserMsg(), "ubalance", "-5");
        JsUtils.putJsobjectString(CustomApp.getUserMsg(), "umenu", "旧名");
        ActivityController<UserOpenVipActivity> screen = Robolectric.buildActivity(UserOpenVipActivity.class).setup();
        UserOpenVipActivity status = screen.get();
        View row = row(status);
        assertEquals("旧名", text(row, R.id.tv_user_vip_tip1));
        assertEquals("未开通", text(row, R.id.tv_user_vip_state));
        tap(status, row);
        assertEquals(UserOpenVipActivity_2.class.getName(), nextStarted().getComponent().getClassName());

        // Sets the refresh flag; the pause and resume then make the screen reload userinfo, so the
        // test waits until the cached ubalance becomes "0".
        UpDataFactroy.UpDataUrl("all");
        screen.pause().resume();
        waitFor(() -> "0".equals(JsUtils.getValueByName("ubalance", CustomApp.getUserMsg())));
        row = row(status);
        // The row is drawn again from the server's answer: the local name edit is gone and the
        // state is still 未开通.
        assertEquals("童乐乐VIP", text(row, R.id.tv_user_vip_tip1));
        assertEquals("未开通", text(row, R.id.tv_user_vip_state));
        assertEquals("0", JsUtils.getValueByName("ubalance",
                JsUtils.getJsobjectByJsString((String) CustomApp.sp.getObject("usermsg", "", "s"))));
        assertFalse(CustomApp.upData.containsKey("UserOpenVipActivity"));
    }


    /** Draws the one row of the status list as the ListView would. */
    static View row(UserOpenVipActivity status) {
        // Draws position 0 through the adapter with no recycled view, independent of the list's
        // layout.
        ListView list = status.findViewById(R.id.lv_myvip_uservip);
        return list.getAdapter().getView(0, null, list);
    }

    static void tap(UserOpenVipActivity status, View row) {
        ListView list = status.findViewById(R.id.lv_myvip_uservip);
        list.performItemClick(row, 0, 0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
