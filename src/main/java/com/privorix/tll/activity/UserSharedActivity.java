/*
 * Invitation sharing page that builds its web view from an HTML template and a JSON payload loaded
 * in parallel by WebHtmlUtls and WebDataUtlis, while UserHttp.shareFrend separately fetches the QQ
 * and WeChat share texts. The flags isHtml and isData record which load has finished; whichever of
 * finalUrl and dataSuss runs second hides the loader, shows the web view and passes the payload to
 * the page through loadjs. Navigation inside the page to a get_app URL is intercepted to open the
 * share dialog, which then calls back into getShareTitle, getShareUrl, getShareText and
 * getShareImage to fill in the share. Errors show a retry view whose tap reloads whatever has not
 * finished.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.customview.CustomShareDialog_invite;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.privorix.tll.utils.WebDataUtlis;
import com.privorix.tll.utils.WebHtmlUtls;
import com.privorix.tll.utils.code.CodeFactory;
import com.privorix.tll.utils.code.NoLoginCallBack;
import com.privorix.tll.utils.x5.XWebOperation;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class UserSharedActivity extends Activity implements Init, View.OnClickListener, XWebOperation.jumpCallBack,
        WebHtmlUtls.WebHtmlCallBack, WebDataUtlis.WebDataCallBack, NoLoginCallBack,
        CustomShareDialog_invite.getShareMsgCallBack {
    private ImageView img_user_share_back, iv_loader_share;
    private WebView web_user_share;
    private RelativeLayout rl_nodata_share, rl_loader_share;
    private WebHtmlUtls webHtmlUtls;
    private WebDataUtlis webDataUtlis;
    /**
     * isHtml turns true when the web view reports the page URL as loaded, isData when a data
     * result arrives; the page is filled only once both are true.
     */
    private boolean isHtml, isData;//判断是否加载完网页
    /**
     * Payload from dataSuss, kept so finalUrl can hand it to the page if the template finishes
     * later.
     */
    private String jsstring;
    private XWebOperation localWebNew;

    /**
     * QQ and WeChat share texts; they stay empty strings unless shareFrend returns code 0.
     */
    private String friend = "", WxCircle = "";//QQ
    private CustomShareDialog_invite shareDialog;

    private LoaderAnim loaderAnim;

    /**
     * Set only when shareFrend returns code 0; getShareUrl and getShareText read the ucode value
     * from it.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_share_web);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }


    @Override
    public void dataInit() {
        shareDialog = new CustomShareDialog_invite(this);
        loaderAnim = new LoaderAnim(this);
        webDataUtlis = new WebDataUtlis(this, "https://app.example/app/User/Share.json");
        webHtmlUtls = new WebHtmlUtls(this, "https://app.example/myapp/Share/please_friend.html");
        // Starts the invitation request before any view exists; this result marks isData true for
        // any code, and only on code 0 stores the object and reads its qq and weixin values before
        // super.result handles the rest.
        UserHttp.shareFrend(new ReListener(this) {
            @Override
            public void result(int code, Object resultobject) {
                isData = true;
                TestUtils.sys("邀请信息的返回数据----->" + resultobject.toString());
                if (code == 0) {
                    jsonObject = (JSONObject) resultobject;
                    friend = JsUtils.getValueByName("qq", jsonObject);
                    WxCircle = JsUtils.getValueByName("weixin", jsonObject);
                }
                super.result(code, resultobject);
            }
        });
    }

    @Override
    public void viewInit() {
        img_user_share_back = (ImageView) findViewById(R.id.img_user_share_back);
        web_user_share = (WebView) findViewById(R.id.web_user_share);
        rl_nodata_share = (RelativeLayout) findViewById(R.id.rl_nodata_share);
        rl_loader_share = (RelativeLayout) findViewById(R.id.rl_loader_share);
        iv_loader_share = (ImageView) findViewById(R.id.iv_loader_share);

        // XWebOperation wraps the found web view, so it can only be built after findViewById.
        localWebNew = new XWebOperation(this, web_user_share);
    }

    @Override
    public void listenerInit() {
        img_user_share_back.setOnClickListener(this);
        rl_nodata_share.setOnClickListener(this);

        // Callbacks are registered here, before data_viewInit starts the loads whose results
        // arrive through them.
        localWebNew.setJumpCallBack(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
        shareDialog.getShareMsgCallBack(this);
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
            case R.id.img_user_share_back:
                finish();
                break;
            case R.id.rl_nodata_share:
                upData();
                break;

            default:
                break;
        }
    }

    /**
     * Retry from the error view: when the template already loaded only the data is fetched again,
     * otherwise both are; isData is reset in both branches so the page waits for the fresh
     * payload.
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


    @Override
    public boolean back(String url) {//拦截分享完以后的界面，弹出分享框
        TestUtils.sys("邀请界面拦截的url---->>" + url);
        // Returns ToDialog's answer: true only when the URL was turned into the share dialog.
        return ToDialog(url);
    }

    private boolean ToDialog(String url) {
        boolean isd = false;
        TestUtils.sys("l----拦截成功>>" + url);
        // Plain substring match; any URL containing this fragment opens the share dialog and
        // returns true, every other URL returns false.
        if (url.contains("Share/get_app.html?mobbile")) {
            isd = true;
            shareDialog.showShareDialog();
        }
        return isd;
    }

    @Override
    public boolean finalUrl(String url) {
        boolean isUrl = true;
        if (url.contains("/myapp/Share/please_friend.html")) {
            isHtml = true;
            if (isData) {
                hideAnim();
                showNomralView();
                localWebNew.loadjs("pluser.user.V.create", jsstring);
            }
        } else {
            isUrl = false;
        }
        return isUrl;
    }

    @Override
    public boolean attention(String url) {
        // Always false; this page does not handle this callback.
        return false;
    }

    @Override
    public void HtmlSuss(String jsstring) {
        // Loads the template under the page URL, so the web view later reports that URL to
        // finalUrl, which is where isHtml becomes true.
        localWebNew.loadDataUrl("https://app.example/myapp/Share/please_friend.html", jsstring);
    }

    @Override
    public void HtmlErr() {
        // Clearing isHtml makes the next retry in upData reload the template as well as the data.
        isHtml = false;
        hideAnim();
        showErrView();
    }

    private void showAnim() {
        ViewUtils.setViewVisable(rl_loader_share, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_share);
    }

    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_share, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_share);
    }

    private void showNomralView() {
        ViewUtils.setViewVisable(rl_nodata_share, View.GONE);
        ViewUtils.setViewVisable(web_user_share, View.VISIBLE);
    }

    private void showErrView() {
        ViewUtils.setViewVisable(rl_nodata_share, View.VISIBLE);
        ViewUtils.setViewVisable(web_user_share, View.GONE);
    }

    @Override
    public void dataSuss(String jsstring) {
        isData = true;
        this.jsstring = jsstring;
        if (isHtml) {
            hideAnim();
            showNomralView();
            localWebNew.loadjs("pluser.user.V.create", this.jsstring);
        }
    }

    @Override
    public void dataErr() {
        // Clearing isData keeps a later finalUrl from filling the page with stale or missing data.
        isData = false;
        hideAnim();
        showErrView();
    }

    @Override
    public boolean codeDecide(int code) {
        // Result-code handling is delegated to CodeFactory, keyed by this class's simple name.
        return CodeFactory.getCodeBoolean("UserSharedActivity").getCodeBoolean(this, code);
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
            // The back key is consumed by returning true, and finalOperation finishes the activity
            // itself.
            finalOperation();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finalOperation() {
        // Passes "login" to UpDataFactroy.UpDataUrl before finishing; the back image skips this
        // call and only finishes.
        UpDataFactroy.UpDataUrl("login");
        finish();
    }

    @Override
    public String getShareTitle(int num) {
        String title = "";
        switch (num) {
            case 1:
                title = "童乐乐 - 儿童游乐通行证";
                break;
            case 2:
                title = "童乐乐 - 儿童游乐通行证，" + WxCircle;
                break;
            case 3:
                title = "童乐乐 - 儿童游乐通行证";
                break;

            default:
                break;
        }
        return title;
    }

    @Override
    public String getShareUrl() {
        String ss = null;
        // Returns null when no ucode is present according to StringUtils.strIsNull, otherwise the
        // share page address with ucode appended as a query parameter.
        String ucode = JsUtils.getValueByName("ucode", jsonObject);
        if (StringUtils.strIsNull(ucode)) {
            ss = null;
        } else {
            ss = "https://app.example/myapp/share/share_umobile.html?ucode=" + ucode;
        }
        return ss;
    }

    @Override
    public String getShareText(int num) {
        String ss = "";
        // Without a ucode the text is null; with one, cases 1 and 3 give the QQ text, case 2 the
        // WeChat text, and other numbers an empty string.
        String ucode = JsUtils.getValueByName("ucode", jsonObject);
        if (StringUtils.strIsNull(ucode)) {
            ss = null;
        } else {
            switch (num) {
                case 1:
                    ss = friend;
                    break;
                case 2:
                    ss = WxCircle;
                    break;
                case 3:
                    ss = friend;
                    break;

                default:
                    break;
            }
        }
        return ss;
    }

    @Override
    public String getShareImage() {
        // Returns the four-character string "null", not a null reference.
        return "null";
    }


}
