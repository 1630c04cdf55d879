/*
 * Shows a venue service's reservation details by loading an HTML template and a JSON record in
 * parallel, then merging them in the web view once both have arrived. onCreate runs dataInit,
 * viewInit, listenerInit and data_viewInit in that order. If dataInit finishes the activity, the
 * remaining steps are skipped. The isHtml and isData flags record which half has arrived, and the
 * callback that finds the other flag already set shows the page and passes jsstring to the page
 * script. The same jsstring feeds the title and the share dialog, and links tapped in the page are
 * routed through back, including tel links that may need a runtime permission first.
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.customview.CustomShareDialog;
import com.privorix.tll.customview.CustomXWebview;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.CustomActionbarColor;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.Net;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.privorix.tll.utils.WebDataUtlis;
import com.privorix.tll.utils.WebHtmlUtls;
import com.privorix.tll.utils.code.CodeFactory;
import com.privorix.tll.utils.code.NoLoginCallBack;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;
import com.privorix.tll.utils.x5.XWebOperation;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the callback target for every helper it creates: the share dialog, link interception,
 * the data and HTML loaders, scroll events and the not-logged-in handler.
 */
public class ProjectReservationActivity extends Activity implements Init, View.OnClickListener, CustomShareDialog.getShareMsgCallBack, XWebOperation.jumpCallBack, WebDataUtlis.WebDataCallBack, WebHtmlUtls.WebHtmlCallBack, CustomXWebview.WebViewScrollChanged, NoLoginCallBack {
    private ImageView iv_back_projectreservation;
    private TextView tv_name_projectreservation;
    private ImageView iv_setmsg_projectreservation;
    private RelativeLayout rl_nodata_projectreservation;
    private RelativeLayout rl_loader_projectreservation;
    private RelativeLayout rl_actionbar_projectreservation;
    private ImageView iv_loader_projectreservation;
    private CustomXWebview wb_show_projectreservation;

