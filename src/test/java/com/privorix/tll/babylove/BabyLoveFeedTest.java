/*
 * Exercises the baby-love tab of HomeActivity: the Discover feed (FindFragmnet, tag "fin"), the
 * Following feed (AttentionFragment, tag "att"), sharing through CustomShareDialog, the refresh
 * flags set by UpDataFactroy and restoring the tab after recreation. Each feed is a WebView that
 * first loads an html template; the app then pushes JSON into it through a "javascript:fn(...)"
 * URL. The static helpers page, data, tap and view are also imported by BabyPostDetailTest: page
 * waits for the template, reports the page as finished and returns the pushed call, and data
 * parses that call's argument. reset clears static CustomApp state because login, transMap and
 * upData persist between tests.
 */
package com.privorix.tll.babylove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.customview.CustomShareDialog;
import com.privorix.tll.fragment.AttentionFragment;
import com.privorix.tll.fragment.BodyLikeFragment;
import com.privorix.tll.fragment.FindFragmnet;
import com.privorix.tll.utils.UpDataFactroy;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** The baby-love tab's Discover and Following feeds, and sharing a post. */
public class BabyLoveFeedTest extends AppTestCase {

    @Before
    public void reset() {
        // userMsg, transMap and upData are static, so a login, a pending pubid or a refresh flag
        // from an earlier test would otherwise leak into this one.
        CustomApp.userMsg = null;
        CustomApp.transMap.clear();
        CustomApp.upData.clear();
    }

    /**
     * Takes the text between the first '(' and the last ')' and parses it as a JSONObject. For
     * example, "javascript:A.V.create({\"result\":[]})" gives {"result":[]}. Parentheses nested
     * inside the JSON survive because the end is found with lastIndexOf. A string without
     * parentheses throws StringIndexOutOfBoundsException.
     */
    static JSONObject data(String jsUrl) throws Exception {
        return new JSONObject(jsUrl.substring(jsUrl.indexOf('(') + 1, jsUrl.lastIndexOf(')')));
    }


    /** The template, then the page finished, then (when fn is given) the data pushed in. */
    static String page(WebView x5, String fn) {
        waitFor(() -> html(x5) != null);
        // onPageFinished is called by hand with the template's own base URL; the feed's data push
        // waits on this call, so it must come after the template is loaded.
        x5.getWebViewClient().onPageFinished(x5, web(x5).getLastLoadDataWithBaseURL().baseUrl);
        // A null fn lets callers stop once the page is finished, for example when the feed shows
        // an empty panel and no data call is expected.
        if (fn == null) return null;
        waitFor(() -> lastUrl(x5) != null && lastUrl(x5).startsWith("javascript:" + fn + "("));
        return lastUrl(x5);
    }

    static void tap(View v) {
        v.performClick();
        // Clicks, then calls waitFor with a condition that is already true; callers use this
        // wherever a click's effects are not immediate.
        waitFor(() -> true);
    }

    static View view(Fragment f, int id) {
        // Throws NullPointerException if the fragment has no view yet, so callers use it only
        // after the tab has been shown.
        return f.getView().findViewById(id);
    }

