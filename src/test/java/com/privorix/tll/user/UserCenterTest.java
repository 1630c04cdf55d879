/*
 * Checks the user centre (my own page and another user's), its links and sharing, and the profile
 * editing screen, all against the server. The flow runs from a login and page calls made through
 * pageCall, then into the activities. Results are read through pageData, through the dialog and
 * popup helpers, and through the intents the screens start. avatar walks the pick-or-capture, crop
 * and upload chain by answering each activity-for-result in turn with JPEG files of a known size.
 * The last test logs in with a stale token to check that saves are refused and the login screen
 * opens once per save.
 */
package com.privorix.tll.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.UserCenterActivity;
import com.privorix.tll.activity.UserSetMsgActivity;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;

/** The user centre (mine or another's, sharing, the edit button); profile editing. */
public class UserCenterTest extends UserCase {

    private static final String FN = "User.publish.V.create", MY = "https://app.example/myapp/";

    /** The data pushed into the page: javascript:User.publish.V.create({...}). */
    private static JSONObject pageData(String js) throws Exception {
        // Takes the text between the first '(' and the last ')' as JSON and returns its "result".
        // For javascript:F({"statu":0,"result":{...}}) that is the inner object.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("result");
    }

    private static ShareAction shareFromDialog() {
        // The share item in the latest dialog; the wait for the success toast ensures the share
        // has been recorded before it is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_wxshare_mettlepg).performClick();
        waitFor(() -> "分享成功".equals(toast()));
        return ShareAction.getLastShare();
    }

    @Test
    public void myPageOthersPageAndSharing() throws Exception {
        String token = login("13830000001")[0];
        // A post made as the user through the page's own call, with the content URL-encoded.
        pageCall("https://tll.example/app/babylove/show_publish.json?pubcontent=" + URLEncoder.encode("周末去了森林营地", "UTF-8") + "&token=" + token);

        UserCenterActivity mine = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        WebView x5 = findWeb(mine);
        JSONObject data = pageData(loadPage(x5, FN));
        assertEquals("用户0001", data.getJSONObject("user").getString("unickname"));
        JSONArray posts = data.getJSONArray("publish");
        assertEquals("周末去了森林营地", posts.getJSONObject(0).getString("pubcontent"));
        assertEquals(1, posts.length());
        // Only the user's own page shows the edit button.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_setmsg_usercenter).getVisibility());
        mine.findViewById(R.id.tv_setmsg_usercenter).performClick();
        assertEquals(Collections.singletonList("UserSetMsgActivity"), started());
        // the storage request behind the post link, interrupted: no results come back
        assertTrue(follow(x5, MY + "userwap/fbdt.html"));
        mine.onRequestPermissionsResult(3, new String[0], new int[0]);
        // started() names an intent with no component by its action, so the permission request
        // appears as REQUEST_PERMISSIONS.
        assertEquals(Collections.singletonList("REQUEST_PERMISSIONS"), started());

        assertTrue(follow(x5, MY + "userwap/fenxiang.html?pubid=" + posts.getJSONObject(0).getString("pubid")));
        ShareAction share = shareFromDialog();
        // This post has no image, so the share carries a bitmap. The title is 童乐乐--- followed by
        // the nickname.
        assertEquals("WEIXIN 周末去了森林营地 童乐乐---用户0001", share.getPlatform() + " " + share.getText() + " " + share.getTitle());
        assertNotNull(share.getMedia().asBitmap());

        // another user's page from a link; its fans and follows links are swallowed
        JSONArray feed = pageCall("https://app.example/app/babylove/publish_near.json").getJSONArray("result");
        // The last feed entry gives the uid of a user other than the one logged in.
        String uid = feed.getJSONObject(feed.length() - 1).getJSONObject("user").getString("uid");
        assertTrue(follow(x5, MY + "Userwap/my_publishi.html?uid=" + uid));
        UserCenterActivity other = Robolectric.buildActivity(UserCenterActivity.class, nextStarted()).setup().get();
        WebView x5b = findWeb(other);
        data = pageData(loadPage(x5b, FN));
        assertEquals("豆豆妈妈", data.getJSONObject("user").getString("unickname"));
        posts = data.getJSONArray("publish");
        // On another user's page the edit button is hidden.
        assertEquals(View.GONE, other.findViewById(R.id.tv_setmsg_usercenter).getVisibility());
        started();
        // Of the three links followed, only the last (my own fans link from my own page) starts a
        // screen.
        assertTrue(follow(x5b, MY + "homewap/attention.html"));
        assertTrue(follow(x5b, MY + "Userwap/my_fans.html?uid=" + uid));
        assertTrue(follow(x5, MY + "userwap/my_fans.html"));
        assertEquals(Collections.singletonList("UserMyFensActivity"), started());

        JSONObject withImage = posts.getJSONObject(1);
        // A post with an image is shared with that image's URL instead of a bitmap.
        assertTrue(follow(x5b, MY + "userwap/fenxiang.html?pubid=" + withImage.getString("pubid")));
        share = shareFromDialog();
        assertEquals(withImage.getString("pubcontent") + " 童乐乐---豆豆妈妈 https://server.example/img/p1.jpg",
                share.getText() + " " + share.getTitle() + " " + share.getMedia().asUrlImage());
    }