    /**
     * Request parameters handed over by the caller through CustomApp.transMap; stays null when no
     * entry was found, and is then passed to the data loader as null.
     */
    private Map<String, String> transmap;
    private CustomShareDialog shareDialog;
    private LoaderAnim loaderAnim;
    private CustomActionbarColor customActionbarColor;
    /**
     * Set true by dataSuss and finalUrl, and false by dataErr and HtmlErr (isData also by updata);
     * the page is shown only by whichever setter finds the other flag already true.
     */
    private boolean isData;
    private boolean isHtml;
    /**
     * Raw JSON text from the last successful data load; the title, the share getters and the page
     * script all read its "ob" object.
     */
    private String jsstring;
    private WebHtmlUtls webHtmlUtls;
    private WebDataUtlis webDataUtlis;
    private XWebOperation localWebNew;
    /**
     * The tel: URL that is waiting on the CALL_PHONE request, dialed from
     * onRequestPermissionsResult once the permission is granted.
     */
    private String tellurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projectreservation);
        dataInit();
        // dataInit finishes the activity when the intent lacks the data flag and then creates none
        // of its helpers, so returning here keeps the later steps from using them.
        if (isFinishing()) {
            return;
        }
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        // The boolean extra only signals that parameters were placed in the shared transMap; the
        // parameters themselves do not travel in the intent.
        boolean isintentTrue = getIntent().getBooleanExtra("data", false);
        if (isintentTrue) {

            if (CustomApp.transMap.containsKey("ProjectReservationActivity")) {
                transmap = CustomApp.transMap.get("ProjectReservationActivity");
                // The entry is removed once read, so a later launch does not reuse these
                // parameters.
                CustomApp.transMap.remove("ProjectReservationActivity");
            }

            // Without its entry (e.g. after process death) the request goes without parameters.
            if (CustomApp.isLogin() && transmap != null) {
                // The token goes into the same map that every reload passes on, so retries keep
                // it.
                transmap.put("token", CustomApp.getUserToken());
            }
            isData = false;
            isHtml = false;
            shareDialog = new CustomShareDialog(this);
            loaderAnim = new LoaderAnim(this);
            // Each helper gets its fixed endpoint; results come back later through
            // dataSuss/dataErr and HtmlSuss/HtmlErr.
            webDataUtlis = new WebDataUtlis(this, "https://app.example/app/venue/get_service_detail.json");
            webHtmlUtls = new WebHtmlUtls(this, "https://app.example/myapp/userwap/reserve_info.html");

        } else {
            finish();
        }
    }

    @Override
    public void viewInit() {
        iv_back_projectreservation = (ImageView) findViewById(R.id.iv_back_projectreservation);
        tv_name_projectreservation = (TextView) findViewById(R.id.tv_name_projectreservation);
        iv_setmsg_projectreservation = (ImageView) findViewById(R.id.iv_setmsg_projectreservation);
        rl_nodata_projectreservation = (RelativeLayout) findViewById(R.id.rl_nodata_projectreservation);
        rl_loader_projectreservation = (RelativeLayout) findViewById(R.id.rl_loader_projectreservation);
        rl_actionbar_projectreservation = (RelativeLayout) findViewById(R.id.rl_actionbar_projectreservation);
        iv_loader_projectreservation = (ImageView) findViewById(R.id.iv_loader_projectreservation);
        wb_show_projectreservation = (CustomXWebview) findViewById(R.id.wb_show_projectreservation);

        // Both helpers wrap views found just above, so they can only be built after the lookups.
        localWebNew = new XWebOperation(this, wb_show_projectreservation);
        customActionbarColor = new CustomActionbarColor(this, rl_actionbar_projectreservation, tv_name_projectreservation);
    }

    @Override
    public void listenerInit() {
        iv_back_projectreservation.setOnClickListener(this);
        iv_setmsg_projectreservation.setOnClickListener(this);
        rl_nodata_projectreservation.setOnClickListener(this);
        // These calls dereference objects from both dataInit and viewInit, which is why
        // listenerInit must run after both.
        shareDialog.getShareMsgCallBack(this);
        localWebNew.setJumpCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        wb_show_projectreservation.setWebViewScrollChanged(this);
    }

    @Override
    public void data_viewInit() {
        // Runs before any data has arrived; setTitle is called again once the page is shown, so
        // the venue name from the record can replace this first text.
        setTitle();
        // Both requests start at once and their callbacks may arrive in either order, which is
        // what the isHtml/isData handshake handles.
        webHtmlUtls.loader();
        webDataUtlis.loader(transmap);
        // The loader overlay stays until the page is shown or either request fails.
        showAnim();
    }

    private void setTitle() {
        // Reads venuename from the "ob" object of the last response; setTextViewText receives a
        // fixed title as its other argument.
        JSONObject jsonObject = (JSONObject) JsUtils.getResult(jsstring, "ob");
        String titlestr = JsUtils.getValueByName("venuename", jsonObject);
        ViewUtils.setTextViewText(tv_name_projectreservation, titlestr, "项目详情");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_projectreservation:
                finish();
                break;
            case R.id.iv_setmsg_projectreservation:
                shareDialog.showShareDialog();
                break;
            // The no-data panel doubles as the retry button.
            case R.id.rl_nodata_projectreservation:
                updata();
                break;
        }
    }

    private void updata() {
        // When the template has already loaded, only the JSON is fetched again; otherwise both
        // are. For example, after a data error with isHtml true, a tap refetches the JSON and
        // dataSuss then shows the page directly.
        if (isHtml) {
            isData = false;
            webDataUtlis.loader(transmap);
        } else {
            // isData is cleared before reloading, so finalUrl cannot show the page with the old
            // record while the new one is pending.
            isData = false;
            webHtmlUtls.loader();
            webDataUtlis.loader(transmap);
        }
        showAnim();
    }

    private void showAnim() {
        ViewUtils.setViewVisable(rl_loader_projectreservation, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_projectreservation);
    }

    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_projectreservation, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_projectreservation);
    }

    /**
     * Counterpart of showErrView: each one adjusts the action bar through customActionbarColor,
     * then swaps the web view with the no-data panel.
     */
    private void showNormalView() {
        customActionbarColor.changActionbarOOAphl();
        ViewUtils.setViewVisable(rl_nodata_projectreservation, View.GONE);
        ViewUtils.setViewVisable(wb_show_projectreservation, View.VISIBLE);
    }

    private void showErrView() {
        customActionbarColor.changActionbarFFAphl();
        ViewUtils.setViewVisable(rl_nodata_projectreservation, View.VISIBLE);
        ViewUtils.setViewVisable(wb_show_projectreservation, View.GONE);
    }

    @Override
    public String getShareTitle() {
        JSONObject jsonObject = (JSONObject) JsUtils.getResult(jsstring, "ob");
        String title = JsUtils.getValueByName("venuename", jsonObject);
        // Returns null when the record has no venue name; otherwise returns a fixed prefix
        // followed by the name.
        return StringUtils.strIsNull(title) ? null : "童乐乐---" + title;
    }

    @Override
    public String getShareUrl() {
        TestUtils.sys("--------------->添加分享的连接的代码");
        return null;
    }

    @Override
    public String getShareText() {
        JSONObject jsonObject = (JSONObject) JsUtils.getResult(jsstring, "ob");
        String disc = JsUtils.getValueByName("disc", jsonObject);
        disc = StringUtils.strIsNull(disc) ? null : disc;
        return disc;
    }

    @Override
    public String getShareImage() {
        JSONObject jsonObject = (JSONObject) JsUtils.getResult(jsstring, "ob");
        // Only the first entry of the img array is shared, expanded to a full server URL by
        // Net.getServerBitmapUrl; the method returns null when no path is found.
        JSONArray jsonArray = JsUtils.getjsonArrayByName("img", jsonObject);
        String path = JsUtils.getStringByJsArryPosition(jsonArray, 0);
        return StringUtils.strIsNull(path) ? null : Net.getServerBitmapUrl(path);
    }

    @Override
    public boolean back(String url) {
        TestUtils.sys("------------------>拦截的url"+url);
        boolean flag;
        // Only tel: links on API 23 and later go through the runtime permission check. On older
        // versions, or for any other scheme, the URL goes to WebTransFactroy.transToUrl.
        if ("tel".equalsIgnoreCase(Uri.parse(url).getScheme()) && Build.VERSION.SDK_INT>=23) {
            if (ContextCompat.checkSelfPermission(ProjectReservationActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The URL is kept because the permission result arrives later in a separate
                // callback.
                tellurl = url;
                // Request code 2 is the value onRequestPermissionsResult matches on.
                ActivityCompat.requestPermissions(ProjectReservationActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 2);
                flag = true;
            } else {
                flag = WebTransFactroy.transAction(ProjectReservationActivity.this, url);
            }
        } else {
            TestUtils.sys("------------------>拦截的url"+url);
            flag = WebTransFactroy.transToUrl(ProjectReservationActivity.this, url);
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WebTransFactroy.transAction(ProjectReservationActivity.this, tellurl);
                } else {
                    // shouldShowRequestPermissionRationale returns false after the user chose not
                    // to be asked again, so only then does the dialog pointing to the app's
                    // settings appear; a plain denial just drops the call.
                    boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);
                    if (!shouldRequest) {
                        AlertDialog builder = new AlertDialog.Builder(ProjectReservationActivity.this).setMessage(Html.fromHtml("需要 <font color=red>拨打电话的权限</font> 请到 <font color=red>设置->应用->同乐乐->权限</font>界面开启该权限。")).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    // The package: URI makes ACTION_APPLICATION_DETAILS_SETTINGS
                                    // open this app's own system details page.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                        builder.show();
                    }
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Closes a share dialog that is still open when this screen returns to the foreground.
        if (shareDialog != null) shareDialog.hideShareDialog();
        super.onResume();
    }
    @Override
    public boolean finalUrl(String url) {
        boolean flag = true;
        if (url.contains("/myapp/userwap/reserve_info.html")) {
            isHtml = true;
            // If the JSON came first, this is the second half to arrive, so the page is shown and
            // filled now; otherwise dataSuss does it later.
            if (isData) {
                showNormalView();
                hideAnim();
                // The name passed to loadjs selects the page-side function that receives the raw
                // JSON text.
                localWebNew.loadjs("Userwap.reserve.V.create", jsstring);
                setTitle();
            }
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean attention(String url) {
        return UpDataFactroy.UpDataUrl(url);
    }

    @Override
    public void dataSuss(String jsstring) {
        // Stored before the isHtml check so that finalUrl can use it if the template finishes
        // later.
        this.jsstring = jsstring;
        isData = true;
        TestUtils.sys("----------------->" + jsstring);
        if (isHtml) {
            showNormalView();
            hideAnim();
            localWebNew.loadjs("Userwap.reserve.V.create", jsstring);
            setTitle();
        }
    }

    @Override
    public void dataErr() {
        // The retry panel replaces the web view, and the loader ends, even if the HTML half is
        // still loading.
        isData = false;
        showErrView();
        hideAnim();
    }

    @Override
    public boolean codeDecide(int code) {
        // Response codes are judged by the rule set registered under this activity's name in
        // CodeFactory.
        return CodeFactory.getCodeBoolean("ProjectReservationActivity").getCodeBoolean(this, code);
    }

    @Override
    public void HtmlSuss(String jsstring) {
        // The template text is loaded with its own URL, which finalUrl then matches by path.
        localWebNew.loadDataUrl("https://app.example/myapp/userwap/reserve_info.html", jsstring);
    }

    @Override
    public void HtmlErr() {
        // Clearing isHtml makes the next retry fetch the template again.
        isHtml = false;
        hideAnim();
        showErrView();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the vertical offset t is passed on, so the action bar follows how far the page has
        // scrolled.
        customActionbarColor.setScrollHeight(t);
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
        ActivityJump.toActivity(this, LoginActivity.class);
        finish();
        return false;
    }
}
