/*
 * Shows a venue detail screen by fetching an HTML template and a JSON data payload separately,
 * then joining them inside a custom web view. The two loads run at the same time, and the flags
 * isHtml and isData record which one has finished. Whichever finishes second reveals the web view
 * and passes the JSON string to the page's Venue.publish.V.create function. A failure on either
 * side shows a tappable error panel that retries. The parsed data also supplies the title bar text
 * and the share dialog's title, link, text and image, and tel: links go through a runtime
 * CALL_PHONE permission check.
 */
package com.privorix.tll.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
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
import com.privorix.tll.utils.StringUtils;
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
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

import org.json.JSONObject;

public class ParkReservationActivity extends Activity implements Init,
        View.OnClickListener, XWebOperation.jumpCallBack, WebHtmlUtls.WebHtmlCallBack,
        WebDataUtlis.WebDataCallBack, CustomShareDialog.getShareMsgCallBack,
        CustomXWebview.WebViewScrollChanged, NoLoginCallBack
{

    private ImageView iv_back_parkreservation;
    private ImageView iv_setmsg_parkreservation;
    private TextView tv_name_parkreservation;
    private CustomXWebview wb_show_parkreservation;
    private RelativeLayout rl_nodata_parkreservation;
    private RelativeLayout rl_actionbar_parkreservation;
    private TextView tv_errmsg_parkreservation;
    private RelativeLayout rl_loader_parkreservation;
    private ImageView iv_loader_parkreservation;
    private LoaderAnim loaderAnim;
    private WebDataUtlis webDataUtlis;
    private WebHtmlUtls webHtmlUtls;
    /**
     * Set by dataSuss and cleared before every data reload, so the JS injection in finalUrl waits
     * for fresh data.
     */
    private boolean isData;
    /**
     * Set once the web view reports the template URL in finalUrl; updata reads it to decide
     * whether the template must be fetched again.
     */
    private boolean isHtml;
    private XWebOperation localWebNew;
    /**
     * Raw JSON string from the last successful data load; it is kept so finalUrl can inject it
     * when the template finishes after the data.
     */
    private String jsstring;
    private CustomShareDialog shareDialog;
    private CustomActionbarColor customActionbarColor;
    /**
     * The "info" object taken from jsstring by init(); every share getter reads its fields.
     */
    private JSONObject info;
    private Map<String, String> dataMap;
    /**
     * Last status code reported through codeDecide; it starts at 0 and showErrView turns it into
     * the error panel message.
     */
    private int code;
    /**
     * Holds the tel: URL while the CALL_PHONE permission request is pending, so
     * onRequestPermissionsResult can dial it afterwards.
     */
    private String tellurl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkreservation);
        dataInit();
        // dataInit calls finish() when the intent has no "data" flag; returning here keeps
        // viewInit and the loaders from running on an activity that is closing.
        if (isFinishing())
        {
            return;
        }
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit()
    {
        // The caller places the request parameters in CustomApp.transMap under this class's name
        // and sets the boolean extra "data" to show that it did.
        boolean isTrans = getIntent().getBooleanExtra("data", false);
        if (isTrans)
        {
            if (CustomApp.transMap
                    .containsKey("ParkReservationActivity"))
            {
                // The map is taken out, given the current user token, and removed from the shared
                // map, so each set of parameters is used only once.
                dataMap = CustomApp.transMap
                        .get("ParkReservationActivity");
                dataMap.put("token", CustomApp.getUserToken());
                CustomApp.transMap
                        .remove("ParkReservationActivity");
            }
            // 设置透明
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            // 开启硬件加速
            if (android.os.Build.VERSION.SDK_INT >= 11)
            {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,

                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            // Both readiness flags start false; the loaders are built here because listenerInit
            // and data_viewInit use them before any view callback can arrive.
            code = 0;
            isData = false;
            isHtml = false;
            loaderAnim = new LoaderAnim(this);
            webHtmlUtls = new WebHtmlUtls(this,
                    "https://tll.example/myapp/venuewap/venue_detail.html");
            webDataUtlis = new WebDataUtlis(this,
                    "https://tll.example/app/venue/get_venue_detail.json");
        } else
        {
            finish();
        }
    }

    @Override
    public void viewInit()
    {
        iv_back_parkreservation = (ImageView) findViewById(R.id.iv_back_parkreservation);
        iv_setmsg_parkreservation = (ImageView) findViewById(R.id.iv_setmsg_parkreservation);
        wb_show_parkreservation = (CustomXWebview) findViewById(R.id.wb_show_parkreservation);
        rl_nodata_parkreservation = (RelativeLayout) findViewById(R.id.rl_nodata_parkreservation);
        rl_actionbar_parkreservation = (RelativeLayout) findViewById(R.id.rl_actionbar_parkreservation);
        tv_errmsg_parkreservation = (TextView) findViewById(R.id.tv_errmsg_parkreservation);
        rl_loader_parkreservation = (RelativeLayout) findViewById(R.id.rl_loader_parkreservation);
        iv_loader_parkreservation = (ImageView) findViewById(R.id.iv_loader_parkreservation);
        tv_name_parkreservation = (TextView) findViewById(R.id.tv_name_parkreservation);
        customActionbarColor = new CustomActionbarColor(this,
                rl_actionbar_parkreservation, tv_name_parkreservation);
        localWebNew = new XWebOperation(this, wb_show_parkreservation);
        shareDialog = new CustomShareDialog(this);
    }

    @Override
    public void listenerInit()
    {
        iv_back_parkreservation.setOnClickListener(this);
        iv_setmsg_parkreservation.setOnClickListener(this);
        rl_nodata_parkreservation.setOnClickListener(this);
        wb_show_parkreservation.setWebViewScrollChanged(this);
        localWebNew.setJumpCallBack(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
        shareDialog.getShareMsgCallBack(this);
    }

    @Override
    public void data_viewInit()
    {
        // Template and data requests start together; the join happens in finalUrl and dataSuss,
        // whichever comes second.
        webHtmlUtls.loader();
        webDataUtlis.loader(dataMap);
        // Runs before any data has arrived, while jsstring is still unset.
        init();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_back_parkreservation:
            finish();
            break;
        case R.id.iv_setmsg_parkreservation:
            shareOperation();
            break;
        case R.id.rl_nodata_parkreservation:
            updata();
            break;
        default:
            break;
        }
    }

    /**
     * Retry from the error panel. If the template is already shown, only the data is fetched
     * again; otherwise both are fetched. isData is cleared first so a stale payload is not
     * injected.
     */
    private void updata()
    {
        if (isHtml)
        {
            isData = false;
            webDataUtlis.loader(dataMap);
        } else
        {
            isData = false;
            webHtmlUtls.loader();
            webDataUtlis.loader(dataMap);
        }
        showAnim();
    }

    private void shareOperation()
    {
        if (shareDialog == null)
        {
            shareDialog = new CustomShareDialog(this);
            shareDialog.getShareMsgCallBack(this);
        }
        shareDialog.showShareDialog();
    }

    /**
     * The loader overlay stays visible until a success join or an error callback calls hideAnim.
     */
    private void showAnim()
    {
        ViewUtils.setViewVisable(rl_loader_parkreservation, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_parkreservation);
    }

    private void hideAnim()
    {
        ViewUtils.setViewVisable(rl_loader_parkreservation, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_parkreservation);
    }

    private void showNormalView()
    {
        customActionbarColor.changActionbarOOAphl();
        ViewUtils.setViewVisable(rl_nodata_parkreservation, View.GONE);
        ViewUtils.setViewVisable(wb_show_parkreservation, View.VISIBLE);
    }

    /**
     * Swaps the web view for the error panel and sets the panel text from the last code passed to
     * codeDecide.
     */
    private void showErrView(int code)
    {
        ViewUtils.setViewVisable(wb_show_parkreservation, View.GONE);
        ViewUtils.setViewVisable(rl_nodata_parkreservation, View.VISIBLE);
        ViewUtils.setTextViewText(tv_errmsg_parkreservation,
                CodeMsg.getCodeMsg(code));
        customActionbarColor.changActionbarFFAphl();
    }

    /**
     * Handles URLs caught by the web view. Only on Android 6.0 and later does a tel: link need the
     * CALL_PHONE runtime check. On older systems, and for every other scheme, the URL is passed to
     * WebTransFactroy.transToUrl.
     */
    @Override
    public boolean back(String url)
    {
        boolean flag = true;
        if ("tel".equalsIgnoreCase(Uri.parse(url).getScheme())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // 当系统是6.0以上的系统时，需要动态获取权限
            int hasLocalPermissionstate = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CALL_PHONE);
            if (hasLocalPermissionstate == PackageManager.PERMISSION_GRANTED)
            {
                // Permission is already granted, so the call starts at once and its result becomes
                // the return value.
                flag = WebTransFactroy.transAction(this, url);
            } else
            {
                // flag stays true while the request is pending; request code 2 must match the case
                // in onRequestPermissionsResult.
                tellurl = url;
                ActivityCompat.requestPermissions(this, new String[]
                {
                    Manifest.permission.CALL_PHONE
                }, 2);
            }
        } else
        {
            TestUtils.sys("---------拦截的url-------------->" + url);
            flag = WebTransFactroy.transToUrl(this, url);
        }
        return flag;
    }

    /**
     * Returns true only for the venue detail template URL. When the template finishes after the
     * data has already arrived, this method completes the join by showing the page and injecting
     * the saved jsstring.
     */
    @Override
    public boolean finalUrl(String url)
    {
        boolean flag = true;
        if (url.contains("/myapp/venuewap/venue_detail.html"))
        {
            isHtml = true;
            if (isData)
            {
                showNormalView();
                hideAnim();
                localWebNew.loadjs("Venue.publish.V.create", jsstring);
                // Parses the injected JSON again so the title and share fields match what the page
                // shows.
                init();
            }
        } else
        {
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean attention(String url)
    {
        return UpDataFactroy.UpDataUrl(url);
    }

    /**
     * The HTML is loaded under the template URL, so the later page-finished report for it reaches
     * finalUrl and matches the path check there.
     */
    @Override
    public void HtmlSuss(String htmlString)
    {
        localWebNew.loadDataUrl("https://tll.example/myapp/venuewap/venue_detail.html", htmlString);
    }

    /**
     * Clearing isHtml makes the next retry fetch the template again as well as the data.
     */
    @Override
    public void HtmlErr()
    {
        isHtml = false;
        hideAnim();
        showErrView(code);
    }

    /**
     * Saves the payload either way. If the template is already in place, the page is shown and the
     * data injected now; otherwise finalUrl does it once the template finishes.
     */
    @Override
    public void dataSuss(String dataString)
    {
        isData = true;
        TestUtils.sys("--------数据-----dataSussdataSussdataSuss------>"
                + dataString);
        jsstring = dataString;
        if (isHtml)
        {
            hideAnim();
            showNormalView();
            localWebNew.loadjs("Venue.publish.V.create", dataString);
            init();
        }
    }

    @Override
    public void dataErr()
    {
        isData = false;
        hideAnim();
        showErrView(code);
    }

    /**
     * Every response status passes through here. It is stored for the error message and checked by
     * the handler registered under "parkReservation", whose verdict is returned.
     */
    @Override
    public boolean codeDecide(int code)
    {
        this.code = code;
        return CodeFactory.getCodeBoolean(
                "parkReservation").getCodeBoolean(this,
                code);
    }

    /**
     * Returns null when the venue has no vname; otherwise the name is prefixed with a fixed label.
     */
    @Override
    public String getShareTitle()
    {
        String result = JsUtils.getValueByName("vname", info);
        if (StringUtils.strIsNull(result))
        {
            result = null;
        } else
        {
            result = "童乐乐---" + result;
        }
        return result;
    }

    /**
     * Walks the response from the top level down through "result" to "info"; for example
     * {"result":{"info":{"vid":"7"}}} yields {"vid":"7"}.
     */
    private JSONObject getInfoJsobjectByDataString(String dataString)
    {
        JSONObject jsonObject = JsUtils.getJsobjectByJsString(dataString);
        JSONObject result = JsUtils.getJsobjectByName("result",
                jsonObject);
        return JsUtils.getJsobjectByName("info", result);
    }

    private void init()
    {
        info = getInfoJsobjectByDataString(jsstring);
        String vname = JsUtils.getValueByName("vname", info);
        // Shows the venue name in the title bar; the call also passes a fixed default string for
        // when vname is missing.
        ViewUtils.setTextViewText(tv_name_parkreservation, vname, "项目详情");
    }

    /**
     * Builds the share link by adding the venue's vid as a query parameter, for example vid "7"
     * gives "...getVenueService?vid=7". Returns null when vid is empty.
     */
    @Override
    public String getShareUrl()
    {
        String result = null;
        String vidString = JsUtils.getValueByName("vid", info);
        if (StringUtils.strIsNull(vidString))
        {
            result = null;
        } else
        {
            result = "https://tll.example/index.php/index/getVenueService?vid="
                    + vidString;
        }
        return result;
    }

    /**
     * Returns the vpresent field, or null when it is empty.
     */
    @Override
    public String getShareText()
    {
        String result = JsUtils.getValueByName("vpresent", info);
        if (StringUtils.strIsNull(result))
        {
            result = null;
        }
        return result;
    }

    /**
     * Takes the first entry of the "heading" array as the share image, or null when that entry is
     * empty.
     */
    @Override
    public String getShareImage()
    {
        String result = JsUtils.getStringByJsArryPosition(
                JsUtils.getjsonArrayByName("heading", info), 0);
        if (StringUtils.strIsNull(result))
        {
            result = null;
        }
        return result;
    }

    @Override
    protected void onResume()
    {
        // Closes the share dialog when the user comes back to this screen, for example after
        // returning from a share target.
        if (shareDialog != null)
        {
            shareDialog.hideShareDialog();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the UMeng share SDK so it can complete share flows started
        // from the dialog.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // t is the vertical scroll offset; the action bar uses it to set its colour as the page
        // scrolls.
        customActionbarColor.setScrollHeight(t);
    }

    /**
     * Reached when a status code means the session is no longer valid: it logs the user out
     * locally, opens the login screen and closes this one.
     */
    @Override
    public boolean noLoginOperation()
    {
        ((CustomApp) getApplication()).outLogined();
        ActivityJump.toActivity(this, LoginActivity.class);
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
        case 2:
            // Once granted, the tel: URL saved in back() is dialled.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                WebTransFactroy.transAction(this, tellurl);
            } else
            {
                // 用户选择不再询问时，引导到设置界面开启权限
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CALL_PHONE))
                {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setMessage(
                                    Html.fromHtml("需要 <font color=red>拨打电话的权限</font> 请到 <font color=red>设置->应用->同乐乐->权限</font>界面开启该权限。"))
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which)
                                        {
                                            // The settings intent targets this app's package via a
                                            // "package:" URI; the check matches the 6.0 gate in
                                            // back().
                                            if (Build.VERSION.SDK_INT >= 23)
                                            {
                                                Intent intent = new Intent(
                                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.parse("package:"
                                                                + getPackageName()));
                                                startActivity(intent);
                                            }
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which)
                                        {
                                        }
                                    }).create();
                    dialog.show();
                }
            }
            break;

        default:
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
