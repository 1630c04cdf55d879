/*
 * Shows the detail of a user's published post by loading an HTML template and a JSON record in
 * parallel, then merging them in a web view once both are in. onCreate calls dataInit, viewInit,
 * listenerInit and data_viewInit in order, and stops after dataInit if that step finished the
 * activity. The isHtml and isData flags let whichever of finalUrl and dataSuss runs second show
 * the page and hand jsstring to the page script. A share link tapped in the page copies the
 * record's "ob" object into shareJsonObject, which the share getters then read.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.customview.CustomShareDialog;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.Net;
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
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户发布动态的详情
 */
public class PubInfoActivity extends Activity implements Init, View.OnClickListener, WebDataUtlis.WebDataCallBack, WebHtmlUtls.WebHtmlCallBack, XWebOperation.jumpCallBack, CustomShareDialog.getShareMsgCallBack, NoLoginCallBack {

    private ImageView iv_back_pubinfo;
    private WebView wb_show_pubinfo;
    private RelativeLayout rl_nodata_pubinfo;
    private RelativeLayout rl_loader_pubinfo;
    private ImageView iv_loader_pubinfo;

    /**
     * These flags mark the two halves that have arrived; the page is shown only by the setter that
     * finds the other flag already true.
     */
    private boolean isData;
    private boolean isHtml;
    private LoaderAnim loaderAnim;
    private WebHtmlUtls webHtmlUtls;
    private WebDataUtlis webDataUtlis;
    private String jsstring;
    private XWebOperation localWebNew;

