package com.privorix.tll.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** Job 2: the user tab (UserMsgFragment) logged out and logged in. */
public class UserTabTest extends UserCase {

    private static final String T = "http://tll.example/app/";

    private static HomeActivity userTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_user_home).performClick();
        waitUi(() -> home.findViewById(R.id.tv_nickname_home) != null);
        return home;
    }

    /** The picture shown was made from the uploaded 37 x 37 one (Robolectric's bitmaps carry no pixels). */
    private static boolean showsUpload(Drawable d) {
        return d instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) d).getBitmap()).getDescription().contains("width 37 and height 37");
    }

    /** Logged out: the logged-out summary, and every account row leads to the login. */
    @Test
    public void loggedOutRowsLeadToLogin() {
        HomeActivity h = userTab();
        waitUi(() -> text(h, R.id.tv_nickname_home).equals("登录"));
        assertEquals("0关注 0粉丝 剩余使用天数:0", text(h, R.id.tv_focus_home) + " " + text(h, R.id.tv_fans_home)
                + " " + text(h, R.id.tv_days_user));
        assertEquals(View.VISIBLE, h.findViewById(R.id.tv_openvip_user).getVisibility());
        for (int id : new int[]{R.id.tv_jindou_user, R.id.tv_city_user, R.id.tv_sysalert_user}) {
            assertEquals(View.GONE, h.findViewById(id).getVisibility());
        }
        started();
        for (int id : new int[]{R.id.img_user_home, R.id.tv_nickname_home, R.id.tv_focus_home, R.id.tv_fans_home,
                R.id.re_openvip_user, R.id.re_jindou_user, R.id.re_city_user, R.id.re_dingdan_user,
                R.id.re_invite_user, R.id.re_systimwarn_user}) {
            h.findViewById(id).performClick();
            assertEquals(Collections.singletonList("LoginActivity"), started());
        }
        h.findViewById(R.id.re_online_user).performClick();
        h.findViewById(R.id.re_set_user).performClick();
        assertEquals(Arrays.asList("UserOnlineActivity", "UserSetActivity"), started());
    }

    /** Logged in: avatar, nickname, follows, fans, VIP days, beans, city and the unread badge; each row opens its screen. */
    @Test
    public void loggedInShowsAccount() throws Exception {
        String[] b = login("13820000002"), a = login("13820000001");
        pageCall(T + "user/attention_user.json?uid=" + a[1] + "&token=" + b[0]);
        pageCall(T + "user/attention_user.json?uid=" + b[1] + "&token=" + a[0]);
        pageCall(T + "venue/follow_venue.json?vid=101&token=" + a[0]);
        String bid = pageCall(T + "pay/pay_ask.json?vcid=1&token=" + a[0]).getJSONObject("result").getString("bid");
        tllserver.Main.markPaid(bid);
        assertEquals(0, pageCall(T + "pay/pay_ok.json?bid=" + bid + "&token=" + a[0]).getInt("statu"));
        File red = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg");
        jpeg(red, 37, Color.RED);
        Object[] up = new Object[1];
        UserHttp.upUserHeader(red, new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int statu, Object objs) {
                up[0] = statu;
            }
        });
        waitFor(() -> up[0] != null);

        HomeActivity h = userTab();
        waitUi(() -> text(h, R.id.tv_sysalert_user).equals("3"));
        assertEquals("用户0001 2关注 1粉丝 剩余使用天数:31 10个 成都", text(h, R.id.tv_nickname_home) + " "
                + text(h, R.id.tv_focus_home) + " " + text(h, R.id.tv_fans_home) + " " + text(h, R.id.tv_days_user)
                + " " + text(h, R.id.tv_jindou_user) + " " + text(h, R.id.tv_city_user));
        assertEquals(View.GONE, h.findViewById(R.id.tv_openvip_user).getVisibility());
        assertEquals(View.VISIBLE, h.findViewById(R.id.tv_sysalert_user).getVisibility());
        ImageView avatar = h.findViewById(R.id.img_user_home);
        waitUi(() -> showsUpload(avatar.getDrawable()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        started();
        for (int id : new int[]{R.id.img_user_home, R.id.tv_focus_home, R.id.tv_fans_home, R.id.re_openvip_user,
                R.id.re_jindou_user, R.id.re_city_user, R.id.re_dingdan_user, R.id.re_invite_user,
                R.id.re_systimwarn_user, R.id.re_online_user, R.id.re_set_user}) {
            h.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("UserCenterActivity", "UserMyFocusActivity", "UserMyFensActivity",
                "UserOpenVipActivity_2", "BeansActivity", "UserMyCityActivity", "ReservationActivity",
                "UserSharedActivity", "UserSysAlertActivity", "UserOnlineActivity", "UserSetActivity"), started());
    }
}
