/*
 * Shows a page of comments by loading an HTML template and a JSON list in parallel, then passing
 * the JSON to the template's create function once both have arrived. It opens only when the intent
 * carries the boolean extra "data" set to true and CustomApp.transMap holds a "CommentActivity"
 * entry, which becomes the request parameters. Unlike the view setup order elsewhere, the views,
 * loaders and listeners are created before dataInit, so they exist even when dataInit finishes the
 * activity. isHtml and isData track the two halves, and a failure of either shows the retry panel.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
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

import java.util.Map;

public class CommentActivity extends Activity implements Init, View.OnClickListener, XWebOperation.jumpCallBack, WebHtmlUtls.WebHtmlCallBack, WebDataUtlis.WebDataCallBack, NoLoginCallBack {
    private ImageView iv_back_comment;
    private WebView wb_show_comment;
    private RelativeLayout rl_nodata_comment, rl_loader_comment;
    private ImageView iv_loader_comment;
    private XWebOperation localWebNew;
    /**
     * Request parameters taken from transMap; they are sent as given, with nothing added.
     */
    private Map<String, String> map;
    private WebDataUtlis webDataUtlis;
    private WebHtmlUtls webHtmlUtls;
    /**
     * isHtml is set by finalUrl when the page reports its own path, isData by dataSuss; rendering
     * needs both.
     */
    private boolean isData, isHtml;
    /**
     * Most recent JSON list, held until the template is ready if the data comes first.
     */
    private String jsstring;
    private LoaderAnim loaderAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        viewInit();
        listenerInit();
        dataInit();
        // dataInit can finish the activity; returning here skips the network requests, though the
        // objects built earlier remain.
        if (isFinishing()) {
            return;
        }
        data_viewInit();
    }

    @Override
    public void dataInit() {
        boolean isTrans = getIntent().getBooleanExtra("data", false);
        if (isTrans) {
            if (CustomApp.transMap.containsKey("CommentActivity")) {
                map = CustomApp.transMap.get("CommentActivity");
                CustomApp.transMap.remove("CommentActivity");
            }
            // A true extra is not enough on its own: without a transMap entry, map stays null and
            // the activity closes.
            if (map == null) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void viewInit() {
        iv_back_comment = (ImageView) findViewById(R.id.iv_back_comment);
        wb_show_comment = (WebView) findViewById(R.id.wb_show_comment);
        rl_nodata_comment = (RelativeLayout) findViewById(R.id.rl_nodata_comment);
        rl_loader_comment = (RelativeLayout) findViewById(R.id.rl_loader_comment);
        iv_loader_comment = (ImageView) findViewById(R.id.iv_loader_comment);
        // The loaders are created here rather than in dataInit, so listenerInit can attach
        // callbacks before the intent is checked.
        loaderAnim = new LoaderAnim(this);
        localWebNew = new XWebOperation(this, wb_show_comment);
        String data_url = "https://app.example/app/home/getCommentList.json";
        webDataUtlis = new WebDataUtlis(this, data_url);
        String html_url = "https://app.example/myapp/homewap/getSupplierComment.html";
        webHtmlUtls = new WebHtmlUtls(this, html_url);
    }

    @Override
    public void listenerInit() {
        iv_back_comment.setOnClickListener(this);
        rl_nodata_comment.setOnClickListener(this);
        localWebNew.setJumpCallBack(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
    }

    @Override
    public void data_viewInit() {
        webHtmlUtls.loader();
        webDataUtlis.loader(map);
        showAnim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_comment:
                finish();
                break;
            case R.id.rl_nodata_comment:
                upData();
                break;
        }
    }

    private void upData() {
        // A retry refetches the template only if it never loaded; the data is always requested
        // again, with isData cleared so stale data cannot render.
        if (isHtml) {
            isData = false;
            webDataUtlis.loader(map);
        } else {
            isData = false;
            webHtmlUtls.loader();
            webDataUtlis.loader(map);
        }
        showAnim();
    }

    private void showNormalView() {
        ViewUtils.setViewVisable(rl_nodata_comment, View.GONE);
        ViewUtils.setViewVisable(wb_show_comment, View.VISIBLE);
    }

    private void showErrView() {
        ViewUtils.setViewVisable(rl_nodata_comment, View.VISIBLE);
        ViewUtils.setViewVisable(wb_show_comment, View.GONE);
    }

    private void showAnim() {
        ViewUtils.setViewVisable(rl_loader_comment, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_comment);
    }

    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_comment, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_comment);
    }

    @Override
    public boolean back(String url) {
        // Intercepted URLs go to WebTransFactroy, whose result is returned as is.
        return WebTransFactroy.transToUrl(this, url);
    }

    @Override
    public boolean finalUrl(String url) {
        // The template counts as loaded only when the reported URL contains its path; other URLs
        // return false.
        if (url.contains("/myapp/homewap/getSupplierComment.html")) {
            isHtml = true;
            if (isData) {
                hideAnim();
                showNormalView();
                // If the JSON came first, this is the point where the page is filled.
                localWebNew.loadjs("supplier.comment.V.create", jsstring);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean attention(String url) {
        return UpDataFactroy.UpDataUrl(url);
    }

    @Override
    public void HtmlSuss(String html) {
        // Loading under the template's own URL lets finalUrl match it by path afterwards.
        localWebNew.loadDataUrl("https://app.example/myapp/homewap/getSupplierComment.html", html);
    }

    @Override
    public void HtmlErr() {
        isHtml = false;
        hideAnim();
        showErrView();
    }

    @Override
    public void dataSuss(String json) {
        isData = true;
        // Debug output of the raw JSON through TestUtils.
        TestUtils.sys("--------商家评论的数据---------------->" + json);
        jsstring = json;
        if (isHtml) {
            hideAnim();
            showNormalView();
            // If the template finished first, the page is filled here instead of in finalUrl.
            localWebNew.loadjs("supplier.comment.V.create", jsstring);
        }
    }

    @Override
    public void dataErr() {
        isData = false;
        hideAnim();
        showErrView();
    }

    @Override
    public boolean codeDecide(int code) {
        // Code handling is looked up in CodeFactory by this activity's name.
        return CodeFactory.getCodeBoolean("CommentActivity").getCodeBoolean(this, code);
    }

    /**
     * Logs out at application level, opens LoginActivity and finishes; returns true as handled.
     */
    @Override
    public boolean noLoginOperation() {
        ((CustomApp) getApplication()).outLogined();
        ActivityJump.toActivity(this, LoginActivity.class);
        finish();
        return true;
    }
}
