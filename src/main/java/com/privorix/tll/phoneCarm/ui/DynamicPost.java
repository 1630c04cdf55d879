/*
 * Review screen built on ComposeActivity: text is required, images are optional, and the rating
 * and text go to UserHttp.comment after the images are uploaded. The transMap entry under
 * "DynamicPost" must be set before this activity starts, because sendText reads vid and reid from
 * it.
 */
package com.privorix.tll.phoneCarm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.UpDataFactroy;

import java.io.File;
import java.util.Map;

/**
 * 评价订单：参数来自 transMap "DynamicPost"（dianping.html 链接的 vid、reid）。
 * 先逐张上传选中的图片（第一张 mark=1，带 first），再提交星级和文字；成功后带 sid 返回。
 */
public class DynamicPost extends ComposeActivity {

    /** 1 表示正在上传的是第一张图片，UserHttp.sendPicture 据此加 first */
    public static int mark = 0;

    private Map<String, String> map;
    private RatingBar rb_level_dynamic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_post);
        map = CustomApp.transMap.get("DynamicPost");
        rb_level_dynamic = (RatingBar) findViewById(R.id.rb_level_dynamic);
        composeInit((EditText) findViewById(R.id.ed_content_dynamic), (TextView) findViewById(R.id.tv_send_dynamic),
                (GridView) findViewById(R.id.gv_image_dynamic), findViewById(R.id.tv_back_dynamic));
    }

    @Override
    protected boolean canSend() {
        // Unlike SendMsgActivity, images alone are not enough here; a review needs text.
        if (StringUtils.strIsNull(content.getText())) {
            ToasUtils.toastLong(this, "请输入评价内容");
            return false;
        }
        return true;
    }

    @Override
    protected void sendPicture(File file, boolean first, ReListener listener) {
        // mark is static and is set before each upload, so UserHttp.sendPicture can read it for
        // the request it is about to send.
        mark = first ? 1 : 0;
        UserHttp.sendPicture(file, "1", listener);
    }

    @Override
    protected void sendText() {
        final String vid = map.get("vid");
        // The rating is truncated to an int, so 3.5 stars are sent as 3.
        UserHttp.comment(StringUtils.getIntByString(vid), (int) rb_level_dynamic.getRating(), map.get("reid"),
                content.getText().toString(), new Answer() {
            @Override
            protected void ok(Object result) {
                ToasUtils.toastLong(DynamicPost.this, "评价成功");
                UpDataFactroy.UpDataUrl("reserver");
                // 场馆即商家：ReservationActivity 用 sid 打开它的评论
                Intent intent = new Intent();
                // A "sid" in the page parameters takes precedence; otherwise the vid is returned.
                intent.putExtra("sid", map.containsKey("sid") ? map.get("sid") : vid);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
