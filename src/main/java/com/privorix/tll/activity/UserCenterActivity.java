/*
 * Shows a user's page of published posts in an embedded web view and lets the user share a post or
 * start a new one. The page template and the JSON data are fetched separately by two loader
 * helpers, and the isHtml and isData flags let whichever arrives second push the data into the
 * page through a JavaScript call. Link taps inside the page come back through back, which handles
 * the share and new-post links here and hands other links to a URL dispatcher. Starting a new post
 * checks the network, the storage permission and the login state, in that order.
 */
package com.privorix.tll.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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
import com.privorix.tll.phoneCarm.common.LocalImageHelper;
import com.privorix.tll.phoneCarm.ui.SendMsgActivity;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.code.CodeMsg;
import com.privorix.tll.utils.CustomActionbarColor;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.MapUtils;
import com.privorix.tll.utils.Net;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.privorix.tll.utils.WebDataUtlis;
import com.privorix.tll.utils.WebHtmlUtls;
import com.privorix.tll.utils.code.CodeFactory;
import com.privorix.tll.utils.code.NoLoginCallBack;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;
import com.privorix.tll.utils.x5.XWebOperation;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives callbacks from six collaborators (template loader, data loader, web view, share dialog,
 * link interceptor, code handler), so every field used by those callbacks must be set before
 * data_viewInit starts the first load.
 */
public class UserCenterActivity extends Activity implements Init, View.OnClickListener, XWebOperation.jumpCallBack, WebHtmlUtls.WebHtmlCallBack, WebDataUtlis.WebDataCallBack, CustomXWebview.WebViewScrollChanged, CustomShareDialog.getShareMsgCallBack, NoLoginCallBack {

    private CustomActionbarColor actionbarColor;
    private ImageView iv_back_usercenter;
    private TextView tv_setmsg_usercenter;
    private CustomXWebview wb_show_usercenter;
    private RelativeLayout rl_nodata_usercenter;
    private RelativeLayout rl_loader_usercenter;
    private TextView tv_errmsg_usercenter;
    private ImageView iv_loader_usercenter;

