package com.privorix.tll.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the user tests: clean login state, a login or a stale one, the page's own calls, JPEG files. */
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
