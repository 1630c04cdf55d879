/*
 * Home screen fragment with a city picker popup, a message popup, a QR-scan entry, and a WebView
 * that renders a home page HTML template filled with venue JSON. Each load runs two independent
 * async tasks, the HTML template through WebHtmlUtls and the venue data through WebDataUtlis. The
 * htmlttype and datattype flags record which task has finished, so whichever finishes second
 * (finalUrl or dataSuss) hides the loader and pushes the data into the page through JavaScript.
 * The presenter PHomeFragmentNew fetches cities, message state and the project name, and answers
 * through upCitys, upMsg and upProjectName. Paired boolean flags defer work until both a result
 * and the view or data it needs are present.
 */
package com.privorix.tll.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.HomeSearchActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.activity.ReservationActivity;
import com.privorix.tll.activity.UserSysAlertActivity;
import com.privorix.tll.adapter.HomeCityAdapter;
import com.privorix.tll.customview.CircleImageView;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.parenter.PHomeFragmentNew;
import com.privorix.tll.tllinterface.IHomeFragmentNew;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.AppUtils;
import com.privorix.tll.utils.BDUtils.BDLocationUtlis;
import com.privorix.tll.utils.JsUtils;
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
import com.privorix.tll.zxing.SimpleScannerActivity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click and grid-item listener and as the callback target for the HTML loader, the
 * data loader, the WebView wrapper and the not-logged-in handler, so all of their results come
 * back into this one object.
 */
public class HomePageFragmentNew extends Fragment implements IHomeFragmentNew, View.OnClickListener, AdapterView.OnItemClickListener, WebHtmlUtls.WebHtmlCallBack, WebDataUtlis.WebDataCallBack,XWebOperation.jumpCallBack,NoLoginCallBack{


    private PHomeFragmentNew pHomeFragmentNew;
    private TextView iv_city_home;
    private HomeCityAdapter homeCityAdapter;
    private PopupWindow city_popupWindow;
    private PopupWindow msg_popupWindow;
    private RelativeLayout rl_msg_msgpop;
    private RelativeLayout rl_sys_msgpop;
    private JSONObject city;
    private TextView tv_select_home;
    private ImageView iv_zx_home;
    private ImageView iv_action_home;
    private CircleImageView cir_sys_msgpop;
    private RelativeLayout rl_select_homefragmentnew;
    private View view;
    private RelativeLayout rl_showno_home;
    private LoaderAnim loaderAnim;
    private ImageView iv_loader_home;
    private RelativeLayout rl_loader_home;
    private WebView wb_show_home;
    private WebHtmlUtls webHtmlUtls;
    private WebDataUtlis webDataUtlis;
    private XWebOperation xWebOperation;
    /**
     * Holds KeyEvent.KEYCODE_BACK only when AppUtils.isUpdate is true at creation; otherwise it
     * stays 0 when passed to AppUtils.onKeyDown.
     */
    private int backListen;
    /**
     * Set true by finalUrl once the WebView reports that the home page URL has loaded. Cleared by
     * HtmlErr and by pageup's HTML-refresh branch, so that updata reloads the template as well as
     * the data.
     */
    private boolean htmlttype;//控制执行异步加载任务相关
    /**
     * True only after dataSuss; cleared at the start of every updata and on dataErr, so finalUrl
     * never pushes data from an earlier load.
     */
    private boolean datattype;
    /**
     * Keeps the last venue JSON so finalUrl can still push it when the data arrived before the
     * page finished loading.
     */
    private String jsonDataString;
    private LinearLayout ll_action_msg;

    //获取定位城市
    private boolean islocad;//是否已经定位
    /**
     * islocad and isCitys together gate setCity: whichever of onReceiveLocation and upCitys runs
     * second performs the matching.
     */
    private boolean isCitys;//是否已获取Citys




