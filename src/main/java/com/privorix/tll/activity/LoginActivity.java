/*
 * Runs the login screen, where a user signs in with a mobile number and a numeric verification
 * code. Requesting a code checks the number, starts a 60-second lockout on the request button and
 * sends the request through UserHttp.getCode. Pressing login shows the loader, checks both fields
 * and calls UserHttp.login. On success it stores the user data in CustomApp, makes sure the shared
 * WebView exists, binds the push channel when needed, loads the user info with the token, starts a
 * full data refresh and closes the screen. Non-zero result flags fall back to ReListener's own
 * handling.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.PushHttp;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * 登录的activity，用于登录
 *
 */
public class LoginActivity extends Activity implements Init, View.OnClickListener {

    private TextView tv_log_login, tv_get_login;
    private EditText ed_passwrd_login, ed_name_login;
    private ImageView iv_back_login, iv_loader_login;
    private View re_get_login;
    /**
     * Created in dataInit and driven by showAnim and hideAnim on iv_loader_login, so dataInit must
     * run before either of them.
     */
    private LoaderAnim loaderAnim;

    /**
     * setContentView must come before viewInit, because findViewById needs the layout. viewInit
     * must come before listenerInit, which attaches listeners to the views it found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    /**
     * 数据的初始化
     */
    @Override
    public void dataInit() {
        loaderAnim = new LoaderAnim(this);
    }

    /**
     * view的初始化
     */
    @Override
    public void viewInit() {
        tv_log_login = (TextView) findViewById(R.id.tv_log_login);
        tv_get_login = (TextView) findViewById(R.id.tv_get_login);
        ed_passwrd_login = (EditText) findViewById(R.id.ed_passwrd_login);
        ed_name_login = (EditText) findViewById(R.id.ed_name_login);
        re_get_login = findViewById(R.id.re_get_login);
        iv_back_login = (ImageView) findViewById(R.id.iv_back_login);
        iv_loader_login = (ImageView) findViewById(R.id.iv_loader_login);

    }

    /**
     * 设置所有的监听接口
     */
    @Override
    public void listenerInit() {

        iv_back_login.setOnClickListener(this);
        re_get_login.setOnClickListener(this);
        tv_log_login.setOnClickListener(this);
    }

    @Override
    public void data_viewInit() {

    }

    /**
     * The number must pass both the numeric check and the mobile-number check. The countdown
     * starts before the request is sent, so the button stays locked for the full 60 seconds even
     * if the request later fails.
     */
    private void getSecuritycode(String umobile) {
        if (!StringUtils.isNumeric(umobile)) {
            ToasUtils.toastLong(this, "电话号码格式不对！");
        } else {
            if (!StringUtils.isMobileNO(umobile)) {
                ToasUtils.toastLong(this, "电话号码格式不对！");
            } else {
                setGetCodeState();
                UserHttp.getCode(umobile, new ReListener(this) {
                    @Override
                    public void result(int flag, Object object) {
                        // Flag 0 is treated as success. Any other flag is passed to ReListener's
                        // default result handling.
                        if (flag == 0) {
                            ToasUtils.toastLong(LoginActivity.this, "验证码发送成功！");
                        } else {
                            super.result(flag, object);
                        }
                    }
                });
            }
        }
    }

