/*
 * System-notice page that builds its web view from an HTML template and a JSON payload loaded in
 * parallel, using isHtml and isData so that whichever of finalUrl and dataSuss finishes second
 * fills the page through loadjs. Links tapped inside the page reach back: on API 23 and above, tel
 * links need the CALL_PHONE permission, and a missing permission stores the link in tellurl and
 * requests it with code 2, which onRequestPermissionsResult resumes or answers with a settings
 * prompt. All other links go to WebTransFactroy.transToUrl. The back image and the back key both
 * leave through finalOperation.
 */
package com.privorix.tll.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.privorix.tll.utils.WebDataUtlis;
import com.privorix.tll.utils.WebHtmlUtls;
import com.privorix.tll.utils.code.CodeFactory;
import com.privorix.tll.utils.code.NoLoginCallBack;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;
import com.privorix.tll.utils.x5.XWebOperation;
import com.tencent.smtt.sdk.WebView;

public class UserSysAlertActivity extends Activity
        implements View.OnClickListener, Init, XWebOperation.jumpCallBack, WebDataUtlis.WebDataCallBack,
        WebHtmlUtls.WebHtmlCallBack, NoLoginCallBack {
    private ImageView img_user_sysalert_back, iv_loader_sysalert;
    private WebView web_user_sysalert;
    private RelativeLayout rl_nodata_sysalert, rl_loader_sysalert;

    private WebHtmlUtls webHtmlUtls;
    private WebDataUtlis webDataUtlis;
    /**
     * isHtml is set when the web view reports the page URL, isData when the payload arrives; both
     * must be true before the page is filled.
     */
    private boolean isHtml, isData;//判断是否加载完网页
    /**
     * Payload kept from dataSuss so finalUrl can use it if the template finishes later.
     */
    private String jsstring;
    /**
     * Tel link waiting on the permission answer; set only when the permission is missing.
     */
    private String tellurl;

    private XWebOperation localWebNew;
    private LoaderAnim loaderAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_systemalert);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        // Only helpers are created here; the loads start in data_viewInit once callbacks are
        // registered.
        loaderAnim = new LoaderAnim(this);
        webDataUtlis = new WebDataUtlis(this, "https://app.example/app/user/system_prompt.json");
        webHtmlUtls = new WebHtmlUtls(this,
                "https://app.example/myapp/userwap/system_prompt.html");
    }

    @Override
    public void viewInit() {
        img_user_sysalert_back = (ImageView) findViewById(R.id.img_user_sysalert_back);
        web_user_sysalert = (WebView) findViewById(R.id.web_user_sysalert);
        rl_nodata_sysalert = (RelativeLayout) findViewById(R.id.rl_nodata_sysalert);
        rl_loader_sysalert = (RelativeLayout) findViewById(R.id.rl_loader_sysalert);
        iv_loader_sysalert = (ImageView) findViewById(R.id.iv_loader_sysalert);

        localWebNew = new XWebOperation(this, web_user_sysalert);
    }

    @Override
    public void listenerInit() {
        img_user_sysalert_back.setOnClickListener(this);
        // Callbacks must be set before data_viewInit starts the loads that report through them.
        localWebNew.setJumpCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        rl_nodata_sysalert.setOnClickListener(this);
    }

    @Override
    public void data_viewInit() {
        webHtmlUtls.loader();
        // The user token is appended as a query string to the data URL.
        webDataUtlis.loader("?token=" + CustomApp.getUserToken());
        showAnim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user_sysalert_back:
                finalOperation();
                break;
            case R.id.rl_nodata_sysalert:
                upData();
                break;

            default:
                break;
        }
    }

    /**
     * Retry from the error view: only the data is reloaded when the template already finished,
     * otherwise both; isData is reset either way so the page waits for the new payload.
     */
    private void upData() {
        if (isHtml) {//判断哪个请求没完成
            isData = false;
            webDataUtlis.loader("?token=" + CustomApp.getUserToken());
        } else {
            isData = false;
            webHtmlUtls.loader();
            webDataUtlis.loader("?token=" + CustomApp.getUserToken());
        }
        showAnim();
    }

    private void showAnim() {
        ViewUtils.setViewVisable(rl_loader_sysalert, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_sysalert);
    }

    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_sysalert, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_sysalert);
    }

    private void showNomralView() {
        ViewUtils.setViewVisable(rl_nodata_sysalert, View.GONE);
        ViewUtils.setViewVisable(web_user_sysalert, View.VISIBLE);
    }

    private void showErrView() {
        ViewUtils.setViewVisable(rl_nodata_sysalert, View.VISIBLE);
        ViewUtils.setViewVisable(web_user_sysalert, View.GONE);
    }


    @Override
    public boolean back(String url) {
        boolean isd = true;
        // The scheme comparison ignores case, so "TEL:" also matches.
        if ("tel".equalsIgnoreCase(Uri.parse(url).getScheme()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {//拨打电话权限已授予
                isd = WebTransFactroy.transAction(this, url);
            } else {
                tellurl = url;
                // Request code 2 must match the case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                        2);
            }
        } else {
            TestUtils.sys("--------拦截的url---------->" + url);
            isd = WebTransFactroy.transToUrl(this, url);
        }
        return isd;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty grantResults, which happens when the request is interrupted, is treated as a
        // denial.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WebTransFactroy.transAction(this, tellurl);
                } else {
                    // After a denial, false here means the system will not show the request again,
                    // so only then is the settings dialog shown; when it is true nothing more
                    // happens.
                    boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CALL_PHONE);
                    if (!shouldRequest) {
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setMessage(Html.fromHtml(
                                        "需要 <font color=red>拨打电话的权限</font> 请到 <font color=red>设置->应用->同乐乐->权限</font>界面开启该权限。"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        // The positive button opens this app's details screen in
                                        // system settings so the user can grant the permission
                                        // there.
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.parse("package:" + getPackageName()));
                                            startActivity(intent);
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    // The negative button only lets the dialog close.
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                }).create();
                        dialog.show();

                    }
                }
                break;
            default:
                break;
        }
        // super is called after handling, for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean finalUrl(String url) {
        boolean isUrl = true;
        if (url.contains("/myapp/userwap/system_prompt.html")) {
            isHtml = true;
            if (isData) {
                hideAnim();
                showNomralView();
                localWebNew.loadjs("Userwap.system.V.create", jsstring);
            }
        } else {
            isUrl = false;
        }
        return isUrl;

    }

    @Override
    public boolean attention(String url) {
        // Forwards the URL to UpDataFactroy.UpDataUrl and returns its answer.
        return UpDataFactroy.UpDataUrl(url);
    }

    @Override
    public void dataSuss(String jsstring) {
        isData = true;
        this.jsstring = jsstring;
        if (isHtml) {
            hideAnim();
            showNomralView();
            localWebNew.loadjs("Userwap.system.V.create", this.jsstring);
        }
    }

    @Override
    public void dataErr() {
        // Clearing isData keeps finalUrl from filling the page without a payload.
        isData = false;
        hideAnim();
        showErrView();
    }

    @Override
    public boolean codeDecide(int code) {
        // Result-code handling is delegated to CodeFactory, keyed by this class's simple name.
        return CodeFactory.getCodeBoolean("UserSysAlertActivity").getCodeBoolean(this, code);
    }

    @Override
    public void HtmlSuss(String jsstring) {
        // Loads the template under the page URL so that finalUrl later recognises it and sets
        // isHtml.
        localWebNew.loadDataUrl("https://app.example/myapp/userwap/system_prompt.html", jsstring);
    }

    @Override
    public void HtmlErr() {
        // Clearing isHtml makes the next retry reload the template too.
        isHtml = false;
        hideAnim();
        showErrView();
    }

    @Override
    public boolean noLoginOperation() {
        ((CustomApp) getApplication()).outLogined();
        ActivityJump.toActivity(this, LoginActivity.class);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 监听 Back 键
        if (event.KEYCODE_BACK == keyCode) { // 返回键
            // Returning true consumes the back key; finalOperation does the closing.
            finalOperation();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shared exit for the back image and back key: passes "login" to UpDataFactroy.UpDataUrl, then
     * finishes.
     */
    private void finalOperation() {
        UpDataFactroy.UpDataUrl("login");
        finish();
    }


}
