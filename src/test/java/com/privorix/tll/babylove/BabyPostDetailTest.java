/*
 * Covers PubInfoActivity, a post's detail screen reached from Discover links, along with sharing
 * from it, deleting one's own post, and the ReportActivity form and its refusals. discover opens
 * the baby-love tab and stores the feed's WebView and pushed posts in fields, which pubid and the
 * tests then read. open checks that the next started intent targets the expected screen before
 * building it. Screens built directly receive their post id through CustomApp.transMap, keyed by
 * the activity's simple name, together with the "data" extra that withData sets.
 */
package com.privorix.tll.babylove;

import static com.privorix.tll.babylove.BabyLoveFeedTest.data;
import static com.privorix.tll.babylove.BabyLoveFeedTest.page;
import static com.privorix.tll.babylove.BabyLoveFeedTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.activity.PubInfoActivity;
import com.privorix.tll.activity.ReportActivity;
import com.privorix.tll.fragment.FindFragmnet;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** A post's detail page and sharing it; reporting a post. */
public class BabyPostDetailTest extends AppTestCase {

    /**
     * Both fields are set by discover and stay null in tests that never call it.
     */
    private JSONArray near;
    private WebView findWeb;

    @Before
    public void reset() {
        CustomApp.userMsg = null;
        CustomApp.transMap.clear();
        CustomApp.upData.clear();
    }

