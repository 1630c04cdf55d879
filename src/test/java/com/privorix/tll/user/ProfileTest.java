package com.privorix.tll.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.UserCenterActivity;
import com.privorix.tll.activity.UserSetMsgActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

/** Job 4: profile editing (nickname, sex, age, avatar) and the refresh on the way back. */
public class ProfileTest extends UserCase {

    /** Types into the input dialog the row opens and confirms it. */
    private static void enter(Activity a, int row, String input) {
        a.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_input_dialog)).setText(input);
        dialog.findViewById(R.id.rl_entry_dialog).performClick();
    }

    /** The sex popup: optionally taps "女" (row 3), then "保存". */
    private static void chooseSex(boolean female) {
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (female) {
            rows.getChildAt(3).performClick();
        }
        rows.getChildAt(0).findViewById(R.id.tv_save_selectdialogitem).performClick();
    }

    /** The gallery's or camera's picture is cropped (the pictures are size x size), uploaded (headimg2) and shown. */
    private static void avatar(UserSetMsgActivity s, boolean camera, int size) {
        ShadowActivity shadow = shadowOf(s);
        String before = CustomApp.getUserMsg().optString("uheadimg");
        s.findViewById(R.id.re_setmsg_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.rl_entry_dialog : R.id.rl_cancel_dialog).performClick();
        Intent first = shadow.getNextStartedActivityForResult().intent;
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, first.getAction());
        if (camera) {
            jpeg(new File(((Uri) first.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), size, Color.BLUE);
        }
        shadow.receiveResult(first, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), size, Color.RED);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        waitUi(() -> !CustomApp.getUserMsg().optString("uheadimg").equals(before));
        ImageView photo = s.findViewById(R.id.img_setmsg_photo);
        assertEquals(size, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void editProfile() throws Exception {
        loginAs("13840000001");
        String token = CustomApp.getUserToken();
        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class).setup();
        loadUi(findWeb(center.get()), "User.publish.V.create");
        center.get().findViewById(R.id.tv_setmsg_usercenter).performClick();
        Intent open = nextStarted();
        center.pause().stop();
        UserSetMsgActivity s = Robolectric.buildActivity(UserSetMsgActivity.class, open).setup().get();
        assertEquals("用户0001 138****0001 男 0岁", text(s, R.id.tv_setmsg_nickname) + " " + text(s, R.id.tv_setmsg_phone)
                + " " + text(s, R.id.tv_setmsg_sex) + " " + text(s, R.id.tv_setmsg_age));

        String[][] refused = {{"", "请输入的昵称"}, {"乐乐乐乐乐乐乐乐乐乐", "输入的昵称太长"}, {"20240601", "输入的昵称不能为全数字"}};
        for (String[] n : refused) {
            enter(s, R.id.re_setmsg_nickname, n[0]);
            assertEquals(n[1], toast());
        }
        enter(s, R.id.re_setmsg_nickname, "乐乐妈妈");
        waitUi(() -> text(s, R.id.tv_setmsg_nickname).equals("乐乐妈妈"));

        s.findViewById(R.id.re_setmsg_sex).performClick();
        chooseSex(true);
        waitUi(() -> text(s, R.id.tv_setmsg_sex).equals("女"));

        refused = new String[][]{{"", "请输入年龄"}, {"五岁", "输入的年龄错误"}, {"15", "输入的宝宝年龄太大！"}};
        for (String[] n : refused) {
            enter(s, R.id.re_setmsg_age, n[0]);
            assertEquals(n[1], toast());
        }
        enter(s, R.id.re_setmsg_age, "14");
        waitUi(() -> text(s, R.id.tv_setmsg_age).equals("14岁"));

        avatar(s, false, 31);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        avatar(s, true, 23);

        JSONObject me = pageCall("http://tll.example/app/user/userinfo.json?token=" + token).getJSONObject("result");
        assertEquals("乐乐妈妈 女 14 " + CustomApp.getUserMsg().optString("uheadimg"), me.getString("unickname") + " "
                + me.getString("usex") + " " + me.getString("uage") + " " + me.getString("uheadimg"));

        s.findViewById(R.id.iv_back_usersetmsg).performClick();
        assertTrue(s.isFinishing());
        assertEquals("updata", CustomApp.upData.get("UserMsgFragment"));
        center.restart().start().resume();
        waitUi(() -> lastUrl(findWeb(center.get())).contains("乐乐妈妈"));
    }

    /** A token the server no longer knows: each save answers 23, the login opens once, nothing changes. */
    @Test
    public void staleTokenOpensLogin() {
        staleLogin("13840000002");
        UserSetMsgActivity s = Robolectric.buildActivity(UserSetMsgActivity.class).setup().get();
        started();
        enter(s, R.id.re_setmsg_nickname, "新名字");
        pass(1000);
        assertEquals(Collections.singletonList("LoginActivity"), started());
        s.findViewById(R.id.re_setmsg_sex).performClick();
        chooseSex(false);
        pass(1000);
        assertEquals(Collections.singletonList("LoginActivity"), started());
        assertEquals("用户0002", text(s, R.id.tv_setmsg_nickname));
    }
}
