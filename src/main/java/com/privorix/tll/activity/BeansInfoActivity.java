/*
 * Builds a detail page from two downloads, an HTML template and a JSON payload, fetched in
 * parallel with parameters the caller leaves in CustomApp.transMap under "BeansInfoActivity". The
 * flags isHtml and isData record which half has arrived, and whichever callback comes second hides
 * the loader, shows the WebView and passes the JSON to the page's create function through loadjs.
 * A failure of either half shows the tappable no-data panel, which refetches on tap. dataInit must
 * run first, since it creates the loaders that the later setup steps use.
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

public class BeansInfoActivity extends Activity implements Init, View.OnClickListener, WebHtmlUtls.WebHtmlCallBack, WebDataUtlis.WebDataCallBack, XWebOperation.jumpCallBack, NoLoginCallBack {
    private ImageView iv_back_beansinfo;
    private WebView wb_show_beansinfo;
    private RelativeLayout rl_nodata_beansinfo, rl_loader_beansinfo;
    private ImageView iv_loader_beansinfo;
    /**
     * Request parameters read once from transMap; the login token is added to them before any
     * request is sent.
     */
    private Map<String, String> map;
    private WebDataUtlis webDataUtlis;
    private WebHtmlUtls webHtmlUtls;
    private XWebOperation localWebNew;
    private LoaderAnim loaderAnim;
    /**
     * Both start false; isHtml becomes true only when finalUrl sees the page's own address, not
     * when the HTML text arrives, while isData becomes true when the JSON arrives.
     */
    private boolean isData, isHtml;
    /**
     * Last JSON payload, kept so finalUrl can still pass it to the page when the data arrived
     * before the template finished loading.
     */
    private String jsstring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beansinfo);
        dataInit();
        // When no transMap entry exists, dataInit calls finish() without creating the loaders, so
        // returning here keeps listenerInit and data_viewInit from using null objects.
        if (isFinishing()) {
            return;
        }
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        if(CustomApp.transMap.containsKey("BeansInfoActivity")){
            map = CustomApp.transMap.get("BeansInfoActivity");
            // Removing the entry makes it single-use: a later recreation of this activity without
            // a fresh entry finishes at once.
            CustomApp.transMap.remove("BeansInfoActivity");
            TestUtils.sys("----------------->" + map.toString());
            map.put("token", CustomApp.getUserToken());
            isData = false;
            isHtml = false;
            loaderAnim = new LoaderAnim(this);
            String url_html = "https://app.example/myapp/userwap/myjdou_info.html";
            webHtmlUtls = new WebHtmlUtls(this, url_html);
            String url_data = "https://app.example/app/user/jdou_info.json";
            webDataUtlis = new WebDataUtlis(this, url_data);
        }else{
            finish();
        }
    }

    @Override
    public void viewInit() {
        iv_back_beansinfo = (ImageView) findViewById(R.id.iv_back_beansinfo);
        wb_show_beansinfo = (WebView) findViewById(R.id.wb_show_beansinfo);
        rl_nodata_beansinfo = (RelativeLayout) findViewById(R.id.rl_nodata_beansinfo);
        rl_loader_beansinfo = (RelativeLayout) findViewById(R.id.rl_loader_beansinfo);
        iv_loader_beansinfo = (ImageView) findViewById(R.id.iv_loader_beansinfo);
        localWebNew = new XWebOperation(this, wb_show_beansinfo);
    }

    @Override
    public void listenerInit() {
        iv_back_beansinfo.setOnClickListener(this);
        rl_nodata_beansinfo.setOnClickListener(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
        localWebNew.setJumpCallBack(this);
    }

    @Override
    public void data_viewInit() {
        // Both requests start together and may complete in either order; the two flags decide
        // which callback renders the page.
        webHtmlUtls.loader();
        webDataUtlis.loader(map);
        showAnim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_beansinfo:
                finish();
                break;
            case R.id.rl_nodata_beansinfo:
                updata();
                break;
        }
    }

    private void updata() {
        // If the template already loaded, only the data is fetched again; isData is cleared in
        // both branches so an old payload cannot render before the new one arrives.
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

    private void showNoralView() {
        ViewUtils.setViewVisable(rl_nodata_beansinfo, View.GONE);
        ViewUtils.setViewVisable(wb_show_beansinfo, View.VISIBLE);
    }

    private void showErrView() {
        ViewUtils.setViewVisable(rl_nodata_beansinfo, View.VISIBLE);
        ViewUtils.setViewVisable(wb_show_beansinfo, View.GONE);
    }

    private void showAnim() {
        ViewUtils.setViewVisable(rl_loader_beansinfo, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_beansinfo);
    }

    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_beansinfo, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_beansinfo);
    }

    @Override
    public void HtmlSuss(String html) {
        // The HTML is loaded with the page's own URL as base, which lets finalUrl recognise it
        // later by its path.
        localWebNew.loadDataUrl("https://app.example/myapp/userwap/myjdou_info.html", html);
    }

    @Override
    public void HtmlErr() {
        isHtml = false;
        hideAnim();
        showErrView();
    }

    @Override
    public void dataSuss(String data) {
        isData = true;
        jsstring = data;
        // the page is filled only once both the html and the data have arrived
        if (isHtml) {
            hideAnim();
            showNoralView();
            localWebNew.loadjs("Userwap.myjdou_info.V.create", jsstring);
        }
    }

    @Override
    public void dataErr() {
        isData = false;
        hideAnim();
        showErrView();
    }

    /**
     * Response-code handling is delegated to the strategy that CodeFactory returns for this
     * activity's name.
     */
    @Override
    public boolean codeDecide(int code) {
        return CodeFactory.getCodeBoolean("BeansInfoActivity").getCodeBoolean(this, code);
    }

    @Override
    public boolean back(String url) {
        TestUtils.sys("------拦截的金豆---------------->"+ url);
        // The boolean from WebTransFactroy is returned unchanged to report whether the URL was
        // handled.
        return WebTransFactroy.transToUrl(this, url);
    }

    @Override
    public boolean finalUrl(String url) {
        // Only a URL containing the template path marks the HTML as ready; any other URL returns
        // false.
        if (url.contains("/myapp/userwap/myjdou_info.html")) {
            isHtml = true;
            if (isData) {
                hideAnim();
                showNoralView();
                localWebNew.loadjs("Userwap.myjdou_info.V.create", jsstring);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean attention(String url) {
        // Whether the URL is treated as an update link is decided entirely by UpDataFactroy.
        return UpDataFactroy.UpDataUrl(url);
    }

    /**
     * Clears the login state at application level, opens LoginActivity and closes this screen;
     * returning true reports the case as handled.
     */
    @Override
    public boolean noLoginOperation() {
        ((CustomApp) getApplication()).outLogined();
        ActivityJump.toActivity(this, LoginActivity.class);
        finish();
        return true;
    }
}
