/*
 * Shows a venue start page in an X5 WebView by loading two things in parallel: an HTML template
 * through WebHtmlUtls and JSON data through WebDataUtlis, both requested with the parameters in
 * map. The flags htmlttype and datattype track which half has arrived. Whichever of finalUrl or
 * dataSuss runs second (the other flag is already true) pushes the JSON into the page through the
 * JavaScript function Venue.publish.V.start. If HomeActivity has a location, it also pushes it
 * through Venue.publish.V.distance. Lifecycle callbacks, city and project-name updates, and the
 * retry view start reloads, while either load failing switches to the error view.
 */
package com.privorix.tll.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.BDMapActivity;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.HomeSearchActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.parenter.POpenHapply;
import com.privorix.tll.tllinterface.IOpenhapply;
import com.privorix.tll.utils.ActivityJump;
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
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 满天开欢的fragment
 */

public class OpenHapplyFragment extends Fragment implements IOpenhapply, View.OnClickListener, XWebOperation.jumpCallBack, WebHtmlUtls.WebHtmlCallBack, WebDataUtlis.WebDataCallBack, NoLoginCallBack {
    /**
     * Presenter that supplies the selected project name and reports it back through upProjectName.
     */
    private POpenHapply pOpenHapply;

    /**
     * WebView that XWebOperation drives; it is null until onCreateView runs, so onHiddenChanged
     * and onResume assume the view exists.
     */
    private WebView wb_show_openhapply;

    /**
     * Back button, location/map button, and the image that LoaderAnim animates while loading.
     */
    private ImageView iv_back_openhapply, iv_action_openhapply, iv_loader_openhapply;
    /**
     * rl_showno_openhapply is the error view that retries on click; rl_loader_openhapply wraps the
     * loading animation.
     */
    private RelativeLayout rl_showno_openhapply, rl_loader_openhapply;

    /**
     * Shows the project name with a leading space, and is trimmed again before being passed to
     * HomeSearchActivity.
     */
    private TextView tv_select_openhapply;
    //建立链接操作
    private XWebOperation xWebOperation;
    //工具类
    private WebHtmlUtls webHtmlUtls;
    //载入数据
    private WebDataUtlis webDataUtlis;
    //载入的json数据
    private String jsonDataString;
    //loaderanim
    private LoaderAnim loaderAnim;
    //是否加载完成数据
    private boolean htmlttype = false, datattype = false;
    //数据集合
    private Map<String, String> map;
    //城市id
    private String ciarid = "";
    //判断view是否加载
    private boolean isview = false;

    /**
     * Builds the request map (city id from CustomApp, ptid "0", current token) and the two
     * loaders, then starts the first load through upPageData. Both flags are reset first, so
     * neither half counts as ready.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        htmlttype = false;
        datattype = false;
        map = new HashMap<>();
        map.put("ciarid", CustomApp.cityid);
        map.put("ptid", "0");
        map.put("token", CustomApp.getToken());
        // onCreateView creates this animator again, so the instance used with the views is the
        // later one.
        loaderAnim = new LoaderAnim(getActivity());
        webHtmlUtls = new WebHtmlUtls(getActivity(), "https://app.example/myapp/index/start.html");
        webDataUtlis = new WebDataUtlis(getActivity(), "https://app.example/app/venue/start_tll.json");
        pOpenHapply = new POpenHapply(this, getActivity());
        pOpenHapply.getSelectProjectName();
        CustomApp.isUpdata(getClass());
        CustomApp.isUpDataHtml(getClass());
        // Runs before any view exists, so the showAnim it calls touches views that are still null.
        upPageData();
    }

    /**
     * Inflates the layout, binds the views and starts the loading animation right away, because
     * onCreate has already started the requests.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_openhapply, container, false);
        loaderAnim = new LoaderAnim(getActivity());
        wb_show_openhapply = (WebView) view.findViewById(R.id.wb_show_openhapply);
        rl_showno_openhapply = (RelativeLayout) view.findViewById(R.id.rl_showno_openhapply);
        rl_loader_openhapply = (RelativeLayout) view.findViewById(R.id.rl_loader_openhapply);
        iv_loader_openhapply = (ImageView) view.findViewById(R.id.iv_loader_openhapply);
        iv_back_openhapply = (ImageView) view.findViewById(R.id.iv_back_openhapply);
        iv_action_openhapply = (ImageView) view.findViewById(R.id.iv_action_openhapply);
        tv_select_openhapply = (TextView) view.findViewById(R.id.tv_select_openhapply);
        showAnim();
        return view;
    }

    /**
     * Callbacks are wired here, after the views exist; isview then tells upCity and upProjectName
     * they may touch the views.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        xWebOperation = new XWebOperation(getActivity(), wb_show_openhapply);
        xWebOperation.setJumpCallBack(this);
        rl_showno_openhapply.setOnClickListener(this);
        iv_back_openhapply.setOnClickListener(this);
        iv_action_openhapply.setOnClickListener(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
        tv_select_openhapply.setOnClickListener(this);
        isview = true;
        // Shows a project name the presenter already holds; later changes arrive through
        // upProjectName.
        if (pOpenHapply.isprojectname()) {
            tv_select_openhapply.setText(" " + pOpenHapply.getProjectname());
        }
    }

    /**
     * On becoming visible, reloads if CustomApp reports new data or HTML for this class. The data
     * branch only clears the data hash, while the HTML branch also clears htmlttype and the HTML
     * hash so the template is fetched and injected again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The WebView is set GONE and then VISIBLE in the same call before the checks.
        if (!hidden) {
            wb_show_openhapply.setVisibility(View.GONE);
            wb_show_openhapply.setVisibility(View.VISIBLE);
            if (CustomApp.isUpdata(getClass())) {
                xWebOperation.setMd5("");
                upPageData();
            }
            if (CustomApp.isUpDataHtml(getClass())) {
                htmlttype = false;
                xWebOperation.setHtmlmd5("");
                xWebOperation.setMd5("");
                upPageData();
            }
        }
    }

    /**
     * Does the same refresh checks as onHiddenChanged, but only while CustomApp.page equals 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        wb_show_openhapply.setVisibility(View.GONE);
        wb_show_openhapply.setVisibility(View.VISIBLE);
        if (CustomApp.page == 1) {
            if (CustomApp.isUpdata(getClass())) {
                xWebOperation.setMd5("");
                upPageData();
            }
            if (CustomApp.isUpDataHtml(getClass())) {
                htmlttype = false;
                xWebOperation.setHtmlmd5("");
                xWebOperation.setMd5("");
                upPageData();
            }
        }
    }


    /**
     * Hands a URL from the page to WebTransFactroy and returns its result unchanged.
     */
    @Override
    public boolean back(String url) {
        return WebTransFactroy.transToUrl(getActivity(), url);
    }


