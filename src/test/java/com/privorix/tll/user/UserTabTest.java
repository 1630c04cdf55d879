package com.privorix.tll.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Job 2: the user tab (UserMsgFragment) logged out and logged in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTabTest extends UserCase {

    private static final String T = "http://tll.example/app/";

    private static HomeActivity userTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_user_home).performClick();
        waitUi(() -> home.findViewById(R.id.tv_nickname_home) != null);
        return home;
    }

    private static boolean isRed(Drawable d) {
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(c) > 200 && Color.green(c) < 60;
    }

    /** Logged out: the summary is the logged-out one and every account row leads to the login. */
    @Test
    public void loggedOutRowsLeadToLogin() {
        HomeActivity h = userTab();
        waitUi(() -> text(h, R.id.tv_nickname_home).equals("登录"));
        assertEquals("0关注", text(h, R.id.tv_focus_home));
        assertEquals("0粉丝", text(h, R.id.tv_fans_home));
        assertEquals("剩余使用天数:0", text(h, R.id.tv_days_user));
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
        assertEquals(java.util.Arrays.asList("UserOnlineActivity", "UserSetActivity"), started());
    }

    /** Logged in: avatar, nickname, follows, fans, VIP days, beans, city and the unread badge; each row opens its screen. */
    @Test
    public void loggedInShowsAccount() throws Exception {
        loginAs("13820000002");
        String tokB = CustomApp.getUserToken(), uidB = CustomApp.getUserMsg().getString("uid");
        loginAs("13820000001");
        String tokA = CustomApp.getUserToken(), uidA = CustomApp.getUserMsg().getString("uid");
        pageCall(T + "user/attention_user.json?uid=" + uidA + "&token=" + tokB);
        pageCall(T + "user/attention_user.json?uid=" + uidB + "&token=" + tokA);
        pageCall(T + "venue/follow_venue.json?vid=101&token=" + tokA);
        String bid = pageCall(T + "pay/pay_ask.json?vcid=1&token=" + tokA).getJSONObject("result").getString("bid");
        tllserver.Main.markPaid(bid);
        assertEquals(0, pageCall(T + "pay/pay_ok.json?bid=" + bid + "&token=" + tokA).getInt("statu"));
        File red = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(red)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final Object[] up = new Object[1];
        UserHttp.upUserHeader(red, new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int statu, Object objs) {
                up[0] = statu;
            }
        });
        waitFor(() -> up[0] != null);

        HomeActivity h = userTab();
        waitUi(() -> text(h, R.id.tv_sysalert_user).equals("3"));
        assertEquals("用户0001", text(h, R.id.tv_nickname_home));
        assertEquals("2关注", text(h, R.id.tv_focus_home));
        assertEquals("1粉丝", text(h, R.id.tv_fans_home));
        assertEquals("剩余使用天数:31", text(h, R.id.tv_days_user));
        assertEquals(View.GONE, h.findViewById(R.id.tv_openvip_user).getVisibility());
        assertEquals("10个", text(h, R.id.tv_jindou_user));
        assertEquals("成都", text(h, R.id.tv_city_user));
        assertEquals(View.VISIBLE, h.findViewById(R.id.tv_sysalert_user).getVisibility());
        ImageView avatar = h.findViewById(R.id.img_user_home);
        waitUi(() -> isRed(avatar.getDrawable()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        started();
        int[] rows = {R.id.img_user_home, R.id.tv_focus_home, R.id.tv_fans_home, R.id.re_openvip_user,
                R.id.re_jindou_user, R.id.re_city_user, R.id.re_dingdan_user, R.id.re_invite_user,
                R.id.re_systimwarn_user, R.id.re_online_user, R.id.re_set_user};
        String[] screens = {"UserCenterActivity", "UserMyFocusActivity", "UserMyFensActivity", "UserOpenVipActivity_2",
                "BeansActivity", "UserMyCityActivity", "ReservationActivity", "UserSharedActivity",
                "UserSysAlertActivity", "UserOnlineActivity", "UserSetActivity"};
        for (int i = 0; i < rows.length; i++) {
            h.findViewById(rows[i]).performClick();
            assertEquals(Collections.singletonList(screens[i]), started());
        }
    }
}