    /**
     * Starts as the app-wide city name, so setCity has a value to match even if no location has
     * arrived.
     */
    private String locationCity;//定位Citys
    /**
     * ismsgView and ismsgData form a handshake between showing the message popup and the
     * presenter's message result; upMsg acts only when the popup is already shown.
     */
    private boolean ismsgView;
    private boolean ismsgData;
    /**
     * The project name may arrive before onActivityCreated; isprojectdata and isprojectview let
     * whichever side comes second write the label.
     */
    private boolean isprojectdata;
    private boolean isview;
    private boolean isprojectview;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter must exist before the adapter, because the adapter is built from the
        // presenter's city array. updata then starts both loads before any view exists, and the
        // results are handled later by the callbacks.
        super.onCreate(savedInstanceState);
        //控件初始化
        islocad=false;
        isCitys=false;
        // Seeds the location city with the stored app city as a fallback for setCity.
        locationCity=CustomApp.cityname;
        pHomeFragmentNew = new PHomeFragmentNew(getActivity(), this);
        homeCityAdapter = new HomeCityAdapter(getContext(), pHomeFragmentNew.getCitys());
        loaderAnim = new LoaderAnim(getActivity());
        showAnim();
        // These two URLs feed the template and data loaders. The template URL must match the one
        // passed in HtmlSuss and the path checked in finalUrl.
        webHtmlUtls = new WebHtmlUtls(getContext(), "https://app.example/myapp/Homewap/homePage.html");
        webDataUtlis = new WebDataUtlis(getContext(), "https://app.example/app/Bcode/getVenue.json");
        checkUpApp();
        if(AppUtils.isUpdate){
            backListen=KeyEvent.KEYCODE_BACK;
        }
        AppUtils.onKeyDown(backListen,null);
        // The results of these two update checks are discarded here, because updata runs directly
        // on the next line.
        CustomApp.isUpdata(this.getClass());
        CustomApp.isUpDataHtml(this.getClass());
        updata();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view fields are assigned only here, and xWebOperation wraps the inflated WebView, so
        // pageup and the web callbacks need the view to have been created first.
        view = inflater.inflate(R.layout.fragment_home_new, container, false);
        iv_city_home = (TextView) view.findViewById(R.id.iv_city_home);
        tv_select_home = (TextView) view.findViewById(R.id.tv_select_home);
        rl_select_homefragmentnew= (RelativeLayout) view.findViewById(R.id.rl_select_homefragmentnew);
        iv_zx_home = (ImageView) view.findViewById(R.id.iv_zx_home);
        iv_action_home = (ImageView) view.findViewById(R.id.iv_action_home);
        ll_action_msg = (LinearLayout) view.findViewById(R.id.ll_action_msg);
        rl_showno_home= (RelativeLayout) view.findViewById(R.id.rl_showno_home);
        rl_loader_home= (RelativeLayout) view.findViewById(R.id.rl_loader_home);
        iv_loader_home= (ImageView) view.findViewById(R.id.iv_loader_home);
        wb_show_home= (WebView) view.findViewById(R.id.wb_show_home);
        xWebOperation=new XWebOperation(getContext(),wb_show_home);
        // Shows the loader again now that rl_loader_home and iv_loader_home exist.
        showAnim();
        return view;
    }

    private void checkUpApp() {
        // Asks the server about the app; only result code 0 hands the returned JSON to
        // AppUtils.upApp, with false as the second argument.
        UserHttp.checkAppId(new ReListener(getActivity()){
            @Override
            public void result(int resultcode, Object resultdata) {
                if (resultcode==0){
                    AppUtils.Singleton(HomePageFragmentNew.this.getActivity()).upApp((JSONObject) resultdata,false);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Listeners and the three async callbacks are registered here. isprojectview is then
        // raised, and a project name that came in earlier is applied immediately.
        super.onActivityCreated(savedInstanceState);
        //控件初始化
        loaderAnim = new LoaderAnim(getActivity());
        iv_city_home.setOnClickListener(this);
        rl_select_homefragmentnew.setOnClickListener(this);
        iv_zx_home.setOnClickListener(this);
        iv_action_home.setOnClickListener(this);
        rl_showno_home.setOnClickListener(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
        xWebOperation.setJumpCallBack(this);
        isview=true;
        isprojectview=true;
        if(isprojectdata){
            tv_select_home.setText(" "+pHomeFragmentNew.getSelectName());
        }
    }




    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            pageup();
        }
    }

    private void pageup() {
        // The two update checks are independent; if both report true, updata runs twice. Toggling
        // the WebView GONE then VISIBLE and clearing the stored md5 values to empty happen before
        // each reload.
        if (CustomApp.isUpdata(this.getClass())){
            wb_show_home.setVisibility(View.GONE);
            wb_show_home.setVisibility(View.VISIBLE);
            xWebOperation.setMd5("");
            updata();
        }
        if (CustomApp.isUpDataHtml(this.getClass())){
            wb_show_home.setVisibility(View.GONE);
            wb_show_home.setVisibility(View.VISIBLE);
            // Clearing htmlttype makes updata take its full branch and reload the template as well
            // as the data.
            htmlttype=false;
            xWebOperation.setHtmlmd5("");
            xWebOperation.setMd5("");
            updata();
        }
        // The city label is refreshed on every call, whether or not a reload happened.
        iv_city_home
                .setText(CustomApp.cityname + "  ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume only when CustomApp.page is 0.
        if (CustomApp.page==0){
            pageup();
        }
    }

    @Override
    public void onClick(View v) {
        // rl_msg_msgpop and rl_sys_msgpop belong to the message popup's layout and are routed here
        // because creatMsgPopupWindow registers this listener on them.
        switch (v.getId()) {
            case R.id.iv_city_home:
                cityPopupWindow(v);

                break;
            case R.id.rl_select_homefragmentnew:
                jumpToSelect();
                break;
            case R.id.iv_zx_home:
                jumpToZX();
                break;
            case R.id.iv_action_home:
                msgPopupWindow(v);
                break;
            case R.id.rl_showno_home:
                // rl_showno_home is the error view shown by showErrView, so tapping it retries the
                // whole load.
                updata();
                break;
            case R.id.rl_msg_msgpop:
                rl_msg_msgpopClick();
                break;
            case R.id.rl_sys_msgpop:
                rl_sys_msgpopClick();
                break;
        }
    }

    private void updata() {
        // If the template has already loaded, only the data is fetched again; otherwise both
        // loaders run. datattype is cleared first in both branches.
        if (htmlttype){
            datattype=false;
            webDataUtlis.loader();
        }else {
            datattype=false;
            webHtmlUtls.loader();
            webDataUtlis.loader();
        }
        pHomeFragmentNew.getProjectNameByServer();//获取城市中心
        showAnim();
    }

    private void showAnim() {
        // Shows the loader overlay and starts its animation; hideAnim reverses both.
        ViewUtils.setViewVisable(rl_loader_home,View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_home);
    }

    //弹出框点击

    private void rl_sys_msgpopClick() {
        // Dismissing the popup also fires the dismiss listener from popupwindowInit, which
        // restores the window alpha.
        ActivityJump.toActivity(getActivity(), UserSysAlertActivity.class);
        msg_popupWindow.dismiss();
    }

    private void rl_msg_msgpopClick() {
        ActivityJump.toActivity(getActivity(), ReservationActivity.class);
        msg_popupWindow.dismiss();
    }



    //事件响应
    //生成消息弹出框
    private void msgPopupWindow(View v) {
        if (CustomApp.isLogin()){
            ismsgData=false;
            ismsgView=false;
            pHomeFragmentNew.getMsgAndSys();
            if (msg_popupWindow==null){
                msg_popupWindow=creatMsgPopupWindow();
            }
            // The popup is anchored to the top right, with the y offset at one and a half times
            // the view bottom: a bottom of 100 px gives 150 px.
            msg_popupWindow.showAtLocation(v,Gravity.RIGHT|Gravity.TOP,0,(v.getBottom()+(v.getBottom())/2));
            ViewUtils.setViewVisable(cir_sys_msgpop,View.GONE);
            backgroundAlpha(0.5f);
            ismsgView=true;
                if (ismsgData){
                    pHomeFragmentNew.getIsMsg();
                }
        }else {
            ActivityJump.toActivity(getActivity(), LoginActivity.class);
        }

    }

    //生成消息弹出框
    private PopupWindow creatMsgPopupWindow() {
        // Built only once and then reused; cir_sys_msgpop is assigned here, and upMsg touches it
        // only after ismsgView is set, which happens after this runs.
        View view=LayoutInflater.from(getContext()).inflate(R.layout.pop_msg,null);
        rl_msg_msgpop= (RelativeLayout) view.findViewById(R.id.rl_msg_msgpop);
        rl_sys_msgpop= (RelativeLayout) view.findViewById(R.id.rl_sys_msgpop);
        cir_sys_msgpop= (CircleImageView) view.findViewById(R.id.cir_sys_msgpop);
        rl_msg_msgpop.setOnClickListener(this);
        rl_sys_msgpop.setOnClickListener(this);
        PopupWindow pw=new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupwindowInit(pw);
        return pw;
    }



    //跳转到扫码签到
    private void jumpToZX() {
        // Scanning requires login; otherwise the login screen opens.
        if(CustomApp.isLogin()){
            transToZX();
        }else{
            //跳转到登陆
            ActivityJump.toActivity(getActivity(), LoginActivity.class);
        }
    }
    //跳转到扫码签到
    private void transToZX() {
        // The camera permission is checked at runtime from API 23. Request code 1 is matched in
        // onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT>=23) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                jumpToSingin();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }else{
            jumpToSingin();
        }
    }
    //跳转到扫码签到2
    private void jumpToSingin() {
        Intent intent = new Intent(getActivity(), SimpleScannerActivity.class);
        startActivity(intent);
    }

    //跳转到查找
    private void jumpToSelect() {
        // The label's leading space added by upProjectName is trimmed before the text is passed as
        // "projectname".
        String projectname=tv_select_home.getText().toString().trim();
        Intent intent=new Intent(getActivity(), HomeSearchActivity.class);
        intent.putExtra("projectname",projectname);
        getActivity().startActivity(intent);
    }

    //生成城市弹出框
    private void cityPopupWindow(View v) {
        pHomeFragmentNew.getCitys();
        // Created once and reused; the grid shares homeCityAdapter, which upCitys updates in
        // place.
        if (city_popupWindow == null)
            city_popupWindow = creatCityPopupWindow();
        city_popupWindow.showAsDropDown(v);
        // Dims the window to half opacity; the dismiss listener sets it back to 1.0.
        backgroundAlpha(0.5f);
    }

    //生成城市弹出框
    private PopupWindow creatCityPopupWindow() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_selectcity, null);
        GridView gv_mycity_home = (GridView) view.findViewById(R.id.gv_mycity_home);
        gv_mycity_home.setAdapter(homeCityAdapter);
        gv_mycity_home.setOnItemClickListener(this);
        PopupWindow pw = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupwindowInit(pw);
        return pw;
    }



    //弹出框初始化公共方法
    private void popupwindowInit(PopupWindow pw) {
        // Shared by both popups. The touch interceptor returns false, so touches are handled
        // normally. The dismiss listener undims the window however the popup closes.
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popWindow消失调用
                backgroundAlpha(1.0f);
            }
        });
    }


    //改变背景透明度的公共方法
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the hosting activity's window, so 0.5 dims everything behind the
        // popup.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }


    //元素点击响应
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped city's "ciarname" and "ciarid" from the presenter's array and stores
        // them app-wide. UpDataUrl("all") is called before pageup runs its update checks and
        // refreshes the label.
        city = pHomeFragmentNew.getCityByPosition(position);
        String cityname = JsUtils.getValueByName("ciarname", city);
        String cityid = JsUtils.getValueByName("ciarid", city);
        CustomApp.setCityId(cityid);
        CustomApp.setCityname(cityname);
        UpDataFactroy.UpDataUrl("all");
        // Passes the new label together with a fixed alternative label.
        ViewUtils.setTextViewText(iv_city_home,cityname + "  ","成都"+"  ");
        city_popupWindow.dismiss();
        pageup();
    }

    /*********************************网络请求结果返回T start********************************************/

    //返回获取到的获取到的Citys
    @Override
    public void upCitys(JSONArray citys) {
        // isCitys is set before the location check, so a location that is already known triggers
        // matching now. setCity reads the presenter's array, not this argument.
        isCitys=true;
        if(islocad){
            setCity();
        }
        if (homeCityAdapter!=null){
            homeCityAdapter.setCitys(citys);
            homeCityAdapter.notifyDataSetChanged();
        }
    }

    //返回是否有新消息
    @Override
    public void upMsg(int statu,Object value) {
        // Status 0 means the value is a Boolean that controls the red dot; any other status means
        // the value is a message string shown as a toast. Both are applied only while the popup is
        // open.
        ismsgData=true;
        if(ismsgView ){
            if (statu==0) {
                if ((Boolean) value) {
                    ViewUtils.setViewVisable(cir_sys_msgpop, View.VISIBLE);
                } else {
                    ViewUtils.setViewVisable(cir_sys_msgpop, View.GONE);
                }
            } else {
                ToasUtils.toastLong(getContext(), (String) value );
            }
        }
    }

    //获取到项目名字
    @Override
    public void upProjectName(int statu, String projectname) {
        // The status is not read; the text is written only once the view is ready, otherwise
        // onActivityCreated writes it.
        isprojectdata=true;
        if (isprojectview){
            tv_select_home.setText(" "+projectname);
        }
    }

    /*********************************网络请求结果返回T end********************************************/

    /**************************************定位数据处理 start***********************************/
    private void setCity() {
        // The first city whose non-empty name contains, or is contained in, the located name wins.
        // For example, a located "Chengdu City" matches a list entry "Chengdu", and the reverse
        // direction handles a shorter located name. With no match, cityid stays "" and is still
        // stored, while the city name keeps its previous value.
        JSONArray array=pHomeFragmentNew.getCitys();
        String  cityid = "";
        for (int i = 0; i < array.length(); i++) {
            JSONObject cityObject=JsUtils.getJsobjectByPosition(array,i);
            String cityName=JsUtils.getValueByName("ciarname",cityObject);
            if(!StringUtils.strIsNull(cityName)) {
                if (StringUtils.strIsNull(locationCity)){
                    locationCity=CustomApp.cityname;
                }
                if (locationCity.contains(cityName)) {
                        CustomApp.setCityname(cityName);
                        cityid = JsUtils.getValueByName("ciarid", cityObject);
                        break;
                } else  if (cityName.contains(locationCity)){
                    CustomApp.setCityname(cityName);
                    cityid = JsUtils.getValueByName("ciarid", cityObject);
                    break;
                }
            }
        }
        CustomApp.setCityId(cityid);
        iv_city_home
                .setText(CustomApp.cityname + "  ");



    }


     /*****************************************定位数据处理 end*********************************/


    public void onReceiveLocation(BDLocation bdLocation){
        // islocad is set whatever the location type, so matching still runs on a failed fix using
        // the previous locationCity. Network, GPS and cache fixes also store the full location in
        // BDLocationUtlis; type -2 updates only the city name.
        islocad=true;
        if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation ||
                bdLocation.getLocType() == BDLocation.TypeGpsLocation ||
                bdLocation.getLocType() == BDLocation.TypeCacheLocation) {
            locationCity= bdLocation.getCity();
            BDLocationUtlis.setBdLocation(bdLocation);
        } else if (bdLocation.getLocType() == -2) {
            locationCity= bdLocation.getCity();
        }
        if(isCitys){
            setCity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1:
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    jumpToSingin();
                }else{
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.CAMERA)){
                        AlertDialog dialog=new AlertDialog.Builder(getActivity())
                                .setMessage(Html.fromHtml("扫码需要调用您手机上的相机请到  <font color=red>设置->应用->同乐乐->权限</font>  中打开<font color=red>相机</font>的权限"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's details page in system settings so the
                                        // user can enable the camera there.
                                        if(Build.VERSION.SDK_INT>=23){
                                            Intent intent = new Intent(
                                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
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
        }
    }

    @Override
    public void HtmlSuss(String jsstring) {
        xWebOperation.setIsback(false);
        xWebOperation.loadDataUrl("https://app.example/myapp/Homewap/homePage.html",jsstring);
    }

    @Override
    public void HtmlErr() {
        htmlttype=false;
        hideAnim();
        showErrView();
    }

    /**
     * Swaps the WebView for the tappable retry view; showNormalView does the reverse.
     */
    private void showErrView() {
        ViewUtils.setViewVisable(wb_show_home,View.GONE);
        ViewUtils.setViewVisable(rl_showno_home,View.VISIBLE);
    }

    private void hideAnim() {
        ViewUtils.setViewVisable(rl_loader_home,View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_home);
    }

    @Override
    public void dataSuss(String jsstring) {
        datattype=true;
        jsonDataString=jsstring;
        if (htmlttype){
            showNormalView();
            hideAnim();
            xWebOperation.loadjs("recomSupplier.publish.V.create",jsonDataString);
            if(getActivity()!=null&&((HomeActivity)getActivity()).islocad){
                String latlng=String.valueOf(((HomeActivity)getActivity()).lng)+","+String.valueOf(((HomeActivity)getActivity()).lat);
                xWebOperation.loadjs("recomSupplier.publish.V.distance",latlng);
            }
        }
    }

    private void showNormalView() {
        ViewUtils.setViewVisable(wb_show_home,View.VISIBLE);
        ViewUtils.setViewVisable(rl_showno_home,View.GONE);
    }

    @Override
    public void dataErr() {
        // Clears datattype so that a later finalUrl does not push stale JSON.
        datattype=false;
        hideAnim();
        showErrView();
    }

    @Override
    public boolean codeDecide(int code) {
        TestUtils.sys("--------codeDecide------------->"+code);
        return code==0||CodeFactory.getCodeBoolean("HomePageFragmentNew").getCodeBoolean(this,code);
    }

    @Override
    public boolean back(String url) {
        return WebTransFactroy.transToUrl(getActivity(),url);
    }

    @Override
    public boolean finalUrl(String url) {
        // Matches on the path only, so any host serving this page counts. It marks the template as
        // loaded and, if the data is already in, performs the same show-and-push steps as
        // dataSuss.
        if(url.contains("/myapp/Homewap/homePage.html")){
            htmlttype=true;
            if (datattype){
                hideAnim();
                showNormalView();
                xWebOperation.loadjs("recomSupplier.publish.V.create",jsonDataString);
               if(((HomeActivity)getActivity()).islocad){
                   String latlng=String.valueOf(((HomeActivity)getActivity()).lng)+","+String.valueOf(((HomeActivity)getActivity()).lat);
                   xWebOperation.loadjs("recomSupplier.publish.V.distance",latlng);
               }
            }
            return  true;
        }else{
            return  false;
        }
    }

    @Override
    public boolean attention(String url) {
        // Delegates the URL to UpDataFactroy and returns its result.
        return UpDataFactroy.UpDataUrl(url);
    }

    @Override
    public boolean noLoginOperation() {
        ((CustomApp)getActivity().getApplication()).outLogined();
        ActivityJump.toActivity(getActivity(), LoginActivity.class);
        return true;
    }
}