    /**
     * onClick has already shown the loader, so each rejected input must hide it again. A blank
     * code stops at the empty check; a code such as "12a4" stops at the numeric check. Both fields
     * are trimmed first, so spaces at either end are ignored.
     */
    private void login() {
        String umobile = ed_name_login.getText().toString().trim();
        String code = ed_passwrd_login.getText().toString().trim();
        if (!StringUtils.isNumeric(umobile)) {
            ToasUtils.toastLong(this, "电话号码格式错误！");
            hideAnim();
        } else if (!StringUtils.isMobileNO(umobile)) {
            TestUtils.sys("------------------>" + umobile);
            ToasUtils.toastLong(this, "电话号码格式错误！");
            hideAnim();
        } else if (StringUtils.strIsNull(code)) {
            ToasUtils.toastLong(this, "验证码格式错误！");
            hideAnim();
        } else if (!StringUtils.isNumeric(code)) {
            ToasUtils.toastLong(this, "验证码格式错误！");
            hideAnim();
        } else {
            // Sends CustomApp.cityid as well. The loader is hidden first in the callback, so it
            // stops on both success and failure.
            UserHttp.login(umobile, code, CustomApp.cityid, new ReListener(this) {
                @Override
                public void result(int flag, Object object) {
                    hideAnim();
                    if (flag == 0) {
                        // The response is stored before the token is read for the user-info load
                        // below.
                        CustomApp.setLoginUserMsg((JSONObject) object);
                        // Built once with the application context, so the WebView does not hold
                        // this activity, which finishes a few lines later.
                        if (CustomApp.webView == null) {
                            CustomApp.webView = new WebView(getApplication());
                        }
                        // Binds the push channel only when it is not already bound and a channel
                        // id is known.
                        if (!CustomApp.pushbind) {
                            if (!StringUtils.strIsNull(CustomApp.bpchannelid)) {
                                PushHttp.bindChannelIdOnLogin(CustomApp.bpchannelid);
                            }
                        }
                        // Loads the user-info page in the shared WebView, with the current token
                        // added as a query parameter.
                        CustomApp.webView.loadUrl("https://api.example/app/user/userinfo.json?token=" + CustomApp.getUserToken());
                        UpDataFactroy.UpDataUrl("all");
                        finish();
                    } else {
                        super.result(flag, object);
                    }
                }
            });
        }
    }


    // 设置动画
    private void showAnim() {
        iv_loader_login.setVisibility(View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_login);
    }

    // 隐藏动画
    private void hideAnim() {
        iv_loader_login.setVisibility(View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_login);
    }

    /**
     * Uses the untrimmed text, unlike login(), so a number with spaces at either end is refused
     * here.
     */
    private void getCode() {
        String umobile = ed_name_login.getText().toString();
        if (StringUtils.isMobileNO(umobile)) {
            getSecuritycode(umobile);
        } else {
            ToasUtils.toastLong(this, "请输入正确的手机号码！");
        }
    }

    // 获取验证码后60秒倒计时
    private void setGetCodeState() {
        // Background thread making 60 one-second ticks. An interrupt only ends the current sleep
        // early and the tick still counts. View changes go through runOnUiThread because views may
        // only be touched on the UI thread. The button locks at once, each tick shows its own
        // count, and the ticks stop once the screen is finishing.
        setPress(60);
        new Thread() {
            int i = 60;

            public void run() {
                while (i > 0 && !isFinishing()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {

                    }
                    i--;
                    final int left = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPress(left);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Any count above zero shows "Ns" in gray and makes the button unclickable. At zero the label
     * returns to the request text in black and the button works again; for example, the tick from
     * 1 to 0 passes left = 0 and unlocks it.
     */
    private void setPress(int i) {
        tv_get_login.setText(i + "s");
        if (i > 0) {
            re_get_login.setFocusable(false);
            re_get_login.setClickable(false);
            tv_get_login.setTextColor(getResources().getColor(R.color.gray));
        } else {
            re_get_login.setFocusable(true);
            re_get_login.setClickable(true);
            tv_get_login.setText("获取验证码");
            tv_get_login.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * 使用项目所有按钮的监听入口
     */
    @Override
    public void onClick(View v) {
        // The loader is shown before login() runs, so login() must hide it on every early exit.
        switch (v.getId()) {
            case R.id.tv_log_login:
                showAnim();
                login();
                break;
            case R.id.re_get_login:
                getCode();
                break;
            case R.id.iv_back_login:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the loader so its animation stops when the screen is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TestUtils.sys("马上就执行结束Login的动画了");
        hideAnim();
    }

}
