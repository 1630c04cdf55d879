/*
 * Generic web screen chosen by the "webtag" intent extra. TllClientTag maps the tag to a page path
 * and a title; WebHtmlUtls fetches that page's HTML, which is then loaded into an X5 WebView. When
 * the tag is missing, dataInit calls finish and onCreate stops there, since every later step
 * builds on the tag. The loading overlay stays up until finalUrl sees the page path, and a failed
 * fetch shows a tappable view that fetches again.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TllClientTag;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.privorix.tll.utils.WebHtmlUtls;
import com.privorix.tll.utils.x5.XWebOperation;
import com.tencent.smtt.sdk.WebView;

public class TllClient extends Activity implements Init, View.OnClickListener, WebHtmlUtls.WebHtmlCallBack, XWebOperation.jumpCallBack {

    private ImageView iv_back_tllclient;
    private TextView tv_setmsg_tllclient;

    private WebView wb_show_tllclient;
    private RelativeLayout rl_nodata_tllclient;
    private RelativeLayout rl_loader_tllclient;
    private ImageView iv_loader_tllclient;

    private XWebOperation localWebNew;
    private LoaderAnim loaderAnim;
    private WebHtmlUtls webHtmlUtls;

    private String tag;
    /**
     * Set when finalUrl sees the tag's page and cleared when a fetch starts or fails.
     */
    private boolean isHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tllclient);
        dataInit();
        // finish() does not end onCreate, so this check stops viewInit from building a URL from a
        // null tag.
        if (isFinishing()) {
            return;
        }
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        tag = getIntent().getStringExtra("webtag");
        if (StringUtils.strIsNull(tag)) {
            finish();
        } else {
            isHtml = false;
            loaderAnim = new LoaderAnim(this);
        }
    }

    @Override
    public void viewInit() {
        iv_back_tllclient = (ImageView) findViewById(R.id.iv_back_tllclient);
        tv_setmsg_tllclient = (TextView) findViewById(R.id.tv_setmsg_tllclient);

        wb_show_tllclient = (WebView) findViewById(R.id.wb_show_tllclient);
        rl_nodata_tllclient = (RelativeLayout) findViewById(R.id.rl_nodata_tllclient);
        rl_loader_tllclient = (RelativeLayout) findViewById(R.id.rl_loader_tllclient);
        iv_loader_tllclient = (ImageView) findViewById(R.id.iv_loader_tllclient);

        // The server prefix plus the tag's path; HtmlSuss and finalUrl derive the same path again
        // from the tag.
        webHtmlUtls = new WebHtmlUtls(this, "https://server.example"+TllClientTag.getUrlByTag(tag));
        localWebNew = new XWebOperation(this, wb_show_tllclient);
    }

    @Override
    public void listenerInit() {
        iv_back_tllclient.setOnClickListener(this);
        rl_nodata_tllclient.setOnClickListener(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        localWebNew.setJumpCallBack(this);
    }

    @Override
    public void data_viewInit() {
        ViewUtils.setTextViewText(tv_setmsg_tllclient, TllClientTag.getNameByTag(tag));
        // The title is set before the fetch starts, so it shows while the loader is up.
        webHtmlUtls.loader();
        showAnim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_tllclient:
                finish();
                break;
            case R.id.rl_nodata_tllclient:
                updata();
                break;
        }
    }

    private void showAnim() {
        ViewUtils.setViewVisable(rl_loader_tllclient, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_tllclient);
    }

    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_tllclient, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_tllclient);
    }

    private void showNormalView() {
        ViewUtils.setViewVisable(wb_show_tllclient, View.VISIBLE);
        ViewUtils.setViewVisable(rl_nodata_tllclient, View.GONE);
    }

    private void showErrView() {
        ViewUtils.setViewVisable(wb_show_tllclient, View.GONE);
        ViewUtils.setViewVisable(rl_nodata_tllclient, View.VISIBLE);
    }

    /**
     * Retry from the error view: resets isHtml and fetches the page again with the loader shown.
     */
    private void updata() {
        isHtml = false;
        webHtmlUtls.loader();
        showAnim();
    }

    @Override
    public void HtmlSuss(String jsstring) {
        // Loads the fetched HTML with the tag's full address, whose path finalUrl then matches to
        // end loading.
        localWebNew.loadDataUrl("https://server.example"+TllClientTag.getUrlByTag(tag), jsstring);
    }

    @Override
    public void HtmlErr() {
        isHtml = false;
        hideAnim();
        showErrView();
    }

    @Override
    public boolean back(String url) {
        // Returns false for every URL, so this screen does none of the link routing
        // ReservationActivity does.
        return false;
    }

    @Override
    public boolean finalUrl(String url) {
        // Only the tag's own page ends loading; other finished URLs leave the overlay up. The
        // method returns false either way.
        if (url.contains(TllClientTag.getUrlByTag(tag))) {
            isHtml = true;
            showNormalView();
            hideAnim();
        }
        return false;
    }

    @Override
    public boolean attention(String url) {
        // The same UpDataFactroy check as the other web screens.
        return UpDataFactroy.UpDataUrl(url);
    }
}