    private CustomShareDialog shareDialog;
    /**
     * A snapshot of the "ob" object taken when the page asks to share; the share getters read this
     * snapshot, not jsstring.
     */
    private JSONObject shareJsonObject;
    /**
     * Parameters for the JSON request, taken from CustomApp.transMap, with the session token added
     * when logged in.
     */
    private Map<String, String> map;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubinfo);
        dataInit();
        if (isFinishing()) {
            return;
        }
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {

        // The helpers are created before the intent check, so they exist even when the activity is
        // finished right away.
        shareDialog = new CustomShareDialog(this);
        loaderAnim = new LoaderAnim(this);
        webHtmlUtls = new WebHtmlUtls(this, "https://app.example/myapp/babywap/baby_pubinfo.html");
        webDataUtlis = new WebDataUtlis(this, "https://app.example/app/babylove/pub_info.json");

        // The extra only signals that parameters were placed in transMap under this class name;
        // the entry is removed once read, so it serves a single launch.
        boolean isIntentStart = getIntent().getBooleanExtra("data",false);
        if (isIntentStart){

            if (CustomApp.transMap.containsKey("PubInfoActivity")){
                map = CustomApp.transMap.get("PubInfoActivity");
                CustomApp.transMap.remove("PubInfoActivity");
            }

            TestUtils.sys("------------------------>"+map);
            // Without its entry (e.g. after process death) the screen closes, as without the flag.
            if (map == null){
                finish();
            } else if (CustomApp.isLogin()){
                // The token goes into the same map that every retry passes on.
                map.put("token",CustomApp.getUserToken());
            }
        }else {
            finish();
        }
    }

    @Override
    public void viewInit() {
        iv_back_pubinfo = (ImageView) findViewById(R.id.iv_back_pubinfo);
        wb_show_pubinfo = (WebView) findViewById(R.id.wb_show_pubinfo);
        rl_nodata_pubinfo = (RelativeLayout) findViewById(R.id.rl_nodata_pubinfo);
        rl_loader_pubinfo = (RelativeLayout) findViewById(R.id.rl_loader_pubinfo);
        iv_loader_pubinfo = (ImageView) findViewById(R.id.iv_loader_pubinfo);

        localWebNew = new XWebOperation(this,wb_show_pubinfo);
    }

    @Override
    public void listenerInit() {
        iv_back_pubinfo.setOnClickListener(this);
        webDataUtlis.setWebDataCallBack(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        localWebNew.setJumpCallBack(this);
        shareDialog.getShareMsgCallBack(this);
        rl_nodata_pubinfo.setOnClickListener(this);
    }

    @Override
    public void data_viewInit() {
       // Both loads start together, and their callbacks may come back in either order.
       webHtmlUtls.loader();
       webDataUtlis.loader(map);
        showAnim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_pubinfo:
                finish();
                break;
            case R.id.rl_nodata_pubinfo:
                upData();
                break;
        }
    }

    /**
     * A retry reloads both halves, whichever one failed.
     */
    private void upData() {
        webHtmlUtls.loader();
        webDataUtlis.loader(map);
        showAnim();
    }

    private void showAnim() {
        ViewUtils.setViewVisable(rl_loader_pubinfo, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_pubinfo);
    }

    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_pubinfo, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_pubinfo);
    }

    private void showNormalView() {
        ViewUtils.setViewVisable(wb_show_pubinfo, View.VISIBLE);
        ViewUtils.setViewVisable(rl_nodata_pubinfo, View.GONE);
    }

    private void showErrView() {
        ViewUtils.setViewVisable(wb_show_pubinfo, View.GONE);
        ViewUtils.setViewVisable(rl_nodata_pubinfo, View.VISIBLE);
    }
    @Override
    public void dataSuss(String jsstring) {
        // Saved first so that finalUrl can pass it on if the template finishes after the data.
        this.jsstring= jsstring;
        isData=true;
        if (isHtml){
            showNormalView();
            hideAnim();
            // The name passed to loadjs selects the page-side function that receives the raw JSON
            // text.
            localWebNew.loadjs("User.detail.V.create", jsstring);
        }
    }

    @Override
    public void dataErr() {
        // Either failure shows the retry panel and ends the loader.
        isData=false;
        showErrView();
        hideAnim();
    }

    @Override
    public boolean codeDecide(int code) {
        // Response codes are checked against the rule set registered under this class name in
        // CodeFactory.
        return  CodeFactory.getCodeBoolean("PubInfoActivity").getCodeBoolean(this,code);
    }

    @Override
    public void HtmlSuss(String jsstring) {
        // The template is loaded with its own URL, which finalUrl then matches by path.
        localWebNew.loadDataUrl("https://app.example/myapp/babywap/baby_pubinfo.html",jsstring);
    }

    @Override
    public void HtmlErr() {
        // Cleared so the page is not treated as ready until the template loads again.
        isHtml = false;
        showErrView();
        hideAnim();
    }

    @Override
    public boolean back(String url) {
        TestUtils.sys("---------拦截的url" + url);
        boolean flag;
        // The share path is a signal from the page, not a page to open. It is reported as handled
        // with true, and the dialog opens only when the current record yields an "ob" object.
        if (url.contains("/myapp/userwap/fenxiang.html")) {
            shareJsonObject = (JSONObject) JsUtils.getResult(jsstring, "ob");
            if (shareJsonObject!=null) shareDialog.showShareDialog();
            flag = true;
        } else {
            flag = WebTransFactroy.transToUrl(this, url);
        }
        return flag;
    }

    @Override
    public boolean finalUrl(String url) {
        boolean flag = true;
        // Any URL other than the template returns false.
        if (url.contains("/myapp/babywap/baby_pubinfo.html")) {
            isHtml = true;
           // When the data is already in, this is the second half, so the page is shown and filled
           // now; otherwise dataSuss does it.
           if (isData){
               showNormalView();
               hideAnim();
               localWebNew.loadjs("User.detail.V.create", jsstring);
           }
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean attention(String url) {
        return UpDataFactroy.UpDataUrl( url);
    }

    @Override
    public String getShareTitle() {
        // The title is read by walking pub, then user, then unickname inside the shared object.
        JSONObject pubjsonObject =  JsUtils.getJsobjectByName("pub", shareJsonObject);
        JSONObject useJsonObject = JsUtils.getJsobjectByName("user", pubjsonObject);
        String shareTitleString = JsUtils.getValueByName("unickname", useJsonObject);
        return shareTitleString;
    }

    @Override
    public String getShareUrl() {
        // Every share points to the same fixed site address rather than to this post.
        return "https://app.example";
    }

    @Override
    public String getShareText() {
        JSONObject pubjsonObject =  JsUtils.getJsobjectByName("pub", shareJsonObject);
        String shareStringText = JsUtils.getValueByName("pubcontent", pubjsonObject);
        return shareStringText;
    }

    @Override
    public String getShareImage() {
        // Only the first entry of the top-level imgs array is shared, expanded to a full URL by
        // Net.getServerBitmapUrl.
        JSONArray imageArray = JsUtils.getjsonArrayByName("imgs", shareJsonObject);
        String path= JsUtils.getStringByJsArryPosition(imageArray,0);
        return Net.getServerBitmapUrl(path);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share SDK so that share flows started from the dialog can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean noLoginOperation() {
        ((CustomApp) getApplication()).outLogined();
        Intent intentlogin = new Intent(this, LoginActivity.class);
        startActivity(intentlogin);
        finish();
        return true;
    }
    @Override
    protected void onDestroy() {
        // Stops the loader animation before the activity is destroyed.
        hideAnim();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        // Closes a share dialog that is left open when this screen resumes.
        if (shareDialog!=null) shareDialog.hideShareDialog();
        super.onResume();
    }
}
