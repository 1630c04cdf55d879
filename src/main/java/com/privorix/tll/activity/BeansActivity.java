/*
 * Shows the user's bean list page by loading an HTML template and its JSON data separately, then
 * rendering once both are ready. The two flags isHtml and isData record which half has arrived, so
 * whichever callback comes second hides the loader and calls the page's create function with the
 * data. Failures show a tappable error panel, and tapping it reloads only the parts still missing.
 * Web navigation, update checks, response codes and logged-out handling are passed to the app's
 * factories, and a logged-out state sends the user to the login screen.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.privorix.tll.utils.code.CodeMsg;
import com.privorix.tll.utils.code.NoLoginCallBack;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;
import com.privorix.tll.utils.x5.XWebOperation;
import com.tencent.smtt.sdk.WebView;

public class BeansActivity extends Activity implements Init, View.OnClickListener, XWebOperation.jumpCallBack, WebHtmlUtls.WebHtmlCallBack, WebDataUtlis.WebDataCallBack, NoLoginCallBack {

    private ImageView iv_back_beans;
    private RelativeLayout rl_nodata_beans;
    private WebView wb_show_beans;
    private TextView tv_errmsg_beans;
    private RelativeLayout rl_loader_beans;
    private ImageView iv_loader_beans;
    private LoaderAnim loaderAnim;
    private XWebOperation localWebNew;
    private WebHtmlUtls webHtmlUtls;
    private WebDataUtlis webDataUtlis;
    /**
     * JSON string from the last successful data load, kept until the page is ready to receive it.
     */
    private String jsstring;
    private int code;
    //存储html和数据的解析情况，用于点击重试时重新加载那部分
    private boolean isData;
    private boolean isHtml;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beans);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        isData = false;
        isHtml = false;
    }

    @Override
    public void viewInit() {
        iv_back_beans = (ImageView) findViewById(R.id.iv_back_beans);
        wb_show_beans = (WebView) findViewById(R.id.wb_show_beans);
        rl_nodata_beans = (RelativeLayout) findViewById(R.id.rl_nodata_beans);
        rl_loader_beans = (RelativeLayout) findViewById(R.id.rl_loader_beans);
        iv_loader_beans = (ImageView) findViewById(R.id.iv_loader_beans);
        tv_errmsg_beans = (TextView) findViewById(R.id.tv_errmsg_beans);
        loaderAnim = new LoaderAnim(this);
        localWebNew = new XWebOperation(this, wb_show_beans);
        webDataUtlis = new WebDataUtlis(this, "https://app.example/app/user/my_jdou.json");
        webHtmlUtls = new WebHtmlUtls(this, "https://app.example/myapp/userwap/myjdou_list.html");
    }

    @Override
    public void listenerInit() {
        iv_back_beans.setOnClickListener(this);
        rl_nodata_beans.setOnClickListener(this);
        localWebNew.setJumpCallBack(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
    }

    @Override
    public void data_viewInit() {
        webHtmlUtls.loader();
        // The data request appends the user token as a query string, and it runs in parallel with
        // the template load.
        webDataUtlis.loader("?token=" + CustomApp.getUserToken());
        showAnim();
    }

    private void showAnim() {
        ViewUtils.setViewVisable(rl_loader_beans, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_beans);
    }

    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_beans, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_beans);
    }

    private void showNormolView() {
        ViewUtils.setViewVisable(rl_nodata_beans, View.GONE);
        ViewUtils.setViewVisable(wb_show_beans, View.VISIBLE);
    }

    private void showErrView(int code) {
        ViewUtils.setViewVisable(rl_nodata_beans, View.VISIBLE);
        ViewUtils.setViewVisable(wb_show_beans, View.GONE);
        ViewUtils.setTextViewText(tv_errmsg_beans, CodeMsg.getCodeMsg(code), "加载失败请检查网络");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_beans:
                finish();
                break;
            case R.id.rl_nodata_beans:
                updata();
                break;
        }
    }

    private void updata() {
        // If the template is already loaded, only the data is requested again; otherwise both are.
        // In both cases isData is cleared first, so a stale result cannot render on its own.
        if (isHtml) {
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
    public boolean back(String url) {
        TestUtils.sys("----------->" + url);
        return WebTransFactroy.transToUrl(this, url);
    }

    @Override
    public boolean finalUrl(String url) {
        boolean tu = true;
        TestUtils.sys("-------finalUrl------------------->" + url);
        TestUtils.sys("-------FinalConstant.beans.beansHtmllUrl------------------->/myapp/userwap/myjdou_list.html");
        // Only the bean list page counts as the template being loaded, and for any other URL the
        // method returns false. If the data arrived first, rendering happens here.
        if (url.contains("/myapp/userwap/myjdou_list.html")) {
            isHtml = true;
            if (isData) {
                hideAnim();
                showNormolView();
                localWebNew.loadjs("Userwap.myjdou_list.V.create", jsstring);
            }
        } else {
            tu = false;
        }
        return tu;
    }

    @Override
    public boolean attention(String url) {
        return UpDataFactroy.UpDataUrl(url);
    }

    @Override
    public void HtmlSuss(String jsstring) {
        // Loads the template string into the web view under the page URL, so finalUrl can
        // recognise it by its path.
        localWebNew.loadDataUrl("https://app.example/myapp/userwap/myjdou_list.html", jsstring);
    }

    @Override
    public void HtmlErr() {
        // Both error callbacks show the message for code 5001, falling back to a fixed
        // network-failure text.
        isHtml = false;
        hideAnim();
        showErrView(5001);
    }

    @Override
    public void dataSuss(String jsstring) {
        this.isData = true;
        this.jsstring = jsstring;
        TestUtils.sys("------金豆的数据---------->" + jsstring);
        // When the template has already loaded, rendering happens here; otherwise finalUrl does it
        // later.
        if (isHtml) {
            hideAnim();
            showNormolView();
            localWebNew.loadjs("Userwap.myjdou_list.V.create", jsstring);
        }
    }

    @Override
    public void dataErr() {
        isData = false;
        hideAnim();
        showErrView(5001);
    }

    @Override
    public boolean codeDecide(int code) {
        this.code = code;
        // Stores the code and lets the "beans" rule set decide whether the response is acceptable
        // for this screen.
        return CodeFactory.getCodeBoolean("beans").getCodeBoolean(this, code);
    }

    @Override
    public boolean noLoginOperation() {
        ((CustomApp) getApplication()).outLogined();
        ActivityJump.toActivity(this, LoginActivity.class);
        finish();
        return true;
    }
}
