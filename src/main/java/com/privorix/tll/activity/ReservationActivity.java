/*
 * Shows the user's reservation list in an X5 WebView by joining two independent loads: WebHtmlUtls
 * fetches the page HTML and WebDataUtlis fetches the JSON list. isHtml and isData record which one
 * has arrived. Whichever of finalUrl (page finished) and dataSuss (data arrived) comes second
 * hides the loader and injects the data through loadjs with the current JS function name. Link
 * clicks pass through back(): comment links need storage permission and sign-in links need the
 * camera, and any other link goes to WebTransFactroy. On resume, if CustomApp flags this class for
 * refresh, the query and JS name are swapped and the data reloads.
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
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.dataBean.ReservationDataUrl;
import com.privorix.tll.phoneCarm.common.LocalImageHelper;
import com.privorix.tll.phoneCarm.ui.DynamicPost;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.MapUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.privorix.tll.utils.WebDataUtlis;
import com.privorix.tll.utils.WebHtmlUtls;
import com.privorix.tll.utils.code.CodeFactory;
import com.privorix.tll.utils.code.CodeMsg;
import com.privorix.tll.utils.code.NoLoginCallBack;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;
import com.privorix.tll.utils.x5.XWebOperation;
import com.privorix.tll.zxing.SimpleScannerActivity;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class ReservationActivity extends Activity implements Init, View.OnClickListener, XWebOperation.jumpCallBack, WebDataUtlis.WebDataCallBack, WebHtmlUtls.WebHtmlCallBack, NoLoginCallBack {

    private ImageView iv_back_reservation;
    private WebView wb_show_reservation;

    private RelativeLayout rl_loader_reservation;

    private RelativeLayout rl_nodata_reservation;
    private TextView tv_errmsg_reservation;

    private ImageView iv_loader_reservation;

    private LoaderAnim loaderAnim;
    /**
     * Holds the query string for the data request and the JS function name that loadjs calls;
     * onResume can replace both.
     */
    private ReservationDataUrl dataJsNameUrl;
    private XWebOperation localWebNew;

    private WebDataUtlis webDataUtlis;
    private WebHtmlUtls webHtmlUtls;

    /**
     * True only after dataSuss and before the next updata or dataErr, so stale data is never
     * injected into a reloaded page.
     */
    private boolean isData;
    /**
     * Set by finalUrl once the order page has finished and cleared only by HtmlErr; while it is
     * true, updata fetches only the data, not the HTML again.
     */
    private boolean isHtml;
    /**
     * Last code passed to codeDecide; the normal and error views show the message CodeMsg maps to
     * it.
     */
    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        isData = false;
        isHtml = false;
        code = 0;
        // The first load sends only the token; onResume adds restate=1 and switches the JS name.
        dataJsNameUrl = new ReservationDataUrl("Userwap.my_order.V.create", "?token=" + CustomApp.getUserToken());
        loaderAnim = new LoaderAnim(this);

        webHtmlUtls = new WebHtmlUtls(this, "https://server.example/myapp/userwap/my_order.html");

        webDataUtlis = new WebDataUtlis(this, "https://server.example/app/user/reserve_list.json");
    }

    @Override
    public void viewInit() {
        iv_back_reservation = (ImageView) findViewById(R.id.iv_back_reservation);

        wb_show_reservation = (WebView) findViewById(R.id.wb_show_reservation);

        rl_loader_reservation = (RelativeLayout) findViewById(R.id.rl_loader_reservation);

        rl_nodata_reservation = (RelativeLayout) findViewById(R.id.rl_nodata_reservation);
        tv_errmsg_reservation = (TextView) findViewById(R.id.tv_errmsg_reservation);

        iv_loader_reservation = (ImageView) findViewById(R.id.iv_loader_reservation);

        localWebNew = new XWebOperation(this, wb_show_reservation);
    }

    @Override
    public void listenerInit() {
        iv_back_reservation.setOnClickListener(this);
        rl_nodata_reservation.setOnClickListener(this);
        localWebNew.setJumpCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
        webHtmlUtls.setWebHtmlCallBack(this);
    }

    @Override
    public void data_viewInit() {
        updata();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_reservation:
                finish();
                break;
            case R.id.rl_nodata_reservation:
                updata();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CustomApp.isUpdata(getClass())) {
            dataJsNameUrl.setPar("?token="+CustomApp.getUserToken()+"&restate=1");
            dataJsNameUrl.setJsName("Userwap.my_order.V.over");
            updata();
        }
    }

    /**
     * Clears isData before starting, so a finalUrl that fires before fresh data arrives waits
     * instead of injecting the old jsstring.
     */
    private void updata() {
        if (isHtml) {
            isData = false;
            webDataUtlis.loader(dataJsNameUrl.getPar());
        } else {
            isData = false;
            webHtmlUtls.loader();
            webDataUtlis.loader(dataJsNameUrl.getPar());
        }
        showAnim();
    }

    /**
     * Besides swapping the views, it toasts the message for the last code.
     */
    private void showNormalView(int code) {
        ViewUtils.setViewVisable(wb_show_reservation, View.VISIBLE);
        ViewUtils.setViewVisable(rl_nodata_reservation, View.GONE);
        ToasUtils.toastLong(this, CodeMsg.getCodeMsg(code));
    }

    private void showErrView(int code) {
        ViewUtils.setViewVisable(wb_show_reservation, View.GONE);
        ViewUtils.setViewVisable(rl_nodata_reservation, View.VISIBLE);
        ViewUtils.setTextViewText(tv_errmsg_reservation, CodeMsg.getCodeMsg(code));
    }

    private void showAnim() {
        ViewUtils.setViewVisable(rl_loader_reservation, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_reservation);
    }

    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_reservation, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_reservation);
    }

    @Override
    public boolean back(String url) {
        boolean b = true;
        TestUtils.sys("-------reservation------------>" + url);
        if (url.contains("/myapp/userwap/dianping.html")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// android6.0的动态权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    jumpDynaActivity(url);
                } else {
                    // The URL is kept because the permission answer arrives later in
                    // onRequestPermissionsResult under request code 3.
                    dynaUrl = url;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                }
            } else {
                jumpDynaActivity(url);
            }
        } else if (url.contains("/myapp/userwap/qiandao.html")) {
            TestUtils.sys("-------jumpToSingin------------>" + System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// android6.0的动态权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    jumpToSingin(url);
                } else {
                    singUrl = url;
                    // Request code 1 ties this camera request to the sign-in branch of
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                }
            } else {
                jumpToSingin(url);
            }
        } else {
            b = WebTransFactroy.transToUrl(this, url);
        }

        return b;
    }

    /**
     * Pending URLs saved while a permission request is open; each is read back only by its
     * matching request code.
     */
    private String singUrl;
    private String dynaUrl;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // grantResults can be empty if the request was interrupted, so its length is
                // checked before indexing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    jumpToSingin(singUrl);
                } else {
                    // When the user can still be asked again, a denial does nothing; only the
                    // permanent case offers a dialog linking to this app's settings page.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {// 表示权限被彻底拒绝（选择了不再询问）
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setMessage(Html.fromHtml("扫码需要调用您手机上的相机请到  <font color=red>设置->应用->同乐乐->权限</font>  中打开<font color=red>相机</font>的权限"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// android6.0的动态权限
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                            startActivity(intent);
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();
                        dialog.show();
                    }
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    jumpDynaActivity(dynaUrl);
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {// 表示权限被彻底拒绝（选择了不再询问）
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setMessage(Html.fromHtml("上传照片需要调用您手机上的照片请到  <font color=red>设置->应用->同乐乐->权限</font>  中打开<font color=red>存储</font>的权限"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// android6.0的动态权限
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                            startActivity(intent);
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();
                        dialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void jumpDynaActivity(String url) {
        // LocalImageHelper is set up once per process, guarded by the shared CustomApp flag,
        // before the post screen needs local images.
        if (!CustomApp.isImagInit) {
            CustomApp.isImagInit = true;
            LocalImageHelper.init(CustomApp.appContext);
        }
        // The clicked URL's query parameters reach DynamicPost through CustomApp.transMap under
        // "DynamicPost", not through the intent.
        Map<String, String> map = MapUtils.changUrlToMap(url);
        CustomApp.transMap.put("DynamicPost", map);
        Intent intent = new Intent(this, DynamicPost.class);
        intent.putExtra("type", true);
        // Request code 5 is read in onActivityResult, which can open the supplier's comment page
        // afterwards.
        startActivityForResult(intent, 5);
    }

    /**
     * The url argument is not used; the scanner opens the same way for every sign-in link.
     */
    private void jumpToSingin(String url) {
        Intent intent = new Intent(this, SimpleScannerActivity.class);
        startActivity(intent);
        TestUtils.sys("-------jumpToSingin------------>" + System.currentTimeMillis());
    }

    @Override
    public boolean finalUrl(String url) {
        boolean b = true;
        if (url.contains("/myapp/userwap/my_order.html")) {
            isHtml = true;
            if (isData) {
                hideAnim();
                showNormalView(code);
                localWebNew.loadjs(dataJsNameUrl.getJsName(), jsstring);
            }
        } else {
            b = false;
        }
        return b;
    }

    @Override
    public boolean attention(String url) {
        return UpDataFactroy.UpDataUrl(url);
    }

    private String jsstring;

    @Override
    public void dataSuss(String jsstring) {
        isData = true;
        this.jsstring = jsstring;
        TestUtils.sys("--------------->" + jsstring);
        if (isHtml) {
            hideAnim();
            showNormalView(code);
            localWebNew.loadjs(dataJsNameUrl.getJsName(), jsstring);
        }
    }

    @Override
    public void dataErr() {
        isData = false;
        hideAnim();
        showErrView(code);
    }

    @Override
    public boolean codeDecide(int code) {
        this.code = code;
        return CodeFactory.getCodeBoolean("reservation").getCodeBoolean(this, code);
    }

    @Override
    public void HtmlSuss(String jsstring) {
        localWebNew.loadDataUrl("https://server.example/myapp/userwap/my_order.html", jsstring);
    }

    @Override
    public void HtmlErr() {
        isHtml = false;
        hideAnim();
        showErrView(code);
    }

    @Override
    public boolean noLoginOperation() {
        ((CustomApp) getApplication()).outLogined();
        ActivityJump.toActivity(this, LoginActivity.class);
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                // data is null when DynamicPost ends without a result; only a non-empty "sid"
                // opens that supplier's comment page.
                if (data != null) {
                    String sid = data.getStringExtra("sid");
                    if (!StringUtils.strIsNull(sid)) {
                        WebTransFactroy.transToUrl(this, "https://server.example/myapp/homewap/getSupplierComment.html?sid=" + sid);
                    }
                }
                break;
            default:
                break;
        }
    }
}
