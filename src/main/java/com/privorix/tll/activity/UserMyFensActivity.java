/*
 * Shows the user's fans list: it loads an HTML page into an X5 WebView, fetches JSON data
 * separately, and passes the JSON to a page script once both have arrived. The two loads run in
 * parallel. isHtml is set when the WebView reports the page as its final URL, and isData is set
 * when the data arrives. Whichever finishes second calls loadjs with the stored jsString and hides
 * the loader. A failure of either load shows the no-data view, and tapping that view retries
 * through updata. Request parameters come from a map handed over in CustomApp.transMap, or from a
 * new map, and always carry the current user token.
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

import java.util.HashMap;
import java.util.Map;

public class UserMyFensActivity extends Activity implements Init, View.OnClickListener, WebDataUtlis.WebDataCallBack, WebHtmlUtls.WebHtmlCallBack, XWebOperation.jumpCallBack, NoLoginCallBack {
    private ImageView iv_back_myfens;
    private WebView wb_show_myfens;
    private LoaderAnim loaderAnim;
    private ImageView iv_loader_myfens;
    private RelativeLayout rl_nodata_myfens;
    private RelativeLayout rl_loader_myfens;
    private WebDataUtlis webDataUtlis;
    private WebHtmlUtls webHtmlUtls;
    private XWebOperation localWebNew;
    private Map<String,String> map;
    /**
     * isHtml and isData record which of the two parallel loads has finished; the script injection
     * waits for both.
     */
    private boolean isHtml;
    private boolean isData;
    /**
     * Keeps the latest data so finalUrl can inject it if the page finishes after the data.
     */
    private String jsString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_myfens);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        boolean b = getIntent().getBooleanExtra("data",false);
        // The handed-over map is used only when the "data" extra is true. It is removed from
        // transMap so it is consumed once, and the token is overwritten with the current one.
        if(b && CustomApp.transMap.containsKey("UserMyFensActivity")){
            map = CustomApp.transMap.get("UserMyFensActivity");
            map.put("token", CustomApp.getUserToken());
            CustomApp.transMap.remove("UserMyFensActivity");
        }else{
            map = new HashMap<>();
            map.put("token",CustomApp.getUserToken());
        }
        isHtml = false;
        isData = false;
        loaderAnim = new LoaderAnim(this);
    }

    @Override
    public void viewInit() {
        wb_show_myfens = (WebView) findViewById(R.id.wb_show_myfens);
        iv_back_myfens = (ImageView) findViewById(R.id.iv_back_myfens);
        rl_nodata_myfens = (RelativeLayout) findViewById(R.id.rl_nodata_myfens);
        rl_loader_myfens = (RelativeLayout) findViewById(R.id.rl_loader_myfens);
        iv_loader_myfens = (ImageView) findViewById(R.id.iv_loader_myfens);
        localWebNew = new XWebOperation(this,wb_show_myfens);
        // The same page URL serves as the base URL in HtmlSuss, and finalUrl matches its path to
        // detect that the page is ready.
        webHtmlUtls = new WebHtmlUtls(this, "https://api.example/myapp/userwap/my_fans.html");
        webDataUtlis = new WebDataUtlis(this, "https://api.example/app/user/my_fans.json");
    }

    @Override
    public void listenerInit() {
        localWebNew.setJumpCallBack(this);
        iv_back_myfens.setOnClickListener(this);
        rl_nodata_myfens.setOnClickListener(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
    }

    @Override
    public void data_viewInit() {
        webHtmlUtls.loader();
        webDataUtlis.loader(map);
        // The loader is shown right after both requests start; hideAnim runs on injection or on
        // either error.
        showAnim();
    }

    private void showAnim(){
        ViewUtils.setViewVisable(rl_loader_myfens,View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_myfens);
    }

    private void hideAnim(){
        ViewUtils.setViewVisable(rl_loader_myfens,View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_myfens);
    }

    private void showMsgView(){
        ViewUtils.setViewVisable(wb_show_myfens,View.VISIBLE);
        ViewUtils.setViewVisable(rl_nodata_myfens,View.GONE);
    }

    private void showNoDataView(){
        ViewUtils.setViewVisable(wb_show_myfens,View.GONE);
        ViewUtils.setViewVisable(rl_nodata_myfens,View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_myfens:
                finish();
                break;
            case R.id.rl_nodata_myfens:
                updata();
                break;
            default:
                break;
        }
    }

    private void updata(){
        // If the page already loaded, only the data is fetched again. isData is cleared first so
        // finalUrl cannot inject the old jsString before new data arrives.
        if(isHtml){
            isData = false;
            webDataUtlis.loader(map);
        }else{
            isData = false;
            webHtmlUtls.loader();
            webDataUtlis.loader(map);
        }
        showAnim();
    }

    /**
     * 请求数据成功
     *
     * @param jsstring
     */
    @Override
    public void dataSuss(String jsstring) {
        jsString = jsstring;
        TestUtils.sys("----------dataSuss----------------->"+jsstring);
        isData = true;
        // If the page is not ready yet, the data waits in jsString until finalUrl sees the page
        // URL.
        if(isHtml){
            hideAnim();
            showMsgView();
            localWebNew.loadjs("User.publish.V.create", jsstring);
        }
    }

    /**
     * 请求数据错误
     */
    @Override
    public void dataErr() {
        // Clearing isData keeps a later finalUrl from injecting data after this failure.
        isData = false;
        hideAnim();
        showNoDataView();
    }

    /**
     * 处理错误码
     *
     * @param code
     * @return
     */
    @Override
    public boolean codeDecide(int code) {
        // Delegates to the code handler registered under this activity's key, passing this
        // activity.
        return CodeFactory.getCodeBoolean("UserMyFensActivity").getCodeBoolean(this,code);
    }

    /**
     * html获取成功
     *
     * @param htmlstring
     */
    @Override
    public void HtmlSuss(String htmlstring) {
        // The HTML string is rendered under the page URL; readiness is signalled later through
        // finalUrl, not here.
        localWebNew.loadDataUrl("https://api.example/myapp/userwap/my_fans.html", htmlstring);
    }

    /**
     * html数据错误
     */
    @Override
    public void HtmlErr() {
        // isHtml is cleared, so the next updata also reloads the page.
        isHtml = false;
        hideAnim();
        showNoDataView();
    }

    /**
     * 处理跳转
     *
     * @param url
     * @return
     */
    @Override
    public boolean back(String url) {
        return WebTransFactroy.transToUrl(this,url);
    }

    /**
     * 处理最终跳转
     *
     * @param url
     * @return
     */
    @Override
    public boolean finalUrl(String url) {
        // Returns true only for the fans page path; it marks the page ready and injects the data
        // if it has already arrived.
        if(url.contains("/myapp/userwap/my_fans.html")){
            isHtml = true;
            if(isData){
                hideAnim();
                showMsgView();
                localWebNew.loadjs("User.publish.V.create", jsString);
            }

            return true;
        }
        return false;
    }

    /**
     * 关注 取消关注
     *
     * @param url
     * @return
     */
    @Override
    public boolean attention(String url) {
        // The follow or unfollow URL is handed to UpDataFactroy, and its boolean result is
        // returned.
        return UpDataFactroy.UpDataUrl(url);
    }

    /**
     * 未登录操作
     *
     * @return
     */
    @Override
    public boolean noLoginOperation() {
        ((CustomApp)getApplication()).outLogined();
        // After the app's login state is cleared, the login screen opens and this activity closes,
        // and true is returned.
        ActivityJump.toActivity(this,LoginActivity.class);
        finish();
        return true;
    }
}