    /**
     * Returns true only for URLs containing the start page path. For those it marks the HTML half
     * ready, and injects the JSON if the data half arrived first.
     */
    @Override
    public boolean finalUrl(String url) {
        boolean isStartPage = false;
        if (url.contains("/myapp/index/start.html")) {
            htmlttype = true;
            if (datattype) {
                //判断数据是否准备，若已准备请直接加载
                hideAnim();
                showNormalView();
                xWebOperation.loadjs("Venue.publish.V.start", jsonDataString);
                // Location is sent as "lng,lat", e.g. lng 116.4 and lat 39.9 give "116.4,39.9".
                if (((HomeActivity) getActivity()).islocad) {
                    String latlng = String.valueOf(((HomeActivity) getActivity()).lng) + ","
                            + String.valueOf(((HomeActivity) getActivity()).lat);
                    xWebOperation.loadjs("Venue.publish.V.distance",latlng);
                }
            }
            isStartPage = true;
        }
        return isStartPage;
    }

    /**
     * Delegates the URL check to UpDataFactroy.
     */
    @Override
    public boolean attention(String url) {
        return UpDataFactroy.UpDataUrl(url);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_back_openhapply:
                ((HomeActivity) getActivity()).finalOpreation();
                break;
            case R.id.tv_select_openhapply:
                String projectname = tv_select_openhapply.getText().toString().trim();
                Intent intent = new Intent(getActivity(), HomeSearchActivity.class);
                intent.putExtra("projectname", projectname);
                getActivity().startActivity(intent);
                break;
            // Opens the map only with a network. On API 23 and above it first needs the
            // fine-location permission and otherwise asks for it with request code 5, which
            // onRequestPermissionsResult matches.
            case R.id.iv_action_openhapply:
                if (Net.getNetworkState(getActivity())==0){
                    ToasUtils.toastLong(getActivity(),"没有网络");
                }else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            transToBDMapActivity();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
                        }
                    } else {
                        transToBDMapActivity();
                    }
                }
                break;
            // Tapping the error view retries the load.
            case R.id.rl_showno_openhapply:
                updata();
                break;
        }
    }


    /**
     * Handles the location request made from onClick. If granted, it opens the map. If denied and
     * the system will no longer show a rationale (the "don't ask again" case), a dialog can send
     * the user to this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 5:
                // An interrupted request delivers an empty array, so index 0 must not be read.
                if (grantResults.length == 0) break;//请求被中断，没有结果
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    transToBDMapActivity();
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(Html.fromHtml("需要<font color=red>定位权限</font>定位您的位置用于地图显示，请到<font color=red>设置->应用->权限</font>界面开启该权限。"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.parse("package:" + getActivity().getPackageName()));
                                            getActivity().startActivity(intent);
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
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Puts the current request map in CustomApp.transMap under "BDMapActivity" before starting it,
     * with the boolean extra "data" set to true.
     */
    private void transToBDMapActivity() {
        CustomApp.transMap.put("BDMapActivity", map);
        Intent intent = new Intent(getActivity(), BDMapActivity.class);
        intent.putExtra("data", true);
        startActivity(intent);
    }

    //重新加载数据
    private void updata() {
        if (htmlttype) {
            datattype = false;
            webDataUtlis.loader(map);
        } else {
            datattype = false;
            webHtmlUtls.loader();
            webDataUtlis.loader(map);
        }
        showAnim();
    }

    //显示加载状态工具
    private void showAnim() {
        ViewUtils.setViewVisable(rl_loader_openhapply, View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_openhapply);
    }

    //隐藏加载状态工具
    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_openhapply, View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_openhapply);
    }

    //显示正常页面
    private void showNormalView() {
        ViewUtils.setViewVisable(wb_show_openhapply, View.VISIBLE);
        ViewUtils.setViewVisable(rl_showno_openhapply, View.GONE);
    }

    //显示错误页面
    private void showErrView() {
        ViewUtils.setViewVisable(wb_show_openhapply, View.GONE);
        ViewUtils.setViewVisable(rl_showno_openhapply, View.VISIBLE);
    }

    //刷新页面载入数据
    public void upPageData() {
        if (CustomApp.transMap.containsKey("HomeActivity") && CustomApp.page == 1) {
            map = CustomApp.transMap.get("HomeActivity");
        }
        if (!ciarid.equals(CustomApp.cityid)) {
            ciarid = CustomApp.cityid;
        }
        if (map != null) {
            String cia = map.get("ciarid");
            if (!StringUtils.strIsNull(ciarid)) {
                if (!ciarid.equals(cia)) {
                    map.put("ciarid", ciarid);
                }
                // The token is read again on every load so a fresh login is used.
                map.put("token", CustomApp.getToken());
                if (htmlttype) {
                    showAnim();
                    webDataUtlis.loader(map);
                } else {
                    showAnim();
                    webHtmlUtls.loader();
                    webDataUtlis.loader(map);
                }
            }
        }
    }

    /**
     * Loads the fetched HTML under the start page URL, so finalUrl can recognise it later.
     * setIsback(false) is called on XWebOperation first.
     */
    @Override
    public void HtmlSuss(String jsstring) {
        xWebOperation.setIsback(false);
        xWebOperation.loadDataUrl("https://app.example/myapp/index/start.html", jsstring);
    }

    /**
     * HTML failed: htmlttype is cleared so the next retry fetches the template again.
     */
    @Override
    public void HtmlErr() {
        htmlttype = false;
        hideAnim();
        showErrView();
    }

    /**
     * Stores the JSON. It is injected now only if the page is already up; otherwise finalUrl
     * injects it later.
     */
    @Override
    public void dataSuss(String jsstring) {
        datattype = true;
        jsonDataString = jsstring;
        if (htmlttype) {
            showNormalView();
            hideAnim();
            xWebOperation.loadjs("Venue.publish.V.start", jsonDataString);
            // Unlike finalUrl, this path checks that the fragment is still attached, since the
            // data can arrive after it has left its activity.
            if (getActivity() != null && ((HomeActivity) getActivity()).islocad) {
                String latlng = String.valueOf(((HomeActivity) getActivity()).lng) + ","
                        + String.valueOf(((HomeActivity) getActivity()).lat);
                xWebOperation.loadjs("Venue.publish.V.distance",latlng);
            }
        }
    }

    /**
     * On failure datattype stays false, so finalUrl will not inject old data.
     */
    @Override
    public void dataErr() {
        datattype = false;
        hideAnim();
        showErrView();
    }

    //服务器返回码判定
    @Override
    public boolean codeDecide(int code) {
        TestUtils.sys("--------codeDecide------------->" + code);
        if (code == 0) {
            return true;
        }
        return CodeFactory.getCodeBoolean("OpenHapplyFragment").getCodeBoolean(this, code);
    }

    /**
     * Sends a new location as "lng,lat", but only once the page has loaded; before that, finalUrl
     * or dataSuss read the location from HomeActivity.
     */
    public void loaderLatLng(double lat, double lng) {
        if (htmlttype) {
            String latlng = String.valueOf(lng) + "," + String.valueOf(lat);
            xWebOperation.loadjs("Venue.publish.V.distance",latlng);
        }
    }

    /**
     * Logs out through CustomApp, opens LoginActivity and returns true.
     */
    @Override
    public boolean noLoginOperation() {
        ((CustomApp)getActivity().getApplication()).outLogined();
        ActivityJump.toActivity(getActivity(), LoginActivity.class);
        return true;
    }

    /**
     * Changes the city only when it differs from the one in map, and updates ciarid too so
     * upPageData does not undo it. Only the data is fetched again, and only once views exist.
     */
    public void upCity(String cityid){
        if (map!=null){
            if (!map.get("ciarid").equals(cityid)){
                map.put("ciarid",cityid);
                this.ciarid=cityid;
                if (isview){
                    webDataUtlis.loader(map);
                    showAnim();
                }
            }
        }
    }

    /**
     * The status is not used. The name is applied only after onActivityCreated, because the
     * TextView does not exist before then.
     */
    @Override
    public void upProjectName(int statu, String projectname) {
        if (isview){
            tv_select_openhapply.setText(" "+projectname);
        }
    }
}