    /** The Discover feed on the baby-love tab, as the user opens it. */
    private void discover() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.ll_boby_home));
        findWeb = findWeb(home.getSupportFragmentManager().findFragmentByTag("BodyLikeFragment")
                .getChildFragmentManager().findFragmentByTag("fin").getView());
        near = data(page(findWeb, "Babywap.baby_publish.V.create")).getJSONArray("result");
    }

    /** The feed's post whose text starts so. */
    private String pubid(String text) throws Exception {
        // Returns the first post whose pubcontent starts with the given text, and fails the test
        // if no post matches.
        for (int i = 0; i < near.length(); i++) {
            if (near.getJSONObject(i).getString("pubcontent").startsWith(text)) {
                return near.getJSONObject(i).getString("pubid");
            }
        }
        throw new AssertionError("no post " + text);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Takes one started intent from the queue; the screen is built from it only after its
        // target class has been checked.
        Intent started = nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static Intent withData() {
        // These screens read their post id from transMap only when the intent carries this "data"
        // extra.
        return new Intent().putExtra("data", true);
    }

    @Test
    public void postDetailFromTheFeedAndShareIt() throws Exception {
        loginAs("13700130201");
        discover();
        String pubid = pubid("今天在星星亲子乐园");
        assertTrue(follow(findWeb, "https://app.example/myapp/babywap/baby_pubinfo.html?pubid=" + pubid));
        PubInfoActivity info = open(PubInfoActivity.class);
        WebView x5 = findWeb(info);
        JSONObject pub = data(page(x5, "User.detail.V.create")).getJSONObject("result").getJSONObject("pub");
        assertEquals(pubid, pub.getString("pubid"));
        assertEquals("今天在星星亲子乐园玩了一下午，宝宝不肯回家。", pub.getString("pubcontent"));
        assertEquals(View.VISIBLE, x5.getVisibility());
        // Once the detail data has been pushed, the loader panel is hidden and the WebView is
        // shown.
        assertEquals(View.GONE, info.findViewById(R.id.rl_loader_pubinfo).getVisibility());

        assertTrue(follow(x5, "https://app.example/myapp/userwap/fenxiang.html?pubid=" + pubid));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.rl_friendshare_mettlepg));
        ShareAction share = ShareAction.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.getPlatform());
        // Shared from the detail screen, the title is just the author's name, without the app-name
        // prefix used by the feed's share.
        assertEquals("豆豆妈妈", share.getTitle());
        assertEquals("今天在星星亲子乐园玩了一下午，宝宝不肯回家。", share.getText());
        assertEquals("https://server.example/img/p1.jpg", share.getMedia().asUrlImage());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    /** Logged out the link asks for a login; a post without photo shares the logo; a gone post shows the error panel. */
    @Test
    public void postDetailLoginPhotolessShareAndGonePost() throws Exception {
        discover();
        String photoless = pubid("森林探险营地");
        assertTrue(follow(findWeb, "https://app.example/myapp/babywap/baby_pubinfo.html?pubid=" + photoless));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // While logged out, the post id is left in transMap under LoginActivity, so it can still
        // be read once the login finishes.
        assertEquals(photoless, CustomApp.transMap.get("LoginActivity").get("pubid"));

        loginAs("13700130202");
        // The path uses "Babywap" with a capital B, and the link must still be handled as a detail
        // link.
        assertTrue(follow(findWeb, "https://app.example/myapp/Babywap/baby_pubinfo.html?pubid=" + photoless));
        PubInfoActivity info = open(PubInfoActivity.class);
        WebView x5 = findWeb(info);
        page(x5, "User.detail.V.create");
        follow(x5, "https://app.example/myapp/userwap/fenxiang.html?pubid=" + photoless);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_sineshare_mettlepg));
        ShareAction share = ShareAction.getLastShare();
        assertEquals(SHARE_MEDIA.QQ, share.getPlatform());
        assertEquals("森林探险营地的树屋很适合五岁以上的孩子。", share.getText());
        // A post without photos shares a bitmap rather than an image URL.
        assertNotNull(share.getMedia().asBitmap());

        // The id 999999 is one the server does not know, so the detail screen shows its no-data
        // panel and hides the WebView.
        CustomApp.transMap.put("PubInfoActivity", new HashMap<>(Map.of("pubid", "999999")));
        PubInfoActivity gone = Robolectric.buildActivity(PubInfoActivity.class, withData()).setup().get();
        waitFor(() -> gone.findViewById(R.id.rl_nodata_pubinfo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, findWeb(gone).getVisibility());
        // no entry, as when recreated after process death: it closes and the user stays logged in
        assertTrue(Robolectric.buildActivity(PubInfoActivity.class, withData()).setup().get().isFinishing());
        // Gives any delayed work time to run, so that a logout could show up before the login is
        // checked.
        settle(500);
        assertTrue(CustomApp.isLogin());
    }

    /** The author's own post: the page's delete link closes the detail and refreshes the feeds. */
    @Test
    public void deletingOwnPostClosesDetail() throws Exception {
        loginAs("13700130203");
        // The post is created through UserHttp so the user owns it; the callback's result,
        // converted with toString, is used as its pubid.
        final Object[] made = new Object[1];
        UserHttp.userSay("要删掉的动态", new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int code, Object result) {
                made[0] = result;
            }
        });
        waitFor(() -> made[0] != null);
        CustomApp.transMap.put("PubInfoActivity", new HashMap<>(Map.of("pubid", made[0].toString())));
        PubInfoActivity info = Robolectric.buildActivity(PubInfoActivity.class, withData()).setup().get();
        WebView x5 = findWeb(info);
        // The pushed detail marks the post as the user's own, which makes the page show a delete
        // button.
        assertTrue(data(page(x5, "User.detail.V.create")).getJSONObject("result").getJSONObject("pub").getBoolean("mine"));
        // the page's delete button: its own call, then the link
        String delete = "https://app.example/app/babylove/deleate_publish.json?pubid=" + made[0] + "&token=" + CustomApp.getUserToken();
        try (InputStream in = new URL(delete).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("已删除"));
        }
        loadResource(x5, delete);
        // A detail link with "&type=delete" closes the detail screen, flags Discover for a refresh
        // and starts no other screen.
        assertTrue(follow(x5, "https://app.example/myapp/babywap/baby_pubinfo.html?pubid=" + made[0] + "&type=delete"));
        assertTrue(info.isFinishing());
        assertTrue(CustomApp.isUpdata(FindFragmnet.class));
        assertNull(nextStarted());
    }

    @Test
    public void reportAPostFromTheFeed() throws Exception {
        loginAs("13700130204");
        discover();
        String pubid = pubid("森林探险营地");
        assertTrue(follow(findWeb, "https://app.example/myapp/babywap/report.html?pubid=" + pubid));
        ReportActivity report = open(ReportActivity.class);
        EditText reason = report.findViewById(R.id.ed_msg_report);
        TextView counter = report.findViewById(R.id.tv_surplus_report);
        // The counter starts from a limit of 50; two characters of input leave 48, and clearing
        // the text restores the starting message.
        assertEquals("最多输入50字", counter.getText().toString());
        reason.setText("广告");
        assertEquals("还可以输入48字", counter.getText().toString());
        reason.setText("");
        assertEquals("最多输入50字", counter.getText().toString());

        reason.setText("   ");
        // Whitespace-only input counts as empty, so it is refused with a toast and the screen
        // stays open.
        tap(report.findViewById(R.id.tv_save_report));
        assertEquals("请输入举报事项！", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        reason.setText("发布虚假广告");
        tap(report.findViewById(R.id.tv_save_report));
        waitFor(report::isFinishing);
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
    }

    /** A gone post and a lost login are told and keep the report screen; without data it closes. */
    @Test
    public void reportRefusalsKeepTheScreen() {
        loginAs("13700130205");
        CustomApp.transMap.put("ReportActivity", new HashMap<>(Map.of("pubid", "999999")));
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, withData()).setup().get();
        ((EditText) report.findViewById(R.id.ed_msg_report)).setText("不当内容");
        tap(report.findViewById(R.id.tv_save_report));
        // The server's refusal for an unknown post comes back asynchronously as a toast, and the
        // form stays open for another try.
        waitFor(() -> "动态不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());

        // Clearing userMsg logs the user out locally, and the next submit is refused at once
        // without closing the screen.
        CustomApp.userMsg = null;
        tap(report.findViewById(R.id.tv_save_report));
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        // Without the "data" extra the report screen has no post to report, and it must close
        // during setup.
        assertTrue(Robolectric.buildActivity(ReportActivity.class).setup().get().isFinishing());
    }
}
