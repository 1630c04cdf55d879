/*
 * Shared base for the post and review screens: composeInit wires the text field, send button,
 * image grid and back control, and subclasses supply canSend, sendPicture and sendText. Sending
 * runs as a callback chain. onClick disables the button, sendNext uploads the selected images one
 * at a time in tap order, and sendText runs only after the last upload succeeds. A failed answer
 * re-enables the button and ends the chain.
 */
package com.privorix.tll.phoneCarm.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.privorix.tll.activity.UserSendBackActivity_Dialog;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.phoneCarm.common.LocalImageHelper;
import com.privorix.tll.utils.StringUtils;

import java.io.File;

/**
 * 发动态和评价共用：从本机图片中选图，逐张上传（第一张 first=true）后再发文字；
 * 离开时有未发的内容先问 UserSendBackActivity_Dialog 是否放弃。
 */
public abstract class ComposeActivity extends Activity implements View.OnClickListener {

    protected EditText content;
    protected TextView send;
    protected LocalImageHelper.ImageAdapter adapter;
    /** 下一张要上传的图片 */
    private int index;

    /** 布局里的文字框、发送按钮、图片网格和返回 */
    protected void composeInit(EditText content, TextView send, GridView images, View back) {
        this.content = content;
        this.send = send;
        // The image list comes from LocalImageHelper, which must already be initialized with a
        // context.
        adapter = new LocalImageHelper.ImageAdapter(this, LocalImageHelper.getImages());
        images.setAdapter(adapter);
        images.setOnItemClickListener(adapter);
        back.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    /** 能否发送；不能时自己提示 */
    protected abstract boolean canSend();

    /** 上传一张图片 */
    protected abstract void sendPicture(File file, boolean first, ReListener listener);

    /** 图片都上传成功后发文字 */
    protected abstract void sendText();

    @Override
    public void onClick(View v) {
        // composeInit attaches this listener only to back and send, so any view other than send is
        // the back control and goes through the same discard check as the system back key.
        if (v != send) {
            onBackPressed();
            return;
        }
        if (!canSend()) {
            return;
        }
        // Disabling the button stops a second tap from starting a parallel chain while uploads are
        // running.
        send.setEnabled(false);
        // Restarting at 0 means a retry after a failure uploads every image again, including the
        // first one with first=true.
        index = 0;
        sendNext();
    }

    private void sendNext() {
        // With no images selected, the chain goes straight to the text. With three, uploads run
        // for index 0, 1 and 2, and then sendText runs.
        if (index >= adapter.selected.size()) {
            sendText();
            return;
        }
        sendPicture(new File(adapter.selected.get(index)), index == 0, new Answer() {
            @Override
            protected void ok(Object result) {
                index++;
                sendNext();
            }
        });
    }

    /** 服务器的回答：失败时交给 ReListener（提示、登录）并重新启用发送按钮 */
    protected abstract class Answer extends ReListener {

        protected Answer() {
            super(ComposeActivity.this);
        }

        @Override
        public void result(int code, Object result) {
            // A non-zero code leaves index at the failed image and does not call ok, which ends
            // the chain.
            if (code != 0) {
                super.result(code, result);
                send.setEnabled(true);
                return;
            }
            ok(result);
        }

        protected abstract void ok(Object result);
    }

    @Override
    public void onBackPressed() {
        // Empty text and no selected images mean nothing would be lost, so the screen closes
        // without asking.
        if (StringUtils.strIsNull(content.getText()) && adapter.selected.isEmpty()) {
            finish();
            return;
        }
        // 有未发的内容：先问是否放弃
        Intent intent = new Intent(this, UserSendBackActivity_Dialog.class);
        intent.putExtra("activityname", getClass().getSimpleName());
        startActivityForResult(intent, UserSendBackActivity_Dialog.BACK_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果码总是 0，只看 type：true 为确定放弃
        if (requestCode == UserSendBackActivity_Dialog.BACK_ACTIVITY && data != null && data.getBooleanExtra("type", false)) {
            finish();
        }
    }
}
