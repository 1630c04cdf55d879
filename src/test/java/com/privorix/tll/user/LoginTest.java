/*
 * Exercises LoginActivity's SMS login against the server: the phone and code checks, the countdown
 * after a code is sent, a wrong code and a right one. It also covers CustomApp's login state, the
 * codes on which ReListener opens the login screen, and BeansCode.getCodeBoolean's sets of codes.
 * The countdown runs on a thread nested in LoginActivity, and runOutCountdown interrupts it until
 * it ends, so the test does not wait out the full minute.
 */
package com.privorix.tll.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.activity.UserMyFensActivity;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.utils.code.BeansCode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

/** SMS login and the rules it rests on: CustomApp's login state, the not-logged-in codes. */
public class LoginTest extends UserCase {

    /** An interrupt ends the countdown's sleep early (the tick still counts): run it out. */
    private static void runOutCountdown() throws InterruptedException {
        // Any thread whose class name starts with LoginActivity's name, such as an inner class, is
        // interrupted every 2 ms until it ends.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            while (t.getClass().getName().startsWith(LoginActivity.class.getName()) && t.isAlive()) {
                t.interrupt();
                Thread.sleep(2);
            }
        }
    }

    /** A malformed number is refused; a code comes with a countdown; a wrong code shows the server's text. */
    @Test
    public void smsLogin() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = a.findViewById(R.id.ed_name_login), code = a.findViewById(R.id.ed_passwrd_login);
        TextView label = a.findViewById(R.id.tv_get_login);
        View get = a.findViewById(R.id.re_get_login);
        // Ten digits: refused before any request, and the button stays clickable.
        mobile.setText("1381000001");
        get.performClick();
        assertEquals("请输入正确的手机号码！", toast());
        assertTrue(get.isClickable());

        mobile.setText("13810000001");
        get.performClick();
        // The label reading 59s shows the countdown has started; the button is disabled while it
        // runs.
        waitFor(() -> label.getText().toString().equals("59s"));
        waitFor(() -> "验证码发送成功！".equals(toast()));
        assertFalse(get.isClickable());
        runOutCountdown();
        // When the countdown ends, the label returns and the button becomes clickable again.
        waitFor(() -> label.getText().toString().equals("获取验证码"));
        assertTrue(get.isClickable());

        code.setText("99999");
        a.findViewById(R.id.tv_log_login).performClick();
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code keeps the screen open and logged out, with the loader hidden.
        assertFalse(CustomApp.isLogin() || a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.iv_loader_login).getVisibility());

        // The real code is taken from the server's record for this number.
        code.setText(tllserver.Main.lastCode("13810000001"));
        a.findViewById(R.id.tv_log_login).performClick();
        waitFor(a::isFinishing);
        assertTrue(CustomApp.isLogin());
        // The token shown in the user data is the one stored in preferences under "token".
        assertEquals(CustomApp.getUserMsg().optString("token"), CustomApp.sp.getObject("token", "", "s"));
        // A login flags both the user tab and the venue tab for a refresh.
        assertEquals("updata updata", CustomApp.upData.get("UserMsgFragment") + " " + CustomApp.upData.get("OpenHapplyFragment"));
    }

    /** The login button's own checks (StringUtils isNumeric / isMobileNO) stop the request. */
    @Test
    public void loginChecksNumberAndCode() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds a phone number, a code and the expected toast: a letter in the number, a
        // number starting with 2, an empty code, and a letter in the code.
        String[][] cases = {{"1381000000a", "1234", "电话号码格式错误！"}, {"23810000002", "1234", "电话号码格式错误！"},
                {"13810000002", "", "验证码格式错误！"}, {"13810000002", "12a4", "验证码格式错误！"}};
        for (String[] c : cases) {
            ((EditText) a.findViewById(R.id.ed_name_login)).setText(c[0]);
            ((EditText) a.findViewById(R.id.ed_passwrd_login)).setText(c[1]);
            a.findViewById(R.id.tv_log_login).performClick();
            assertEquals(c[2], toast());
        }
        assertEquals(View.GONE, a.findViewById(R.id.iv_loader_login).getVisibility());
        // After a pause, still logged out and the screen still open, so none of the cases sent a
        // request.
        settle(300);
        assertFalse(CustomApp.isLogin() || a.isFinishing());
    }

    /** Token stored with the user; isLogin needs both; outLogin clears; getToken falls back to a guest token. */
    @Test
    public void loginState() throws Exception {
        loginAs("13810000003");
        assertEquals(CustomApp.getUserToken(), CustomApp.getToken());
        // Replacing the user data keeps the login, because the stored token is unchanged.
        CustomApp.setUserMsg(new JSONObject("{\"unickname\":\"x\"}"));
        assertTrue(CustomApp.isLogin());
        // An empty stored token ends the login even though the user data remains.
        CustomApp.sp.putObject("token", "", "s");
        assertFalse(CustomApp.isLogin());
        CustomApp.outLogin();
        assertNull(CustomApp.getUserMsg());
        assertEquals("", CustomApp.getUserToken());
        ((CustomApp) app()).getReamToken();
        waitFor(() -> CustomApp.getToken().startsWith("g"));
    }

    /** ReListener: 2 and 23 open the login, other codes show their text; BeansCode's sets. */
    @Test
    public void notLoggedInCodes() {
        ReListener l = new ReListener(Robolectric.buildActivity(LoginActivity.class).setup().get());
        l.result(2, "请先登录");
        l.result(23, "登录已失效，请重新登录");
        l.result(5, "没有要修改的内容");
        // started() lists starts oldest first: one login screen each for codes 2 and 23. Code 5
        // only shows its text.
        assertEquals(Arrays.asList("LoginActivity", "LoginActivity"), started());
        assertEquals("没有要修改的内容", toast());

        BeansCode beans = new BeansCode();
        // 0, 34 and 52 answer true even when the callback returns false.
        for (int code : new int[]{0, 34, 52}) {
            assertTrue(beans.getCodeBoolean(() -> false, code));
        }
        // For these codes the answer depends on the callback: false from a callback returning
        // false, true when no callback is given.
        for (int code : new int[]{1, 505, 1000}) {
            assertFalse(beans.getCodeBoolean(() -> false, code));
            assertTrue(beans.getCodeBoolean(null, code));
        }
        // Code 3 answers false even with no callback.
        assertFalse(beans.getCodeBoolean(null, 3));
    }

    /** A token the server no longer knows: a data page answers 1, the app logs out, opens the login, closes. */
    @Test
    public void expiredTokenOnDataPage() {
        staleLogin("13810000004");
        // Drains the starts left over from the logins, so only the data page's starts are counted
        // below.
        started();
        UserMyFensActivity fans = Robolectric.buildActivity(UserMyFensActivity.class).setup().get();
        // The data page's answer logs the app out, opens the login screen once and closes the
        // page.
        waitFor(fans::isFinishing);
        assertFalse(CustomApp.isLogin());
        assertEquals(Collections.singletonList("LoginActivity"), started());
    }
}
