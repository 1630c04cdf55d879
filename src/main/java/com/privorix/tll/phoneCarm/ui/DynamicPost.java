package com.privorix.tll.phoneCarm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.UserSendBackActivity_Dialog;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.phoneCarm.common.LocalImageHelper;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ToasUtils;

import java.io.File;
import java.util.Map;

/**
 * 评价订单：参数来自 transMap "DynamicPost"（dianping.html 链接的 vid、reid）。
 * 先逐张上传选中的图片（第一张 mark=1，带 first），再提交星级和文字；成功后带 sid 返回。
 */
public class DynamicPost extends Activity implements View.OnClickListener {

    /** 1 表示正在上传的是第一张图片，UserHttp.sendPicture 据此加 first */
    public static int mark = 0;

    private Map<String, String> map;
    private EditText ed_content_dynamic;
    private RatingBar rb_level_dynamic;
    private TextView tv_send_dynamic;
    private LocalImageHelper.ImageAdapter adapter;
    /** 下一张要上传的图片 */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_post);
        map = CustomApp.transMap.get("DynamicPost");
        ed_content_dynamic = (EditText) findViewById(R.id.ed_content_dynamic);
        rb_level_dynamic = (RatingBar) findViewById(R.id.rb_level_dynamic);
        tv_send_dynamic = (TextView) findViewById(R.id.tv_send_dynamic);
        GridView gv_image_dynamic = (GridView) findViewById(R.id.gv_image_dynamic);
        adapter = new LocalImageHelper.ImageAdapter(this, LocalImageHelper.getImages());
        gv_image_dynamic.setAdapter(adapter);
        gv_image_dynamic.setOnItemClickListener(adapter);
        findViewById(R.id.tv_back_dynamic).setOnClickListener(this);
        tv_send_dynamic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_dynamic:
                onBackPressed();
                break;
            case R.id.tv_send_dynamic:
                if (StringUtils.strIsNull(ed_content_dynamic.getText())) {
                    ToasUtils.toastLong(this, "请输入评价内容");
                    return;
                }
                tv_send_dynamic.setEnabled(false);
                index = 0;
                sendNext();
                break;
        }
    }

    private void sendNext() {
        if (index < adapter.selected.size()) {
            mark = index == 0 ? 1 : 0;
            UserHttp.sendPicture(new File(adapter.selected.get(index)), "1", new ReListener(this) {
                @Override
                public void result(int code, Object result) {
                    if (code != 0) {
                        super.result(code, result);
                        tv_send_dynamic.setEnabled(true);
                        return;
                    }
                    index++;
                    sendNext();
                }
            });
            return;
        }
        final String vid = map.get("vid");
        UserHttp.comment(StringUtils.getIntByString(vid), (int) rb_level_dynamic.getRating(), map.get("reid"),
                ed_content_dynamic.getText().toString(), new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code != 0) {
                    super.result(code, result);
                    tv_send_dynamic.setEnabled(true);
                    return;
                }
                ToasUtils.toastLong(DynamicPost.this, "评价成功");
                // 场馆即商家：ReservationActivity 用 sid 打开它的评论
                Intent intent = new Intent();
                intent.putExtra("sid", map.containsKey("sid") ? map.get("sid") : vid);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (StringUtils.strIsNull(ed_content_dynamic.getText()) && adapter.selected.isEmpty()) {
            finish();
            return;
        }
        // 有未发的内容：先问是否放弃
        Intent intent = new Intent(this, UserSendBackActivity_Dialog.class);
        intent.putExtra("activityname", "DynamicPost");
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
