/*
 * Shows the user's followed suppliers and followed users in an X5 WebView by joining one HTML page
 * with two JSON payloads that load on their own. The flags isHtml, isShopData and isUserData
 * record which of the three loads has finished, so whichever arrives last pushes data into the
 * page: the data callbacks do it if the page is ready, otherwise finalUrl replays the stored
 * payloads. A loader overlay covers the screen while requests run. A no-data panel replaces the
 * web view when the HTML fails or a data request fails while the other list has none; tapping that
 * panel retries.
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

public class UserMyFocusActivity extends Activity implements View.OnClickListener,Init,XWebOperation.jumpCallBack,NoLoginCallBack{
    private ImageView img_user_myfoc_back;
    private WebView web_user_myfoc;
    private RelativeLayout rl_nodata_myfocus,rl_loader_myfocus;
    private ImageView iv_loader_myfocus;
    private WebHtmlUtls webHtmlUtls;
    private WebDataUtlis webShopDataUtlis,webUserDataUtlis;
    private XWebOperation localWebNew;
    /**
     * Completion flags for the three loads; updata resets the two data flags but leaves isHtml, so
     * a refresh skips reloading an already loaded page.
     */
    private boolean isHtml,isShopData,isUserData;
    /**
     * Payloads kept until the page is ready, so finalUrl can inject them if the data arrived
     * first.
     */
    private String attShopString,attUseerString;
    private LoaderAnim loaderAnim;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_myfocus);
        // The order matters: viewInit creates localWebNew, which listenerInit's callbacks use, and
        // listenerInit creates the loaders that data_viewInit starts.
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        isHtml=false;
        isShopData=false;
        isUserData=false;
        loaderAnim=new LoaderAnim(this);

    }

    @Override
    public void viewInit() {
        web_user_myfoc= (WebView) findViewById(R.id.web_user_myfoc);
        img_user_myfoc_back= (ImageView) findViewById(R.id.img_user_myfoc_back);
        rl_nodata_myfocus= (RelativeLayout) findViewById(R.id.rl_nodata_myfocus);
        rl_loader_myfocus= (RelativeLayout) findViewById(R.id.rl_loader_myfocus);
        iv_loader_myfocus= (ImageView) findViewById(R.id.iv_loader_myfocus);
        // The wrapper reports web view URL events back to this activity through back, finalUrl and
        // attention.
        localWebNew = new XWebOperation(this,web_user_myfoc);
        localWebNew.setJumpCallBack(this);
    }

    @Override
    public void listenerInit() {
            img_user_myfoc_back.setOnClickListener(this);
            rl_nodata_myfocus.setOnClickListener(this);
            webShopDataUtlis=new WebDataUtlis(this, "https://app.example/app/user/my_supplier.json");
            webUserDataUtlis=new WebDataUtlis(this, "https://app.example/app/user/my_attention.json");
            webHtmlUtls=new WebHtmlUtls(this,"https://app.example/myapp/homewap/attention.html");
            webHtmlUtls.setWebHtmlCallBack(new WebHtmlUtls.WebHtmlCallBack() {
                @Override
                public void HtmlSuss(String jsstring) {
                    // Success only loads the page; isHtml is set later in finalUrl, so no payload
                    // is injected before the web view reports back.
                    localWebNew.loadDataUrl("https://app.example/myapp/homewap/attention.html",jsstring);
                }

                @Override
                public void HtmlErr() {
                    // Without the page nothing can be displayed, so the no-data panel shows
                    // whatever the data requests did.
                    hideLoaderAnim();
                    isHtml=false;
                    showNoDataView();
                }
            });
            webShopDataUtlis.setWebDataCallBack(new WebDataUtlis.WebDataCallBack() {
                @Override
                public void dataSuss(String jsstring) {
                    isShopData=true;
                    attShopString=jsstring;
                    // If the page is not ready the payload just waits in attShopString; for
                    // example, shop JSON first, then finalUrl sees isShopData true and calls
                    // loadjs with it.
                    if(isHtml){
                        showMsgView();
                        hideLoaderAnim();
                        localWebNew.loadjs("supplier.attention.V.create",jsstring);
                    }
                }

                @Override
                public void dataErr() {
                    hideLoaderAnim();
                    isShopData=false;
                    // The panel shows only when the user list has no data too; if that request is
                    // merely still pending, its later success calls showMsgView and hides the
                    // panel again.
                    if(!isUserData){
                        showNoDataView();
                    }

                }
                @Override
                public boolean codeDecide(int code) {
                  // Handling of the server code is decided by CodeFactory under this class's key,
                  // the same for both data requests.
                  return   CodeFactory.getCodeBoolean("UserMyFocusActivity").getCodeBoolean(UserMyFocusActivity.this,code);
                }
            });

            webUserDataUtlis.setWebDataCallBack(new WebDataUtlis.WebDataCallBack() {
                @Override
                public void dataSuss(String jsstring) {
                    attUseerString=jsstring;
                    isUserData=true;
                    if(isHtml){
                        showMsgView();
                        hideLoaderAnim();
                        localWebNew.loadjs("userinfo.attention.V.create",jsstring);
                    }
                }

                @Override
                public void dataErr() {
                    hideLoaderAnim();
                    isUserData=false;
                    if(!isShopData){
                        showNoDataView();
                    }
                }
                @Override
                public boolean codeDecide(int code) {
                    return   CodeFactory.getCodeBoolean("UserMyFocusActivity").getCodeBoolean(UserMyFocusActivity.this,code);
                }
            });


    }


    private void showLoaderAnim() {
        ViewUtils.setViewVisable(rl_loader_myfocus,View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_myfocus);

    }
    private void hideLoaderAnim(){
        ViewUtils.setViewVisable(rl_loader_myfocus,View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_myfocus);
    }

    @Override
    public void data_viewInit() {
        webHtmlUtls.loader();
        // The token goes in the query string; all three requests run at once and may finish in any
        // order, hence the flags.
        webShopDataUtlis.loader("?token="+CustomApp.getUserToken());
        webUserDataUtlis.loader("?token="+CustomApp.getUserToken());
        showLoaderAnim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_user_myfoc_back:
                finish();
                break;
            case R.id.rl_nodata_myfocus:
                updata();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only when CustomApp reports this class as flagged for update.
        if(CustomApp.isUpdata(this.getClass())){
            updata();
        }
    }

    private void updata() {
        // Both data flags are reset so a failure in one list is not hidden by the other list's
        // earlier success.
        if(isHtml){
            isUserData=false;
            isShopData=false;
            webUserDataUtlis.loader("?token="+CustomApp.getUserToken());
            webShopDataUtlis.loader("?token="+CustomApp.getUserToken());
        }else {
            isUserData=false;
            isShopData=false;
            webHtmlUtls.loader();
            webUserDataUtlis.loader("?token="+CustomApp.getUserToken());
            webShopDataUtlis.loader("?token="+CustomApp.getUserToken());
        }
        showLoaderAnim();
    }

    @Override
    public boolean back(String url) {
        TestUtils.sys("-----拦截的url-------->"+url);
      // Intercepted links are passed to WebTransFactroy, whose boolean is returned to the web
      // wrapper.
      return   WebTransFactroy.transToUrl(this,url);
    }

    @Override
    public boolean finalUrl(String url) {
        // Marks the page ready and replays whichever payloads already arrived.
        isHtml=true;
        if(isShopData){
            hideLoaderAnim();
            showMsgView();
            localWebNew.loadjs("supplier.attention.V.create",attShopString);
        }
        if(isUserData){
            hideLoaderAnim();
            showMsgView();
            localWebNew.loadjs("userinfo.attention.V.create",attUseerString);
        }
        return false;
    }

    @Override
    public boolean attention(String url) {
        // The attention URL is handled by UpDataFactroy, and its result is returned as is.
        return  UpDataFactroy.UpDataUrl(url);
    }
    private void showMsgView(){
        ViewUtils.setViewVisable(web_user_myfoc,View.VISIBLE);
        ViewUtils.setViewVisable(rl_nodata_myfocus,View.GONE);
    }
    private void showNoDataView(){
        ViewUtils.setViewVisable(web_user_myfoc,View.GONE);
        ViewUtils.setViewVisable(rl_nodata_myfocus,View.VISIBLE);
    }

    @Override
    public boolean noLoginOperation() {
        ((CustomApp)getApplication()).outLogined();
        ActivityJump.toActivity(this,LoginActivity.class);
        finish();
        return true;
    }
}
