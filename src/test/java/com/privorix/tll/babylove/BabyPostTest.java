/*
 * Robolectric tests drive the text-and-photo post editor, SendMsgActivity, from the baby-love
 * tab's post button, from a link in the user centre's WebView, and when built directly. Photos is
 * registered under the "media" authority, so MediaStore image queries return the paths in
 * Photos.paths. reset() refills that list before each test with two cache files written from the
 * PNG bytes. A successful send is checked through the feed WebView's last URL, which must carry
 * the post text and photo paths whose fetched bytes equal the files picked. Static CustomApp state
 * is cleared first so a login or upload state cannot leak between tests.
 */
package com.privorix.tll.babylove;

import static com.privorix.tll.babylove.BabyLoveFeedTest.data;
import static com.privorix.tll.babylove.BabyLoveFeedTest.page;
import static com.privorix.tll.babylove.BabyLoveFeedTest.tap;
import static com.privorix.tll.babylove.BabyLoveFeedTest.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.privorix.tll.AppTestCase;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.activity.UserCenterActivity;
import com.privorix.tll.activity.UserSendBackActivity_Dialog;
import com.privorix.tll.phoneCarm.common.LocalImageHelper;
import com.privorix.tll.phoneCarm.ui.SendMsgActivity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Posting text and photos (SendMsgActivity), and leaving with unsent content. */
public class BabyPostTest extends AppTestCase {

