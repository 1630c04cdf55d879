package com.privorix.tll.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.io.FileOutputStream;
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

    /** The picture a camera or the cropper writes to the file the intent names. */
    private static void writeImage(Intent intent, int size) throws Exception {
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(new File(out.getPath()))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    private static int shownWidth(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** The picked or captured picture is cropped, uploaded (headimg2) and shown. */
    private static String avatar(UserSetMsgActivity s, boolean camera, int size) throws Exception {
        ShadowActivity shadow = shadowOf(s);
        String before = CustomApp.getUserMsg().optString("uheadimg");
        s.findViewById(R.id.re_setmsg_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.rl_entry_dialog : R.id.rl_cancel_dialog).performClick();
        Intent first = shadow.getNextStartedActivityForResult().intent;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, first.getAction());
            writeImage(first, size);
            shadow.receiveResult(first, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, first.getAction());
            shadow.receiveResult(first, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        }
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writeImage(crop, size);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        ImageView photo = s.findViewById(R.id.img_setmsg_photo);
        waitUi(() -> !CustomApp.getUserMsg().optString("uheadimg").equals(before));
        assertEquals(size, shownWidth(photo));
        return CustomApp.getUserMsg().optString("uheadimg");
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
        assertEquals("用户0001", text(s, R.id.tv_setmsg_nickname));
        assertEquals("138****0001", text(s, R.id.tv_setmsg_phone));
        assertEquals("男", text(s, R.id.tv_setmsg_sex));
        assertEquals("0岁", text(s, R.id.tv_setmsg_age));

        String[][] nicknames = {{"", "请输入的昵称"}, {"乐乐乐乐乐乐乐乐乐乐", "输入的昵称太长"}, {"20240601", "输入的昵称不能为全数字"}};
        for (String[] n : nicknames) {
            enter(s, R.id.re_setmsg_nickname, n[0]);
            assertEquals(n[1], toast());
        }
        enter(s, R.id.re_setmsg_nickname, "乐乐妈妈");
        waitUi(() -> text(s, R.id.tv_setmsg_nickname).equals("乐乐妈妈"));

        s.findViewById(R.id.re_setmsg_sex).performClick();
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.getChildAt(3).performClick();
        rows.getChildAt(0).findViewById(R.id.tv_save_selectdialogitem).performClick();
        waitUi(() -> text(s, R.id.tv_setmsg_sex).equals("女"));

        String[][] ages = {{"", "请输入年龄"}, {"五岁", "输入的年龄错误"}, {"15", "输入的宝宝年龄太大！"}};
        for (String[] n : ages) {
            enter(s, R.id.re_setmsg_age, n[0]);
            assertEquals(n[1], toast());
        }
        enter(s, R.id.re_setmsg_age, "14");
        waitUi(() -> text(s, R.id.tv_setmsg_age).equals("14岁"));

        avatar(s, false, 31);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String head = avatar(s, true, 23);

        JSONObject me = pageCall("http://tll.example/app/user/userinfo.json?token=" + token).getJSONObject("result");
        assertEquals("乐乐妈妈", me.getString("unickname"));
        assertEquals("女", me.getString("usex"));
        assertEquals("14", me.getString("uage"));
        assertEquals(head, me.getString("uheadimg"));

        s.findViewById(R.id.iv_back_usersetmsg).performClick();
        assertTrue(s.isFinishing());
        assertEquals("updata", CustomApp.upData.get("UserMsgFragment"));
        center.restart().start().resume();
        waitUi(() -> lastUrl(findWeb(center.get())).contains("乐乐妈妈"));
    }

    /** A token the server no longer knows: each save answers 23, the login opens once and nothing changes. */
    @Test
    public void staleTokenOpensLogin() {
        staleLogin("13840000002");
        UserSetMsgActivity s = Robolectric.buildActivity(UserSetMsgActivity.class).setup().get();
        started();
        enter(s, R.id.re_setmsg_nickname, "新名字");
        pass(1000);
        assertEquals(Collections.singletonList("LoginActivity"), started());
        s.findViewById(R.id.re_setmsg_sex).performClick();
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.getChildAt(0).findViewById(R.id.tv_save_selectdialogitem).performClick();
        pass(1000);
        assertEquals(Collections.singletonList("LoginActivity"), started());
        assertEquals("用户0002", text(s, R.id.tv_setmsg_nickname));
    }
}
