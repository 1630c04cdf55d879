/*
 * Post screen built on ComposeActivity with its own layout ids: it accepts text, images or both,
 * and after a successful post it marks pages for refresh and closes.
 */
package com.privorix.tll.phoneCarm.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.UpDataFactroy;

import java.io.File;

/**
 * 发布宝宝爱动态：先逐张上传选中的图片（第一张 mark=1，带 first），全部成功后再发文字。
 */
public class SendMsgActivity extends ComposeActivity {

    /** 1 表示正在上传的是第一张图片，UserHttp.sendPictureUserSay 据此加 first */
    public static int mark = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_msg);
        composeInit((EditText) findViewById(R.id.ed_content_sendmsg), (TextView) findViewById(R.id.tv_send_sendmsg),
                (GridView) findViewById(R.id.gv_image_sendmsg), findViewById(R.id.tv_back_sendmsg));
    }

    @Override
    protected boolean canSend() {
        // Text-only and image-only posts both pass; only a post with neither is refused.
        if (StringUtils.strIsNull(content.getText()) && adapter.selected.isEmpty()) {
            ToasUtils.toastLong(this, "请输入内容或选择图片");
            return false;
        }
        return true;
    }

    @Override
    protected void sendPicture(File file, boolean first, ReListener listener) {
        // mark is set right before each upload, so UserHttp.sendPictureUserSay knows whether this
        // request carries the first image.
        mark = first ? 1 : 0;
        UserHttp.sendPictureUserSay(file, "1", listener);
    }

    @Override
    protected void sendText() {
        // An image-only post still reaches this point and sends empty text.
        UserHttp.userSay(content.getText().toString(), new Answer() {
            @Override
            protected void ok(Object result) {
                // 刷新附近、关注的动态和个人中心
                UpDataFactroy.UpDataUrl("attFind");
                ToasUtils.toastLong(SendMsgActivity.this, "发布成功");
                finish();
            }
        });
    }
}
