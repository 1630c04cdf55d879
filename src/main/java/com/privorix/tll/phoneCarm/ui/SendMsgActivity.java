package com.privorix.tll.phoneCarm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.activity.UserSendBackActivity_Dialog;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.phoneCarm.common.LocalImageHelper;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.UpDataFactroy;

import java.io.File;

/**
 * 发布宝宝爱动态：先逐张上传选中的图片（第一张 mark=1，带 first），全部成功后再发文字。
 */
public class SendMsgActivity extends Activity implements View.OnClickListener {

    /** 1 表示正在上传的是第一张图片，UserHttp.sendPictureUserSay 据此加 first */
    public static int mark = 0;

    private EditText ed_content_sendmsg;
    private TextView tv_send_sendmsg;
    private LocalImageHelper.ImageAdapter adapter;
    /** 下一张要上传的图片 */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_msg);
        ed_content_sendmsg = (EditText) findViewById(R.id.ed_content_sendmsg);
        tv_send_sendmsg = (TextView) findViewById(R.id.tv_send_sendmsg);
        GridView gv_image_sendmsg = (GridView) findViewById(R.id.gv_image_sendmsg);
        adapter = new LocalImageHelper.ImageAdapter(this, LocalImageHelper.getImages());
        gv_image_sendmsg.setAdapter(adapter);
        gv_image_sendmsg.setOnItemClickListener(adapter);
        findViewById(R.id.tv_back_sendmsg).setOnClickListener(this);
        tv_send_sendmsg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_sendmsg:
                onBackPressed();
                break;
            case R.id.tv_send_sendmsg:
                if (StringUtils.strIsNull(ed_content_sendmsg.getText()) && adapter.selected.isEmpty()) {
                    ToasUtils.toastLong(this, "请输入内容或选择图片");
                    return;
                }
                tv_send_sendmsg.setEnabled(false);
                index = 0;
                sendNext();
                break;
        }
    }

    private void sendNext() {
        if (index < adapter.selected.size()) {
            mark = index == 0 ? 1 : 0;
            UserHttp.sendPictureUserSay(new File(adapter.selected.get(index)), "1", new ReListener(this) {
                @Override
                public void result(int code, Object result) {
                    if (code != 0) {
                        super.result(code, result);
                        tv_send_sendmsg.setEnabled(true);
                        return;
                    }
                    index++;
                    sendNext();
                }
            });
            return;
        }
        UserHttp.userSay(ed_content_sendmsg.getText().toString(), new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code != 0) {
                    super.result(code, result);
                    tv_send_sendmsg.setEnabled(true);
                    return;
                }
                // 刷新附近、关注的动态和个人中心
                UpDataFactroy.UpDataUrl("attFind");
                ToasUtils.toastLong(SendMsgActivity.this, "发布成功");
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (StringUtils.strIsNull(ed_content_sendmsg.getText()) && adapter.selected.isEmpty()) {
            finish();
            return;
        }
        // 有未发的内容：先问是否放弃
        Intent intent = new Intent(this, UserSendBackActivity_Dialog.class);
        intent.putExtra("activityname", "SendMsgActivity");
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
