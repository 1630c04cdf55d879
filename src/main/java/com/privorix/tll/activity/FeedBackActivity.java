/*
 * Collects a feedback message and a contact entry, checks both, and submits them with
 * UserHttp.feedback. The reply text is always shown as a toast, and the screen closes only when
 * the reply code is 0. Only the back and save controls get listeners; dataInit and data_viewInit
 * are empty.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ToasUtils;

public class FeedBackActivity extends Activity implements Init, View.OnClickListener {
    private RelativeLayout rl_back_feedback;
    private TextView tv_save_feedback;
    private EditText ed_msg_feedback, ed_qq_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {

    }

    @Override
    public void viewInit() {
        rl_back_feedback = (RelativeLayout) findViewById(R.id.rl_back_feedback);
        tv_save_feedback = (TextView) findViewById(R.id.tv_save_feedback);
        ed_msg_feedback = (EditText) findViewById(R.id.ed_msg_feedback);
        ed_qq_feedback = (EditText) findViewById(R.id.ed_qq_feedback);
    }

    @Override
    public void listenerInit() {
        rl_back_feedback.setOnClickListener(this);
        tv_save_feedback.setOnClickListener(this);
    }

    @Override
    public void data_viewInit() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_feedback:
                finish();
                break;
            case R.id.tv_save_feedback:
                saveOpration();
                break;
        }
    }

    private void saveOpration() {
        // Both inputs are trimmed first, so text of spaces alone counts as empty.
        String msg = ed_msg_feedback.getText().toString().trim();
        // The message is checked before the contact, so at most one prompt is shown per tap.
        if(StringUtils.strIsNull(msg)){
            ToasUtils.toastLong(this, "请输入您的宝贵意见！");
        }else{
            String qq_number = ed_qq_feedback.getText().toString().trim();
            if(StringUtils.strIsNull(qq_number)){
                ToasUtils.toastLong(this, "请输入您的联系方式");
            }else{
                // contact may be an e-mail, a mobile number or a QQ number of 5 to 12 digits
                boolean decide = false;
                // Since && binds tighter than ||, the 5-to-12 length limit applies only to the
                // numeric case: "1234" fails unless it passes as a mobile number, "12345" passes,
                // and a valid e-mail passes at any length.
                if (StringUtils.isEmail(qq_number)||StringUtils.isMobileNO(qq_number)||StringUtils.isNumeric(qq_number)&&qq_number.length()<13&&qq_number.length()>=5) {
                    decide = true;
                }
                if(decide){
                    //写入数据
                    UserHttp.feedback(msg, qq_number, new ReListener(this) {
                        @Override
                        public void result(int code, Object result) {
                            ToasUtils.toastLong(FeedBackActivity.this, result.toString());
                            if(code == 0){
                                FeedBackActivity.this.finish();
                            }
                        }
                    });
                }else{
                    // Reached when the contact is not empty but matches none of the three accepted
                    // forms, so nothing is sent.
                    ToasUtils.toastLong(this, "请输入正确的QQ，邮箱或者联系号码！");
                }
            }
        }
    }
}
