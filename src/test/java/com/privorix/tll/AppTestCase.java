package com.privorix.tll;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.privorix.tll.http.BaseHttp;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the job tests: the stand-in server answers the .example hosts in this JVM, and the app
 * runs under Robolectric from its manifest (CustomApp). Helpers wait for the asynchronous answers
 * and send a page's events to the client that the app set on its X5 WebView.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Each test class begins with the server's seed data. */
    @BeforeClass
    public static void startServer() {
        tllserver.Main.stop();
        tllserver.Main.start();
    }

    /** The loaders spin forever: frames run only when a test advances the clock. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private static final ExecutorService ONE_AT_A_TIME = Executors.newSingleThreadExecutor();

    /**
     * One request at a time: async-http keeps one HttpContext for all its requests, and the
     * httpclient 4.5 that stands in for Android's reads each request's connection from it, so two
     * requests at once could take each other's connection ("Connection has been shut down").
     */
    @Before
    public void oneRequestAtATime() {
        BaseHttp.client.setThreadPool(ONE_AT_A_TIME);
    }

    /**
     * Runs the main looper until the condition holds (HTTP answers arrive there). Each round moves
     * the clock on by one frame, so that a pending layout pass lets the messages behind it run.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                frame();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        frame();
    }

    /** Moves the clock on by one frame and runs what is due. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets pending answers arrive for a while, for cases where nothing should change. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first X5 WebView under the view, depth first. */
    public static WebView findWeb(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWeb(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static WebView findWeb(Activity activity) {
        return findWeb(activity.getWindow().getDecorView());
    }

    public static ShadowWebView web(WebView x5) {
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    /** The HTML template given to the page, or null. */
    public static String html(WebView x5) {
        ShadowWebView.LoadDataWithBaseURL data = web(x5).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /** The last URL loaded into the page (the data pushed in as javascript:fn(json)). */
    public static String lastUrl(WebView x5) {
        return web(x5).getLastLoadedUrl();
    }

    /** Waits for the template, then tells the app the page finished and waits for its data. */
    public static String loadPage(final WebView x5, final String jsFunction) {
        waitFor(() -> html(x5) != null);
        x5.getWebViewClient().onPageFinished(x5, web(x5).getLastLoadDataWithBaseURL().baseUrl);
        waitFor(() -> lastUrl(x5) != null && lastUrl(x5).startsWith("javascript:" + jsFunction + "("));
        return lastUrl(x5);
    }

    /** A link followed in the page; true when the app intercepted it. */
    public static boolean follow(WebView x5, String url) {
        boolean back = x5.getWebViewClient().shouldOverrideUrlLoading(x5, url);
        shadowOf(Looper.getMainLooper()).idle();
        return back;
    }

    /** A resource the page loads (the app watches these for refresh triggers). */
    public static void loadResource(WebView x5, String url) {
        x5.getWebViewClient().onLoadResource(x5, url);
    }

    /** Logs a user in through the app's own calls (getCode, login), as LoginActivity does. */
    public static void loginAs(final String mobile) {
        final Object[] answer = new Object[2];
        UserHttp.getCode(mobile, new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int flag, Object object) {
                answer[0] = flag + " " + object;
            }
        });
        waitFor(() -> answer[0] != null);
        UserHttp.login(mobile, tllserver.Main.lastCode(mobile), CustomApp.cityid,
                new ReListener(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void result(int flag, Object object) {
                        answer[1] = object;
                        if (flag == 0) {
                            CustomApp.setLoginUserMsg((JSONObject) object);
                        }
                    }
                });
        waitFor(() -> answer[1] != null);
        if (!CustomApp.isLogin()) {
            fail("login refused: " + answer[1] + " (code: " + answer[0] + ")");
        }
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
