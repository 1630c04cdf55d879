package com.privorix.tll.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 10 helpers: clean login state, waits letting frames run, the page's own calls. */
abstract class UserCase extends AppTestCase {

    @Before
    public void resetLogin() {
        CustomApp.outLogin();
        CustomApp.transMap.clear();
        CustomApp.upData.clear();
        CustomApp.setCityId("322");
        CustomApp.setCityname("成都");
        CustomApp.page = 0;
    }

    /** waitFor letting a frame pass each round: a view change's sync barrier holds the answers until a frame. */
    static void waitUi(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets frames and answers run for a while, where nothing should change. */
    static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUi(() -> System.currentTimeMillis() > end);
    }

    /** loadPage, letting frames pass. */
    static String loadUi(WebView x5, String jsFunction) {
        waitUi(() -> html(x5) != null);
        x5.getWebViewClient().onPageFinished(x5, web(x5).getLastLoadDataWithBaseURL().baseUrl);
        waitUi(() -> lastUrl(x5) != null && lastUrl(x5).startsWith("javascript:" + jsFunction + "("));
        return lastUrl(x5);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The class names of the screens started since the last call, oldest first. */
    static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            String name = i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
            names.add(0, name.substring(name.lastIndexOf('.') + 1));
        }
        return names;
    }

    /** Logs in; {token, uid}. */
    static String[] login(String mobile) {
        loginAs(mobile);
        return new String[]{CustomApp.getUserToken(), CustomApp.getUserMsg().optString("uid")};
    }

    /** Logged in here, then the same number logs in on another phone: this token is stale. */
    static void staleLogin(String mobile) {
        loginAs(mobile);
        String mine = CustomApp.getUserToken();
        JSONObject me = CustomApp.getUserMsg();
        loginAs(mobile);
        CustomApp.setUserMsg(me);
        CustomApp.sp.putObject("token", mine, "s");
    }

    /** A call the page makes itself (it loads it as an image). */
    static JSONObject pageCall(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A size x size JPEG, as a camera or the cropper leaves it. */
    static void jpeg(File file, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