    /**
     * Decoded once per class. reset() writes these bytes as a.png, and the same bytes followed by
     * "second" as b.png, so the two photos differ and the posting order can be checked byte for
     * byte.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /** The phone's photos as MediaStore lists them (the picker reads only the file path). */
    public static class Photos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance while the test fills the list.
         * Query order is grid order: position 0 is the first path. failedPhotoUploadKeepsTheEditor
         * inserts at index 0, which shifts a.png to position 1.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the DATA column is offered, and projection, selection and sort are ignored, so
            // every query returns all paths in list order.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : paths) c.addRow(new Object[]{p});
            return c;
        }

        /**
         * The picker only queries, so the write and type calls return null or 0 and store nothing.
         */
        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void reset() throws Exception {
        // These CustomApp fields are static and outlive a test, so a login, transfer data or the
        // image-init flag from an earlier test would otherwise change this one.
        CustomApp.userMsg = null;
        CustomApp.transMap.clear();
        CustomApp.upData.clear();
        CustomApp.isImagInit = false;
        // MediaStore's authority is "media", so the image queries the picker makes reach Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
        // The picker needs read access to external storage to list photos;
        // postButtonNeedsLoginAndPhotoPermission denies it again for its own run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The list is static, so it is cleared before the two files are added; otherwise each test
        // would add two more.
        Photos.paths.clear();
        Photos.paths.add(photo("a.png", PNG));
        // b.png is the PNG bytes plus the six bytes of "second", making it six bytes longer than
        // a.png.
        Photos.paths.add(photo("b.png", concat(PNG, "second".getBytes())));
    }

    /**
     * Writes the bytes to a file with this name in the app cache dir, replacing any earlier one,
     * and returns its path. An empty array gives a zero-length file, which the failed-upload test
     * relies on.
     */
    private static String photo(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f.getPath();
    }

    /**
     * Copies a and then b into one new array. For example, lengths 3 and 6 give a 9-byte result
     * with b starting at index 3.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Reads the whole response body so it can be compared with the bytes written to disk.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Takes the next started intent, checks that it targets SendMsgActivity, and builds the editor
     * from that same intent so its extras reach it. If nothing was started, the null intent makes
     * getComponent throw.
     */
    private static SendMsgActivity startEditor() {
        Intent started = nextStarted();
        assertEquals(SendMsgActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SendMsgActivity.class, started).setup().get();
    }

    /**
     * Builds the grid cell for the position and clicks it, passing the position as the item id, as
     * a user tap on that photo would.
     */
    private static void pick(SendMsgActivity editor, int position) {
        GridView grid = editor.findViewById(R.id.gv_image_sendmsg);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void postWithPhotosFromTheTabAppearsInDiscover() throws Exception {
        loginAs("13700130101");
        ActivityController<HomeActivity> homeCtrl = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeCtrl.get();
        // Opening the baby-love tab creates BodyLikeFragment. Its child fragment tagged "fin"
        // holds the feed WebView that is checked after posting.
        tap(home.findViewById(R.id.ll_boby_home));
        Fragment body = home.getSupportFragmentManager().findFragmentByTag("BodyLikeFragment");
        WebView findWeb = findWeb(body.getChildFragmentManager().findFragmentByTag("fin").getView());
        page(findWeb, "Babywap.baby_publish.V.create");

        tap(view(body, R.id.iv_action_bobylick));
        // The home is paused and stopped as the editor opens, so restart().resume() below replays
        // the return to it, which is what makes the feed reload.
        homeCtrl.pause().stop();
        SendMsgActivity editor = startEditor();
        // Two cells, one per path that reset() put in Photos.paths.
        assertEquals(2, ((GridView) editor.findViewById(R.id.gv_image_sendmsg)).getAdapter().getCount());

        // nothing entered: refused
        tap(editor.findViewById(R.id.tv_send_sendmsg));
        // A send with no text and no photo only shows this prompt, which asks for content or a
        // picture, and the editor stays open.
        assertEquals("请输入内容或选择图片", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        ((EditText) editor.findViewById(R.id.ed_content_sendmsg)).setText("宝宝第一次滑滑梯");
        // Position 1 (b.png) is picked before position 0 (a.png). The byte checks below expect
        // img[0] to hold b.png's bytes, so photos are posted in picking order, not grid order.
        pick(editor, 1);
        pick(editor, 0);
        tap(editor.findViewById(R.id.tv_send_sendmsg));
        // The editor finishing, with the success toast, is the sign that the send completed.
        waitFor(editor::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        homeCtrl.restart().resume();
        // The feed's last URL carries its data. data() gives its JSON, and result[0] must be the
        // new post.
        waitFor(() -> lastUrl(findWeb).contains("宝宝第一次滑滑梯"));
        JSONObject post = data(lastUrl(findWeb)).getJSONArray("result").getJSONObject(0);
        assertEquals("宝宝第一次滑滑梯", post.getString("pubcontent"));
        JSONArray img = post.getJSONArray("img");
        assertEquals(2, img.length());
        // in the order picked, the photos' own bytes
        assertArrayEquals(concat(PNG, "second".getBytes()), fetch("https://server.example" + img.getJSONObject(0).getString("piimg")));
        assertArrayEquals(PNG, fetch("https://server.example" + img.getJSONObject(1).getString("piimg")));
    }

    /** The post button: a login first, then the photo permission asked and, when given, the editor. */
    @Test
    public void postButtonNeedsLoginAndPhotoPermission() {
        // Read permission is denied so that each tap on the post button asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the location asked at start was answered before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.ll_boby_home));
        Fragment body = home.getSupportFragmentManager().findFragmentByTag("BodyLikeFragment");
        View post = view(body, R.id.iv_action_bobylick);
        ShadowActivity shadow = shadowOf(home);
        // The first request is answered with empty arrays, as an interrupted request is, and the
        // assertions below show that only the permission request itself was started.
        tap(post); // an interrupted request answers with no results: nothing opens
        home.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // A direct call to onRequestPermissionsResult does not clear this framework flag. While it
        // stays set, Activity.requestPermissions would not ask again, so the next tap would show
        // no request.
        ReflectionHelpers.setField(home, "mHasCurrentPermissionsRequest", false);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());
        // Traced: a denial starts nothing and shows a dialog whose positive button opens the app's
        // details settings. The first grant finds no login and opens LoginActivity, after which
        // the test logs in. The second grant, now logged in, opens the editor.
        int[] answers = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        for (int answer : answers) {
            tap(post);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
            // the system's answer, which also ends the pending request
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
            ReflectionHelpers.setField(home, "mHasCurrentPermissionsRequest", false);
            waitFor(() -> true);
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertNull(nextStarted());
                // The latest dialog is cast to the support AlertDialog; its positive button leads
                // to the system's app details page.
                tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
            } else if (!CustomApp.isLogin()) {
                assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
                loginAs("13700130105");
            } else {
                startEditor();
            }
        }
    }

    /** The user centre's fbdt link opens the editor (not offline); a text-only post shows in the centre. */
    @Test
    public void fbdtLinkOnUserCentrePostsText() throws Exception {
        // The user centre page is opened as the logged-in user so that the new post can show in
        // its list.
        loginAs("13700130102");
        ActivityController<UserCenterActivity> ctrl = Robolectric.buildActivity(UserCenterActivity.class).setup();
        UserCenterActivity centre = ctrl.get();
        WebView x5 = findWeb(centre);
        page(x5, "User.publish.V.create");
        String fbdt = "https://app.example/myapp/userwap/fbdt.html";

        // The current network info is saved so it can be put back after the offline check.
        ConnectivityManager cm = (ConnectivityManager) centre.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the link is still handled, but only a no-network toast appears
        // and no editor starts.
        assertTrue(follow(x5, fbdt));
        assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        shadowOf(cm).setActiveNetworkInfo(online);

        assertTrue(follow(x5, fbdt));
        // The centre is stopped as the editor opens, so restart().resume() replays the return and
        // reloads the page that must show the text.
        ctrl.pause().stop();
        SendMsgActivity editor = startEditor();
        ((EditText) editor.findViewById(R.id.ed_content_sendmsg)).setText("今天去了动物园");
        // Text alone is enough to send; no photo is picked here.
        tap(editor.findViewById(R.id.tv_send_sendmsg));
        waitFor(editor::isFinishing);

        ctrl.restart().resume();
        waitFor(() -> lastUrl(x5).contains("今天去了动物园"));
    }

    /** Leaving with unsent content asks first; cancel and the back key keep the editor, confirm leaves. */
    @Test
    public void leavingWithUnsentContentAsksToDiscard() {
        // The editor is built directly here, so the image helper is set up with the app context
        // before that happens.
        LocalImageHelper.init(CustomApp.appContext);
        loginAs("13700130103");
        // An editor with no text and no photo finishes on back without asking.
        SendMsgActivity empty = Robolectric.buildActivity(SendMsgActivity.class).setup().get();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
        assertNull(nextStarted());

        SendMsgActivity editor = Robolectric.buildActivity(SendMsgActivity.class).setup().get();
        // One picked photo is enough unsent content to make leaving ask first.
        pick(editor, 0);
        ShadowActivity shadow = shadowOf(editor);
        // In turn: the cancel button, the back key and the choose button. Only the last should
        // finish the editor, so the first two rounds leave it open for the next tap on back.
        int[] answers = {R.id.tv_user_vip_cancel, KeyEvent.KEYCODE_BACK, R.id.tv_user_vip_choose};
        for (int answer : answers) {
            tap(editor.findViewById(R.id.tv_back_sendmsg));
            // The dialog is started for a result. It is built from that same intent so its extras
            // reach it, and its result code and data are fed back to the editor through
            // receiveResult.
            Intent ask = shadow.getNextStartedActivityForResult().intent;
            assertEquals(UserSendBackActivity_Dialog.class.getName(), ask.getComponent().getClassName());
            UserSendBackActivity_Dialog dialog = Robolectric.buildActivity(UserSendBackActivity_Dialog.class, ask).setup().get();
            if (answer == KeyEvent.KEYCODE_BACK) {
                dialog.onKeyDown(answer, new KeyEvent(KeyEvent.ACTION_DOWN, answer));
            } else {
                dialog.findViewById(answer).performClick();
            }
            assertTrue(dialog.isFinishing());
            ShadowActivity d = shadowOf(dialog);
            shadow.receiveResult(ask, d.getResultCode(), d.getResultIntent());
            assertEquals(answer == R.id.tv_user_vip_choose, editor.isFinishing());
        }

        // started without saying by whom, the dialog closes at once
        Activity nameless = Robolectric.buildActivity(UserSendBackActivity_Dialog.class).setup().get();
        assertTrue(nameless.isFinishing());
    }

    /** A photo the server cannot take: the error is shown, the post stays and can be sent again. */
    @Test
    public void failedPhotoUploadKeepsTheEditor() throws Exception {
        LocalImageHelper.init(CustomApp.appContext);
        loginAs("13700130104");
        // A zero-length photo placed first makes grid position 0 the empty file, with a.png at 1
        // and b.png at 2.
        Photos.paths.add(0, photo("empty.png", new byte[0]));
        SendMsgActivity editor = Robolectric.buildActivity(SendMsgActivity.class).setup().get();
        pick(editor, 0);
        tap(editor.findViewById(R.id.tv_send_sendmsg));
        // The wait is for the send button to be enabled again, which marks the failed upload as
        // handled.
        waitFor(() -> editor.findViewById(R.id.tv_send_sendmsg).isEnabled());
        // The toast says no picture was received, and the editor stays open with the post kept.
        assertEquals("没有收到图片", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Picking position 0 again and then position 1 (a.png) leads to a send that succeeds.
        pick(editor, 0);
        pick(editor, 1);
        tap(editor.findViewById(R.id.tv_send_sendmsg));
        waitFor(editor::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }
}
