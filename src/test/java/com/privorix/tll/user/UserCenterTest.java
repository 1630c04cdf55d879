package com.privorix.tll.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.UserCenterActivity;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Job 3: the user centre, mine or another user's, sharing a post, the edit button. */
public class UserCenterTest extends UserCase {

    /** The data pushed into the page: javascript:User.publish.V.create({...}). */
    private static JSONObject pageData(String js) throws Exception {
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("result");
    }

    private static ShareAction shareFromDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rl_wxshare_mettlepg).performClick();
        waitUi(() -> "分享成功".equals(toast()));
        return ShareAction.getLastShare();
    }

    @Test
    public void myPageOthersPageAndSharing() throws Exception {
        loginAs("13830000001");
        final Object[] said = new Object[1];
        UserHttp.userSay("周末去了森林营地", new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int statu, Object objs) {
                said[0] = statu;
            }
        });
        waitFor(() -> said[0] != null);

        UserCenterActivity mine = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        WebView x5 = findWeb(mine);
        JSONObject data = pageData(loadUi(x5, "User.publish.V.create"));
        assertEquals("用户0001", data.getJSONObject("user").getString("unickname"));
        JSONArray posts = data.getJSONArray("publish");
        assertEquals(1, posts.length());
        assertEquals("周末去了森林营地", posts.getJSONObject(0).getString("pubcontent"));
        View edit = mine.findViewById(R.id.tv_setmsg_usercenter);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        assertEquals(Collections.singletonList("UserSetMsgActivity"), started());

        assertTrue(follow(x5, "http://app.example/myapp/userwap/fenxiang.html?pubid=" + posts.getJSONObject(0).getString("pubid")));
        ShareAction share = shareFromDialog();
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        assertEquals("周末去了森林营地", share.getText());
        assertEquals("童乐乐---用户0001", share.getTitle());
        assertNotNull(share.getMedia().asBitmap());

        // another user's page, from a link to it
        String uid = null;
        JSONArray feed = pageCall("http://app.example/app/babylove/publish_near.json").getJSONArray("result");
        for (int i = 0; i < feed.length(); i++) {
            JSONObject user = feed.getJSONObject(i).getJSONObject("user");
            if (user.getString("unickname").equals("豆豆妈妈")) {
                uid = user.getString("uid");
            }
        }
        assertTrue(follow(x5, "http://app.example/myapp/Userwap/my_publishi.html?uid=" + uid));
        Intent next = nextStarted();
        assertTrue(next.getBooleanExtra("data", false));
        UserCenterActivity other = Robolectric.buildActivity(UserCenterActivity.class, next).setup().get();
        assertNull(CustomApp.transMap.get("UserCenterActivity"));
        WebView x5b = findWeb(other);
        data = pageData(loadUi(x5b, "User.publish.V.create"));
        assertEquals("豆豆妈妈", data.getJSONObject("user").getString("unickname"));
        posts = data.getJSONArray("publish");
        assertEquals(2, posts.length());
        assertEquals(View.GONE, other.findViewById(R.id.tv_setmsg_usercenter).getVisibility());
        started();
        assertTrue(follow(x5b, "http://app.example/myapp/homewap/attention.html"));
        assertTrue(follow(x5b, "http://app.example/myapp/Userwap/my_fans.html?uid=" + uid));
        assertTrue(follow(x5, "http://app.example/myapp/userwap/my_fans.html"));
        assertEquals(Collections.singletonList("UserMyFensActivity"), started());

        JSONObject withImage = posts.getJSONObject(1);
        assertTrue(follow(x5b, "http://app.example/myapp/userwap/fenxiang.html?pubid=" + withImage.getString("pubid")));
        share = shareFromDialog();
        assertEquals(withImage.getString("pubcontent"), share.getText());
        assertEquals("童乐乐---豆豆妈妈", share.getTitle());
        assertEquals("http://server.example/img/p1.jpg", share.getMedia().asUrlImage());
    }
}