    @Test
    public void discoverAndFollowingFeedsThenShareAPost() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.ll_boby_home));
        Fragment body = home.getSupportFragmentManager().findFragmentByTag("BodyLikeFragment");
        Fragment find = body.getChildFragmentManager().findFragmentByTag("fin");
        assertTrue(find instanceof FindFragmnet);
        WebView findWeb = findWeb(find.getView());
        JSONArray near = data(page(findWeb, "Babywap.baby_publish.V.create")).getJSONArray("result");
        assertTrue(near.toString().contains("今天在星星亲子乐园玩了一下午"));
        assertTrue(near.toString().contains("森林探险营地的树屋"));
        // The first Discover post's author uid is kept for the follow request made later.
        String uid = near.getJSONObject(0).getJSONObject("user").getString("uid");

        // Following while logged out asks for a login
        tap(view(body, R.id.tv_attention_bobylick));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        loginAs("13700130001");
        // The same click, now logged in, must show the Following fragment in place of starting
        // LoginActivity.
        tap(view(body, R.id.tv_attention_bobylick));
        Fragment att = body.getChildFragmentManager().findFragmentByTag("att");
        assertTrue(att instanceof AttentionFragment);
        WebView attWeb = findWeb(att.getView());
        page(attWeb, null);
        TextView nomsg = (TextView) view(att, R.id.tv_nomsg_webfragment);
        // With no followed users, the empty panel and its message are shown and the WebView is
        // hidden.
        waitFor(() -> "还没有关注任何人".equals(nomsg.getText().toString()));
        assertEquals(View.VISIBLE, view(att, R.id.rl_nodata_webfragment).getVisibility());
        assertEquals(View.GONE, attWeb.getVisibility());

        // Back on Discover, the page follows the author (its own call, seen by the app as a resource)
        tap(view(body, R.id.tv_fined_bobylick));
        // The user token in the URL ties the follow to the user logged in above.
        String follow = "https://server.example/app/user/attention_user.json?uid=" + uid + "&token=" + CustomApp.getUserToken();
        try (InputStream in = new URL(follow).openStream()) {
            in.readAllBytes();
        }
        // Reporting the URL as a loaded resource is what lets the app flag AttentionFragment for a
        // refresh, as refreshFlagsForTheFeeds checks for attention_user.json.
        loadResource(findWeb, follow);
        tap(view(body, R.id.tv_attention_bobylick));
        // Coming back to Following must push fresh data, now two posts, and show the WebView
        // again.
        waitFor(() -> lastUrl(attWeb) != null && lastUrl(attWeb).startsWith("javascript:myFriend_dynamics.dynamics.V.create("));
        assertEquals(View.VISIBLE, attWeb.getVisibility());
        JSONArray followed = data(lastUrl(attWeb)).getJSONArray("result");
        assertEquals(2, followed.length());

        // Share the post with a photo: its author, text and first image
        JSONObject withImage = followed.getJSONObject(0).getJSONArray("img").length() > 0
                ? followed.getJSONObject(0) : followed.getJSONObject(1);
        // follow reports whether the app handled the share link; the app answers it by opening the
        // share sheet.
        assertTrue(follow(attWeb, "https://server.example/myapp/userwap/fenxiang.html?pubid=" + withImage.getString("pubid")));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        tap(sheet.findViewById(R.id.rl_wxshare_mettlepg));
        ShareAction share = ShareAction.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        // From the feed the share title is the app name, then "----", then the author's name; the
        // text and image come from the chosen post's content and first image.
        assertEquals("童乐乐----豆豆妈妈", share.getTitle());
        assertEquals("今天在星星亲子乐园玩了一下午，宝宝不肯回家。", share.getText());
        assertEquals("https://server.example/img/p1.jpg", share.getMedia().asUrlImage());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    /** Following with a login the server no longer knows: logged out, back on Discover. */
    @Test
    public void followingWithLostLoginReturnsToDiscover() {
        loginAs("13700130002");
        // Replaces the stored token with one the server does not recognise, while the local login
        // stays in place.
        CustomApp.sp.putObject("token", "lost-token", "s");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.ll_boby_home));
        Fragment body = home.getSupportFragmentManager().findFragmentByTag("BodyLikeFragment");
        tap(view(body, R.id.tv_attention_bobylick));
        Fragment att = body.getChildFragmentManager().findFragmentByTag("att");
        page(findWeb(att.getView()), null);
        // The Following load must log the user out and switch the tab back to Discover: "att"
        // hidden and "fin" visible.
        waitFor(() -> !CustomApp.isLogin());
        assertTrue(att.isHidden());
        assertFalse(body.getChildFragmentManager().findFragmentByTag("fin").isHidden());
    }

    /** The share sheet: platform per button, defaults for what the host leaves empty, offline refusal. */
    @Test
    public void shareSheetPlatformsDefaultsAndOffline() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CustomShareDialog dialog = new CustomShareDialog(host);
        // null, the string "null", blanks only and an empty string must each count as missing, so
        // every share falls back to the defaults asserted below.
        final String[] given = {null, "null", "  ", ""};
        dialog.getShareMsgCallBack(new CustomShareDialog.getShareMsgCallBack() {
            public String getShareUrl() { return given[0]; }
            public String getShareImage() { return given[1]; }
            public String getShareText() { return given[2]; }
            public String getShareTitle() { return given[3]; }
        });
        int[] buttons = {R.id.rl_wxshare_mettlepg, R.id.rl_friendshare_mettlepg, R.id.rl_sineshare_mettlepg};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ};
        // buttons and platforms are parallel: each button must share to its own platform with the
        // same default title, text, target URL and bitmap logo.
        for (int i = 0; i < 3; i++) {
            dialog.showShareDialog();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            ShareAction share = ShareAction.getLastShare();
            assertEquals(platforms[i], share.getPlatform());
            assertEquals("童乐乐", share.getTitle());
            assertEquals("童乐乐-----快乐同在", share.getText());
            assertEquals("https://share.example", share.getTargetUrl());
            assertNotNull(share.getMedia().asBitmap());
        }
        // cancel closes without sharing
        ShareAction last = ShareAction.getLastShare();
        dialog.showShareDialog();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_quit_share).performClick();
        assertFalse(sheet.isShowing());
        // Cancelling must not create a ShareAction, so the last one recorded is still the same
        // object.
        assertSame(last, ShareAction.getLastShare());

        // offline: refused with a toast, the sheet closes
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, a share button shows a toast and closes the sheet without recording a
        // ShareAction.
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.showShareDialog();
        sheet.findViewById(R.id.rl_sineshare_mettlepg).performClick();
        assertEquals("请联网", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
        assertSame(last, ShareAction.getLastShare());
    }

    /** What a post and the page calls flag for the feeds and the user centre. */
    @Test
    public void refreshFlagsForTheFeeds() {
        // "attFind" flags both feeds and UserCenterActivity, and returns true because it set a
        // flag.
        assertTrue(UpDataFactroy.UpDataUrl("attFind"));
        assertTrue(CustomApp.isUpdata(FindFragmnet.class));
        // isUpdata clears the flag it reads, so a second call for FindFragmnet returns false.
        assertFalse(CustomApp.isUpdata(FindFragmnet.class));
        assertTrue(CustomApp.isUpdata(AttentionFragment.class));
        assertTrue(CustomApp.upData.containsKey("UserCenterActivity"));

        CustomApp.upData.clear();
        assertTrue(UpDataFactroy.UpDataUrl("https://tll.example/app/babylove/show_publish.json?token=t"));
        // Publishing a post flags only UserCenterActivity: upData holds exactly that one entry.
        assertEquals("{UserCenterActivity=updata}", CustomApp.upData.toString());

        CustomApp.upData.clear();
        // Following a user flags only the Following feed, and leaves Discover alone.
        UpDataFactroy.UpDataUrl("https://server.example/app/user/attention_user.json?uid=1");
        assertTrue(CustomApp.isUpdata(AttentionFragment.class));
        assertFalse(CustomApp.isUpdata(FindFragmnet.class));

        // a reload of template and data is not taken as a data refresh
        CustomApp.upData.clear();
        UpDataFactroy.UpDataUrl("allhtml");
        assertFalse(CustomApp.isUpdata(FindFragmnet.class));
        // "allhtml" sets the html-reload flag read by isUpDataHtml, and not the data flag read by
        // isUpdata.
        assertTrue(CustomApp.isUpDataHtml(FindFragmnet.class));

        // An image URL matches no rule, so it sets no flag and returns false.
        assertFalse(UpDataFactroy.UpDataUrl("https://server.example/img/p1.jpg"));

        // a pager may mark a feed visible, with a refresh flag set, before its view is made
        UpDataFactroy.UpDataUrl("attFind");
        // Each feed is marked visible with a refresh flag pending but with no view created; the
        // test passes as long as neither call throws.
        new FindFragmnet().setUserVisibleHint(true);
        new AttentionFragment().setUserVisibleHint(true);
    }

    /** Rotated, the tab keeps the feeds its manager restored and adds none over them. */
    @Test
    public void rotatedTabKeepsItsRestoredFeed() {
        ActivityController<FragmentActivity> ctrl = Robolectric.buildActivity(FragmentActivity.class).setup();
        ctrl.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BodyLikeFragment(), "b").commitNow();
        Bundle state = new Bundle();
        // Saves the fragment state and destroys the first activity, as happens on rotation, so the
        // second activity restores BodyLikeFragment from the bundle.
        ctrl.saveInstanceState(state).pause().stop().destroy();
        FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        waitFor(() -> true);
        Fragment body = again.getSupportFragmentManager().findFragmentByTag("b");
        // BodyLikeFragment must reuse the child fragment that its manager restored rather than add
        // another, so only one child is present.
        assertEquals(1, body.getChildFragmentManager().getFragments().size());
    }
}