    private WebHtmlUtls webHtmlUtls;
    private WebDataUtlis webDataUtlis;
    private XWebOperation localWebNew;
    private LoaderAnim loaderAnim;
    /**
     * Request parameters sent with every data load; once built it always holds the current user
     * token under "token".
     */
    private Map<String, String> map;
    /**
     * True once the publish page template has finished loading in the web view, so later refreshes
     * only need to refetch data.
     */
    private boolean isHtml;
    /**
     * True while jsstring holds data from the latest data load; reset to false at the start of
     * each refresh so stale data is never rendered into a fresh page.
     */
    private boolean isData;
    /**
     * Raw JSON text from the last successful data load, reused by the share callbacks and when the
     * page finishes after the data.
     */
    private String jsstring;
    /**
     * Last response code passed to codeDecide; showErrView turns it into the error text, and it
     * stays 0 until a code arrives.
     */
    private int code;
    /**
     * True when the page shows the signed-in user's own posts, false when another user's
     * parameters were handed over through the shared transfer map.
     */
    private boolean isme;
    /**
     * Lets onResume skip a reload on the resume that directly follows onCreate, since
     * data_viewInit has just started one.
     */
    private boolean iscreate;
    private RelativeLayout rl_actionbar_usercenter;
    private CustomShareDialog shareDialog;
    /**
     * Publish entry picked from the data when a share link is tapped; the share text and image are
     * read from it.
     */
    private JSONObject shareObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The init steps run in a fixed order: helpers first, then views, then listeners that need
        // both, and only then the first load, so no callback can arrive before its listener is
        // registered.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        code = 0;
        iscreate = true;
        shareDialog = new CustomShareDialog(this);
        webDataUtlis = new WebDataUtlis(this, "https://app.example/app/user/user_publish.json");
        webHtmlUtls = new WebHtmlUtls(this, "https://app.example/myapp/userwap/my_publishi.html");
        loaderAnim = new LoaderAnim(this);
    }

    @Override
    public void viewInit() {
        rl_actionbar_usercenter = (RelativeLayout) findViewById(R.id.rl_actionbar_usercenter);
        iv_back_usercenter = (ImageView) findViewById(R.id.iv_back_usercenter);
        tv_setmsg_usercenter = (TextView) findViewById(R.id.tv_setmsg_usercenter);
        wb_show_usercenter = (CustomXWebview) findViewById(R.id.wb_show_usercenter);
        rl_nodata_usercenter = (RelativeLayout) findViewById(R.id.rl_nodata_usercenter);
        rl_loader_usercenter = (RelativeLayout) findViewById(R.id.rl_loader_usercenter);
        tv_errmsg_usercenter = (TextView) findViewById(R.id.tv_errmsg_usercenter);
        iv_loader_usercenter = (ImageView) findViewById(R.id.iv_loader_usercenter);
        localWebNew = new XWebOperation(this, wb_show_usercenter);
        actionbarColor = new CustomActionbarColor(this, rl_actionbar_usercenter);
    }

    @Override
    public void listenerInit() {
        iv_back_usercenter.setOnClickListener(this);
        tv_setmsg_usercenter.setOnClickListener(this);
        rl_nodata_usercenter.setOnClickListener(this);
        localWebNew.setJumpCallBack(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
        wb_show_usercenter.setWebViewScrollChanged(this);
        shareDialog.getShareMsgCallBack(this);
    }

    @Override
    public void data_viewInit() {

        // The map is built only once per instance.
        if (map == null) {
            // An entry under this key means another screen asked to show someone else's posts; it
            // is removed after use so a later visit without new parameters falls back to the
            // user's own page.
            if (CustomApp.transMap.containsKey("UserCenterActivity")) {
                isme = false;
                map = CustomApp.transMap.get("UserCenterActivity");
                map.put("token", CustomApp.getUserToken());
                CustomApp.transMap.remove("UserCenterActivity");
            } else {
                map = new HashMap<>();
                isme = true;
                map.put("token", CustomApp.getUserToken());
            }
        }
        // Only the user's own page offers the settings button.
        if (isme) {
            ViewUtils.setViewVisable(tv_setmsg_usercenter, View.VISIBLE);
        } else {
            ViewUtils.setViewVisable(tv_setmsg_usercenter, View.GONE);
        }
        CustomApp.isUpdata(getClass());
        CustomApp.isUpDataHtml(getClass());
        updata();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_usercenter:
                finish();
                break;
            case R.id.tv_setmsg_usercenter:
                ActivityJump.toActivity(this, UserSetMsgActivity.class);
                break;
            // Tapping the error panel retries the whole load.
            case R.id.rl_nodata_usercenter:
                updata();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes reload only when the application reports this class as needing an update;
        // the first resume after creation is skipped because iscreate is still true.
        if (CustomApp.isUpdata(getClass()) && !iscreate) {
            wb_show_usercenter.setVisibility(View.GONE);
            wb_show_usercenter.setVisibility(View.VISIBLE);
            updata();
        }
        iscreate = false;
    }

    /**
     * With the template already loaded only the data is refetched; otherwise both requests run at
     * once. Either way isData is cleared first, so finalUrl and dataSuss wait for the new data
     * before rendering.
     */
    private void updata() {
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


    @Override
    public boolean back(String url) {
        TestUtils.sys("---------back----------------->" + url);
        // On another user's page the fans and following links are consumed and go nowhere.
        if (!isme) {
            if (url.contains("/myapp/Userwap/my_fans.html")) {
                //我的粉丝
                return true;
            } else if (url.contains("/myapp/homewap/attention.html")) {
                //我的关注
                return true;
            }
        }
        boolean isback;

        // Returning true tells the web view helper the link was handled here.
        if (url.contains("/myapp/userwap/fenxiang.html")) {
            //分享
            Map<String, String> map = MapUtils.changUrlToMap(url);
            JSONObject result = (JSONObject) JsUtils.getResult(jsstring, "ob");
            if (map.containsKey("pubid")) {
                JSONArray array = JsUtils.getjsonArrayByName("publish", result);
                // Finds the tapped post in the "publish" array of the cached data so the share
                // dialog can ask for its text and image.
                shareObject = getJsonObjectByArrPubid(array, map.get("pubid"));
                shareDialog.showShareDialog();
            }
            isback = true;
        } else if (url.contains("/myapp/userwap/fbdt.html")) {
            upUserEvaluation();
            isback = true;

        } else {
            // Any other link is passed to the shared URL dispatcher, whose result becomes the
            // return value.
            isback = WebTransFactroy.transToUrl(this, url);
        }
        return isback;
    }


    /**
     * With no network only a toast is shown. On API 23 and later the storage permission is checked
     * at run time and, if missing, requested with request code 3, which onRequestPermissionsResult
     * then handles; older versions grant it at install and go straight on.
     */
    private void upUserEvaluation() {
        if (Net.getNetworkState(this) == 0) {
            ToasUtils.toastLong(this, "没有网络");
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                int selfPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (selfPermission == PackageManager.PERMISSION_GRANTED) {
                    jumpSendMsg();
                } else {


                    if (Build.VERSION.SDK_INT >= 16) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);

                    }
                }
            } else {
                jumpSendMsg();
            }
        }
    }

    /**
     * Signed-out users are sent to login instead. The image loader and local image helper are set
     * up at most once per process, guarded by the application-wide isImagInit flag, before opening
     * the post composer that needs them.
     */
    private void jumpSendMsg() {
        if (CustomApp.isLogin()) {
            if (!CustomApp.isImagInit) {
                CustomApp.isImagInit = true;
                initImageLoader(CustomApp.appContext);
                LocalImageHelper.init(CustomApp.appContext);
            }
            ActivityJump.toActivity(this, SendMsgActivity.class);
        } else {
            ActivityJump.toActivity(this, LoginActivity.class);
        }
    }


    /**
     * Sets up the global image loader. The memory cache gets a quarter of the maximum heap, for
     * example 64 MB of a 256 MB heap; the disk cache holds 100 MiB under MD5-hashed file names.
     * LIFO order loads the most recently requested image first, and downloads give up after 5000
     * ms to connect or read.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config
                = new ImageLoaderConfiguration.Builder(context);

        config.threadPriority(Thread.NORM_PRIORITY);
        // Keeps one decoded size per image in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 4));
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(100 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.imageDownloader(new BaseImageDownloader(CustomApp.appContext, 5 * 1000, 5 * 1000));
        ImageLoader.getInstance().init(config.build());
    }


    /**
     * Linear search returning the first entry whose "pubid" equals the given id; entries with an
     * empty id are skipped, and null comes back when the array is null or nothing matches.
     */
    private JSONObject getJsonObjectByArrPubid(JSONArray array, String pubid) {
        if (array != null) {
            JSONObject object = null;
            for (int i = 0; i < array.length(); i++) {
                object = JsUtils.getJsobjectByPosition(array, i);
                String p = JsUtils.getValueByName("pubid", object);
                if (!StringUtils.strIsNull(p)) {
                    if (p.equals(pubid)) {
                        return object;
                    }
                }
            }
            return null;
        }
        return null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 3 is the storage request made in upUserEvaluation.
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    jumpSendMsg();
                } else {
                    // When the system will no longer show its own prompt, a dialog explains where
                    // to enable storage, and its confirm button opens this app's settings page on
                    // API 23 and later. If a rationale can still be shown, the denial is left
                    // silent and the next tap asks again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setMessage(Html.fromHtml("上传照片需要调用您手机上的照片请到  <font color=red>设置->应用->同乐乐->权限</font>  中打开<font color=red>存储</font>的权限"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                            UserCenterActivity.this.startActivity(intent);
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create();
                        dialog.show();
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean finalUrl(String url) {
        boolean isFinal = false;
        if (url.contains("/myapp/userwap/my_publishi.html")) {
            isFinal = true;
            isHtml = true;
            if (isData) {
                hideAnim();
                showNorolView();
                localWebNew.loadjs("User.publish.V.create", jsstring);
            }
        }

        return isFinal;
    }

    @Override
    public boolean attention(String url) {
        return UpDataFactroy.UpDataUrl(url);
    }

    /**
     * Normal state: web view shown, error panel hidden and the action bar alpha switched.
     */
    private void showNorolView() {
        actionbarColor.changActionbarOOAphl();
        ViewUtils.setViewVisable(wb_show_usercenter, View.VISIBLE);
        ViewUtils.setViewVisable(rl_nodata_usercenter, View.GONE);
    }

    /**
     * Error state: web view hidden and the error panel shows the message for the last stored code.
     */
    private void showErrView() {
        actionbarColor.changActionbarFFAphl();
        ViewUtils.setViewVisable(wb_show_usercenter, View.GONE);
        ViewUtils.setViewVisable(rl_nodata_usercenter, View.VISIBLE);
        ViewUtils.setTextViewText(tv_errmsg_usercenter, CodeMsg.getCodeMsg(code));
    }

    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_usercenter, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_usercenter);
    }

    private void showAnim() {
        ViewUtils.setViewVisable(rl_loader_usercenter, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_usercenter);
    }

    @Override
    public void HtmlSuss(String jsstring) {
        localWebNew.loadDataUrl("https://app.example/myapp/userwap/my_publishi.html", jsstring);
    }

    @Override
    public void HtmlErr() {
        // Clearing isHtml makes the next retry fetch the template again as well as the data.
        isHtml = false;
        hideAnim();
        showErrView();
    }

    @Override
    public void dataSuss(String jsstring) {
        // Stored before the isHtml check so that finalUrl and the share callbacks can use the data
        // even when the page is not ready yet.
        this.jsstring = jsstring;
        isData = true;
        if (isHtml) {
            hideAnim();
            showNorolView();
            localWebNew.loadjs("User.publish.V.create", jsstring);
        }
    }

    @Override
    public void dataErr() {
        // Any failure of either request shows the error panel, from which a tap retries both as
        // needed.
        isData = false;
        hideAnim();
        showErrView();
    }

    @Override
    public boolean codeDecide(int code) {
        // Stores the code for showErrView, then lets the code strategy registered for this screen
        // decide the outcome.
        this.code = code;
        return CodeFactory.getCodeBoolean("userCenter").getCodeBoolean(this, code);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The vertical scroll offset drives the action bar colour as the page scrolls.
        actionbarColor.setScrollHeight(t);
    }


    //分享相关
    @Override
    public String getShareTitle() {
        // Builds the title from the nickname of the page's user in the cached data; null when the
        // nickname is empty.
        JSONObject result = (JSONObject) JsUtils.getResult(jsstring, "ob");
        JSONObject user = JsUtils.getJsobjectByName("user", result);
        String title = JsUtils.getValueByName("unickname", user);
        return StringUtils.strIsNull(title) ? null : "童乐乐---" + title;
    }

    @Override
    public String getShareUrl() {
        return "https://app.example";
    }


    @Override
    public String getShareText() {
        // Text of the post chosen in back; null when it has no content.
        String text = JsUtils.getValueByName("pubcontent", shareObject);
        return StringUtils.strIsNull(text) ? null : text;
    }

    @Override
    public String getShareImage() {
        // Uses the first image of the chosen post, turned into a full server URL; null when the
        // post has no image.
        JSONObject imag = JsUtils.getJsobjectByPosition(JsUtils.getjsonArrayByName("imgs", shareObject), 0);
        String url = JsUtils.getValueByName("piimg", imag);
        return StringUtils.strIsNull(url) ? null : Net.getServerBitmapUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so it can finish a pending share or login flow.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean noLoginOperation() {
        ((CustomApp) getApplication()).outLogined();
        ActivityJump.toActivity(this, LoginActivity.class);
        this.finish();
        return false;
    }
}