    /** Types into the input dialog the row opens and confirms it. */
    private static void enter(Activity a, int row, String input) {
        a.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_input_dialog)).setText(input);
        // The entry button confirms the dialog and sends the input to the checks and the save.
        dialog.findViewById(R.id.rl_entry_dialog).performClick();
    }

    /** The sex popup: "女" (row 3) or not, then "保存". */
    private static void chooseSex(boolean female) {
        // The popup's rows: row 3 is "女" and row 0 holds the save button. If no row is clicked,
        // the current sex is saved.
        ViewGroup rows = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        if (female) {
            rows.getChildAt(3).performClick();
        }
        rows.getChildAt(0).findViewById(R.id.tv_save_selectdialogitem).performClick();
    }

    private static File output(Intent intent) {
        // Where the camera or the cropper is told to write its picture.
        return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /** The gallery's or camera's picture is cropped, uploaded (headimg2) and shown. */
    private static void avatar(UserSetMsgActivity s, boolean camera, int size) {
        ShadowActivity shadow = shadowOf(s);
        String before = CustomApp.getUserMsg().optString("uheadimg");
        s.findViewById(R.id.re_setmsg_photo).performClick();
        // The dialog's entry button chooses the camera and its cancel button chooses the gallery.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.rl_entry_dialog : R.id.rl_cancel_dialog).performClick();
        Intent first = shadow.getNextStartedActivityForResult().intent;
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, first.getAction());
        if (camera) {
            // Stands in for the camera by writing a JPEG where it was told to save.
            jpeg(output(first), size);
        }
        // The gallery answers with a content URI, the camera with no data.
        shadow.receiveResult(first, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropper's output file is written the same way before its result is delivered.
        jpeg(output(crop), size);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // The upload is done once the user's uheadimg changes.
        waitFor(() -> !CustomApp.getUserMsg().optString("uheadimg").equals(before));
        // The shown image has the width of the cropped file, which proves it is the new picture.
        assertEquals(size, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.img_setmsg_photo)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void editProfile() throws Exception {
        String token = login("13840000001")[0];
        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class).setup();
        loadPage(findWeb(center.get()), FN);
        center.get().findViewById(R.id.tv_setmsg_usercenter).performClick();
        Intent open = nextStarted();
        // The centre is paused and stopped as when the edit screen covers it; it is restarted at
        // the end.
        center.pause().stop();
        UserSetMsgActivity s = Robolectric.buildActivity(UserSetMsgActivity.class, open).setup().get();
        // The phone number is shown masked, and age 0 shows as 0岁.
        assertEquals("用户0001 138****0001 男 0岁", text(s, R.id.tv_setmsg_nickname) + " " + text(s, R.id.tv_setmsg_phone)
                + " " + text(s, R.id.tv_setmsg_sex) + " " + text(s, R.id.tv_setmsg_age));

        int nick = R.id.re_setmsg_nickname, age = R.id.re_setmsg_age;
        // Each row holds a row id, an input and the toast that refuses it: an empty, 11-character
        // or all-digit nickname; an empty, non-numeric or too-large age. 15 is refused while 14
        // passes below, so 14 is the largest age accepted; the 11-digit age also gets the
        // too-large text.
        Object[][] refused = {{nick, "", "请输入的昵称"}, {nick, "乐乐乐乐乐乐乐乐乐乐乐", "输入的昵称太长"},
                {nick, "20240601", "输入的昵称不能为全数字"}, {age, "", "请输入年龄"}, {age, "五岁", "输入的年龄错误"},
                {age, "15", "输入的宝宝年龄太大！"}, {age, "99999999999", "输入的宝宝年龄太大！"}};
        for (Object[] r : refused) {
            enter(s, (Integer) r[0], (String) r[1]);
            assertEquals(r[2], toast());
        }
        // the dialog's limit: 10 characters pass (11 were refused above)
        enter(s, nick, "乐乐乐乐乐乐乐乐乐乐");
        waitFor(() -> text(s, R.id.tv_setmsg_nickname).equals("乐乐乐乐乐乐乐乐乐乐"));
        enter(s, nick, "乐乐妈妈");
        waitFor(() -> text(s, R.id.tv_setmsg_nickname).equals("乐乐妈妈"));
        enter(s, age, "14");
        waitFor(() -> text(s, R.id.tv_setmsg_age).equals("14岁"));
        s.findViewById(R.id.re_setmsg_sex).performClick();
        chooseSex(true);
        waitFor(() -> text(s, R.id.tv_setmsg_sex).equals("女"));

        // Different sizes for the gallery and the camera let the width check tell the two uploads
        // apart.
        avatar(s, false, 31);
        // The camera is only offered once its permission is granted.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        avatar(s, true, 23);
        // the camera left without a photo: nothing to crop
        s.findViewById(R.id.re_setmsg_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_entry_dialog).performClick();
        // A cancelled capture starts no crop; the only start left is the capture itself.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());

        // The server now holds every edited value and the same avatar the app shows.
        JSONObject me = pageCall("https://tll.example/app/user/userinfo.json?token=" + token).getJSONObject("result");
        assertEquals("乐乐妈妈 女 14 " + CustomApp.getUserMsg().optString("uheadimg"), me.getString("unickname") + " "
                + me.getString("usex") + " " + me.getString("uage") + " " + me.getString("uheadimg"));

        s.findViewById(R.id.iv_back_usersetmsg).performClick();
        assertTrue(s.isFinishing());
        // Leaving the edit screen flags the user tab for a refresh.
        assertEquals("updata", CustomApp.upData.get("UserMsgFragment"));
        center.restart().start().resume();
        // On return the centre pushes data that carries the new nickname.
        waitFor(() -> lastUrl(findWeb(center.get())).contains("乐乐妈妈"));
    }

    /** A token the server no longer knows: each save answers 23, the login opens once, nothing changes. */
    @Test
    public void staleTokenOpensLogin() {
        staleLogin("13840000002");
        // The edit screen is opened with a stale token; the starts from the logins are drained
        // next.
        UserSetMsgActivity s = Robolectric.buildActivity(UserSetMsgActivity.class).setup().get();
        started();
        enter(s, R.id.re_setmsg_nickname, "新名字");
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // The pause leaves time for a second start, if one came, before the count.
        settle(1000);
        assertEquals(Collections.singletonList("LoginActivity"), started());
        s.findViewById(R.id.re_setmsg_sex).performClick();
        chooseSex(false);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        settle(1000);
        // The sex save also answers 23 and opens the login screen exactly once.
        assertEquals(Collections.singletonList("LoginActivity"), started());
        // Neither refused save changed the shown nickname.
        assertEquals("用户0002", text(s, R.id.tv_setmsg_nickname));
    }
}
