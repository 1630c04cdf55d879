/*
 * Runs the app's main screen: a bottom bar of four tabs whose fragments share one container, plus
 * a location fix that is matched against a server city list. onCreate builds the bar's bitmap and
 * view pairs and starts location, and onResume creates the fragments and shows the tab stored in
 * CustomApp.page. A city is matched only after both the fix (islocad) and the city list (iscitys,
 * set in upCitys) have arrived, and whichever comes second calls setCity. Back on a non-home tab
 * returns to the home tab, and on the home tab it brings up the device home screen instead of
 * finishing.
 */
package com.privorix.tll.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.fragment.BodyLikeFragment;
import com.privorix.tll.fragment.HomePageFragmentNew;
import com.privorix.tll.fragment.OpenHapplyFragment;
import com.privorix.tll.fragment.UserMsgFragment;
import com.privorix.tll.http.PushHttp;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.parenter.PHomeActivity;
import com.privorix.tll.tllinterface.IHomeActivity;
import com.privorix.tll.utils.BDUtils.BDLocationUtlis;
import com.privorix.tll.utils.BitmapUtils;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.Net;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements View.OnClickListener , BDLocationListener , IHomeActivity {


    private LinearLayout ll_fgshow_home;
    private LinearLayout ll_actiobar_home;

    private LinearLayout ll_subscribe_home;
    private LinearLayout ll_happly_home;
    private LinearLayout ll_boby_home;
    private LinearLayout ll_user_home;



    /**
     * One map per tab in bar order 0 to 3, holding the tab's ImageView under "iv" and TextView
     * under "tv"; its index matches item_click_maps, fragments and CustomApp.page.
     */
    private List<Map<String,Object>> bar_item_list;
    /**
     * Per tab, "ck" is the bitmap shown when the tab is not selected and "cked" the one shown when
     * it is, in the same order as bar_item_list.
     */
    private List<Map<String,Bitmap>> item_click_maps;

    /**
     * Filled by creatFragment in tab order: home, happly, body, user.
     */
    private List<Fragment> fragments;

    /**
     * Built once and reused by setViewPagePage, so each call overwrites the three keys of the same
     * instance stored in CustomApp.transMap.
     */
    private Map<String,String> map;

    private HomePageFragmentNew homePageFragment;
    private OpenHapplyFragment openHapplyFragment;
    private BodyLikeFragment bodyLikeFragment;
    private UserMsgFragment userMsgFragment;

    private BDLocationUtlis bdLocationUtlis;

    /**
     * Set true in onReceiveLocation and reset in dataInit and onStart; upCitys calls setCity only
     * while it is true.
     */
    public boolean islocad;
    // onStop stopped the location before its first fix; onRestart starts it again.
    private boolean islocstop;
    private String locationCity;
    private JSONArray cityDataJsonArray;
    /**
     * Set once upCitys has stored a city list, which lets setAllFragmentLocation run setCity after
     * a fix.
     */
    public boolean iscitys;
    /**
     * Coordinates of the last accepted fix, passed on to openHapplyFragment; they keep 0.0 or
     * their previous values when a fix has an unlisted type.
     */
    public double lat;
    public double lng;
    private List<Fragment> fragmentM;
    private PHomeActivity pHomeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // A fresh start resets the tab to home; on recreation the tab already held in the static
        // CustomApp.page is kept, and onResume restores it.
        if(savedInstanceState==null) {
           CustomApp.page = 0;
        }
        TestUtils.sys("------>oncreat()");
            // The order matters: dataInit creates bar_item_list and bdLocationUtlis, which
            // viewInit fills and listenerInit uses, so either later step would throw a
            // NullPointerException if run first.
            dataInit();
            viewInit();
            listenerInit();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on each start, so a city list arriving after the user returns waits for a fresh
        // fix before setCity runs.
        islocad = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // islocstop is true only when location was still running at onStop.
        if (islocstop) {
            bdLocationUtlis.startLocation();
        }
    }

    /* 参数设置后执行*/
    private void pareamsInit() {

        bdLocationUtlis.startActivityLocation(this);
    }

    private void listenerInit() {

        ll_subscribe_home.setOnClickListener(this);
        ll_happly_home.setOnClickListener(this);
        ll_boby_home.setOnClickListener(this);
        ll_user_home.setOnClickListener(this);
        // The helper is set up with this listener and mode 0 before startActivityLocation asks for
        // a fix.
        bdLocationUtlis.BDLocationInit(this,0);
        pareamsInit();
    }
    private void creatFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentlist = fragmentManager.getFragments();
        if (fragmentlist != null) {
            for (int i = 0; i < fragmentlist.size(); i++) {
                Fragment fragment = fragmentlist.get(i);
                if (fragment != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }
        }
        fragments = new ArrayList<>();
        homePageFragment =new HomePageFragmentNew();
        openHapplyFragment =new OpenHapplyFragment();
        bodyLikeFragment =new BodyLikeFragment();
        userMsgFragment =new UserMsgFragment();
        fragments.add(homePageFragment);
        fragments.add(openHapplyFragment);
        fragments.add(bodyLikeFragment);
        fragments.add(userMsgFragment);
    }

    private void viewInit() {

        ll_fgshow_home = (LinearLayout) findViewById(R.id.ll_fgshow_home);
        ll_actiobar_home = (LinearLayout) findViewById(R.id.ll_actiobar_home);

        ll_subscribe_home = (LinearLayout) findViewById(R.id.ll_subscribe_home);
        ll_happly_home = (LinearLayout) findViewById(R.id.ll_happly_home);
        ll_boby_home = (LinearLayout) findViewById(R.id.ll_boby_home);
        ll_user_home = (LinearLayout) findViewById(R.id.ll_user_home);
        // Each tab's icon and label are paired in bar order so setItemBitmapOnclick can reach both
        // by index.
        Map<String,Object> subscribe= new HashMap<>();
        subscribe.put("iv",findViewById(R.id.iv_subscribe_home));
        subscribe.put("tv",findViewById(R.id.tv_subscribe_home));
        bar_item_list.add(subscribe);
        Map<String,Object> happly = new HashMap<>();
        happly.put("iv",findViewById(R.id.iv_happly_home));
        happly.put("tv",findViewById(R.id.tv_happly_home));
        bar_item_list.add(happly);
        Map<String,Object> boby = new HashMap<>();
        boby.put("iv",findViewById(R.id.iv_boby_home));
        boby.put("tv",findViewById(R.id.tv_boby_home));
        bar_item_list.add(boby);
        Map<String,Object> user = new HashMap<>();
        user.put("iv",findViewById(R.id.iv_user_home));
        user.put("tv",findViewById(R.id.tv_user_home));
        bar_item_list.add(user);

    }

    private void dataInit() {
        TestUtils.sys("---------------------->开始");
        islocad = false;
        iscitys = false;

        // The presenter gets this activity twice, once as context and once as the IHomeActivity
        // that receives city data in upCitys.
        pHomeActivity = new PHomeActivity(this,this);
        // 0: no network available
        if(Net.getNetworkState(this)==0){
            // Offline, the user data cached under "usermsg" is restored and the city is cleared;
            // no city list is requested, so iscitys stays false and no fix triggers setCity.
            String s = (String) CustomApp.sp.getObject("usermsg", "", "s");
            CustomApp.userMsg = JsUtils.getJsobjectByJsString(s);
            CustomApp.setCityId(null);
            CustomApp.setCityname(null);

        }else {
            pHomeActivity.getCitys();
        }

        bar_item_list = new ArrayList<>();
        item_click_maps = new ArrayList<>();

        Map<String,Bitmap> subscribe= new HashMap<>();
        subscribe.put("ck",BitmapUtils.getBitmapByDrawableId(this,R.drawable.main_home2x));
        subscribe.put("cked",BitmapUtils.getBitmapByDrawableId(this,R.drawable.main_home_ck));
        item_click_maps.add(subscribe);
        Map<String,Bitmap> happly = new HashMap<>();
        happly.put("ck",BitmapUtils.getBitmapByDrawableId(this,R.drawable.main_begin2x));
        happly.put("cked",BitmapUtils.getBitmapByDrawableId(this,R.drawable.main_begin_ck));
        item_click_maps.add(happly);
        Map<String,Bitmap> body = new HashMap<>();
        body.put("ck",BitmapUtils.getBitmapByDrawableId(this,R.drawable.main_baobaoai2x));
        body.put("cked",BitmapUtils.getBitmapByDrawableId(this,R.drawable.main_babylove_ck));
        item_click_maps.add(body);
        Map<String,Bitmap> user = new HashMap<>();
        user.put("ck",BitmapUtils.getBitmapByDrawableId(this,R.drawable.main_user2x));
        user.put("cked",BitmapUtils.getBitmapByDrawableId(this,R.drawable.main_user_ck));
        item_click_maps.add(user);

        // Created here because listenerInit, which runs after viewInit, configures and starts it.
        bdLocationUtlis =new BDLocationUtlis(this);
    }



    @Override
    public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.ll_subscribe_home:
                        ll_subscribe_homeClickOpreation();
                        break;
                    case R.id.ll_happly_home:
                        // The happly tab goes through setViewPagePage with page 1, which skips the
                        // parameter block, so the "0" is not read, and it only selects tab 1.
                        setViewPagePage(1,"0");
                        break;
                    case R.id.ll_boby_home:
                        ll_boby_homeClickOpreation();
                        break;
                    case R.id.ll_user_home:
                        ll_user_homeClickOpreation();
                        break;
                }

    }

    private void ll_user_homeClickOpreation() {
        setItemBitmapOnclick(3);
        showFragmnet(3);
    }

    private void ll_boby_homeClickOpreation() {
        setItemBitmapOnclick(2);
        showFragmnet(2);
    }

    private void ll_happly_homeClickOpreation() {
        TestUtils.sys("---------------------->ll_happly_homeClickOpreation");
        setItemBitmapOnclick(1);
        showFragmnet(1);
    }

    private void ll_subscribe_homeClickOpreation() {
        setItemBitmapOnclick(0);
        showFragmnet(0);
    }
  /*  改变底部选项状态*/
    private void setItemBitmapOnclick(int position) {
        // Example with position 2: index 2 gets its "cked" bitmap and common_title_bg text color,
        // while 0, 1 and 3 get "ck" and bar_item_cked; the position is then saved for onResume.
        for (int i=0;i<bar_item_list.size();i++){
            if(i!=position) {
                ((ImageView)bar_item_list.get(i).get("iv")).setImageBitmap(item_click_maps.get(i).get("ck"));
                ((TextView)bar_item_list.get(i).get("tv")).setTextColor(getResources().getColor(R.color.bar_item_cked));
            }else {
                ((ImageView)bar_item_list.get(i).get("iv")).setImageBitmap(item_click_maps.get(i).get("cked"));
                ((TextView)bar_item_list.get(i).get("tv")).setTextColor(getResources().getColor(R.color.common_title_bg));
            }
        }
        CustomApp.page = position;
    }

    /*切换显示Fragment*/
    public void switchContent(Fragment from, Fragment to, String tag) {
        // Showing the fragment that is already visible does nothing; otherwise the current one is
        // hidden and the target is added under the tag on its first showing or simply shown
        // afterwards.
        if (showFragment != to) {
            showFragment = to;
            FragmentManager fragmentManager =getSupportFragmentManager();
            FragmentTransaction transaction =fragmentManager.beginTransaction();
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(from).add(R.id.ll_fgshow_home, to, tag).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit();//隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     * 底部状态切换
     * @param page 页面
     */
    private void showFragmnet(int page) {

                // Maps a tab index to its fragment and tag; a value outside 0 to 3 changes
                // nothing.
                switch(page){
                    case 0:
                        showFragmnet(fragments.get(page),"HomePageFragment");
                        break;
                    case 1:
                        showFragmnet(fragments.get(page),"OpenHapplyFragment");
                        break;
                    case 2:
                        showFragmnet(fragments.get(page),"BodyLikeFragment");
                        break;
                    case 3:
                        showFragmnet(fragments.get(page),"UserMsgFragment");
                        break;
                }
    }

    /**
     * The fragment currently visible in the container; it is null until the first onResume, which
     * is why onResume then calls creatFragment.
     */
    private Fragment showFragment;

    private void showFragmnet(Fragment fragment,String tag) {
        // The first fragment is added without hiding anything; later changes go through
        // switchContent.
        if(showFragment==null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction =fragmentManager.beginTransaction();
            transaction.add(R.id.ll_fgshow_home,fragment,tag);
            transaction.commit();
            showFragment = fragment;
        }else {
            switchContent(showFragment,fragment,tag);
        }

    }

    /**
     * Always ends on tab 1. When page is 0, it first stores the happly parameters in
     * CustomApp.transMap under "HomeActivity" and sends "happlyopen", which the venue tab takes when
     * it is shown, or here when it was showing already. The same map instance is reused across calls.
     */
    public void setViewPagePage(int page,String position) {
        // A category link on the venue tab's own page: no show event follows to reload the tab.
        boolean showing = page == 0 && CustomApp.page == 1;
        if(page==0) {
            if(map==null){
                map = new HashMap<>();
            }

            // An empty position reuses the stored ptid, and a non-empty one replaces it; for
            // example, position "12" stores "12", and a later call with "" sends "12" again.
            if(StringUtils.strIsNull(position)){
                position = CustomApp.getPtid();
            }else {
                CustomApp.setPtid(position);
            }
            map.put("ptid", position);
            map.put("token", CustomApp.getToken());
            map.put("ciarid", CustomApp.cityid);
            // Set to 0 here, but ll_happly_homeClickOpreation then sets CustomApp.page to 1.
            CustomApp.page = page;
            CustomApp.transMap.put("HomeActivity",map);
            UpDataFactroy.UpDataUrl("happlyopen");
        }
                ll_happly_homeClickOpreation();
        // The reload happens only when the venue tab was already visible and CustomApp.isUpdata
        // reports pending data for OpenHapplyFragment.
        if (showing && CustomApp.isUpdata(OpenHapplyFragment.class)) {
            openHapplyFragment.upPageData();
        }
    }

    public void finalOpreation() {
        // On any tab other than home, back highlights and shows the home tab.
        if(CustomApp.page != 0) {
            setItemBitmapOnclick(0);
            switchContent(showFragment,homePageFragment,"HomePageFragment");
        }else {
            homeKeyOperation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finalOpreation();
                // Returning true consumes back, so the default handling never finishes this
                // activity.
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }
    public void homeKeyOperation() {
        // Resolves the current launcher-home activity and starts it by component, sending the app
        // to the background while this activity stays alive.
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = getPackageManager();
        final ResolveInfo homeInfo = pm.resolveActivity(home,0);
        ActivityInfo ai = homeInfo.activityInfo;
        final Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
        startActivity(startIntent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The location helper sees the permission result before the framework's handling.
        bdLocationUtlis.onRequestPermissionsResult(this,requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Fragments are built only while none is shown, which is once per activity instance; every
        // resume then reselects and highlights the tab in CustomApp.page.
        if(showFragment==null) {
            creatFragment();
        }
            setItemByPostion(CustomApp.page);
        super.onResume();
    }

    private void setItemByPostion(int page) {
        showFragmnet(page);
        setItemBitmapOnclick(page);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        TestUtils.sys("------------------>onReceiveLocation");
        islocad = true;
        // Location stops after the first callback, so each start yields a single fix.
        bdLocationUtlis.stopLocation();
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
            lat = bdLocation.getLatitude();
            lng = bdLocation.getLongitude();
            locationCity = bdLocation.getCity();

        }else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
            lat = bdLocation.getLatitude();
            lng = bdLocation.getLongitude();
            locationCity = bdLocation.getCity();
        }else if(bdLocation.getLocType() == BDLocation.TypeCacheLocation){
            lat = bdLocation.getLatitude();
            lng = bdLocation.getLongitude();
            locationCity = bdLocation.getCity();
        }else if(bdLocation.getLocType() == -2){
            lat = bdLocation.getLatitude();
            lng = bdLocation.getLongitude();
            locationCity = bdLocation.getCity();
        }

        if(homePageFragment!=null){
            homePageFragment.onReceiveLocation(bdLocation);
        }
        setAllFragmentLocation();

    }

    private void setAllFragmentLocation() {
        // Without a city list, matching is left to upCitys, which will see islocad as true.
        if(iscitys) {
            setCity();
        }
        if(openHapplyFragment!=null){
            openHapplyFragment.loaderLatLng(lat, lng);
        }
    }


    public void setFragmentM(Fragment fragment) {
        if(fragmentM==null){
            fragmentM = new ArrayList<>();
        }
        fragmentM.add(fragment);
    }



    private void setCity() {
        String cityid="";
            if(cityDataJsonArray!=null){
                // Takes the first entry whose "ciarname" is contained in the located city or
                // contains it; for example, located "深圳市" matches entry "深圳" through the first
                // test. If nothing matches, cityid stays "".
                for(int i=0;i<cityDataJsonArray.length();i++){
                    JSONObject cityObject = JsUtils.getJsobjectByPosition(cityDataJsonArray,i);
                    String cityName = JsUtils.getValueByName("ciarname",cityObject);
                    if(!StringUtils.strIsNull(cityName)) {
                        // With no located city name, the app's current city name is used for
                        // matching instead.
                        if (StringUtils.strIsNull(locationCity)) {
                            locationCity = CustomApp.cityname;
                        }
                        if (locationCity.contains(cityName)) {
                            CustomApp.setCityname(cityName);

                            cityid = JsUtils.getValueByName("ciarid",cityObject);
                            break;
                        } else if (cityName.contains(locationCity)) {
                            CustomApp.setCityname(cityName);
                            cityid = JsUtils.getValueByName("ciarid",cityObject);
                            break;
                        }
                    }
                }
            }
        CustomApp.setCityId(cityid);
        // Auto-login is attempted only when CustomApp.isAutoLogin is false, using the city id just
        // set.
        if(!CustomApp.isAutoLogin()){
            ((CustomApp)getApplication()).
                    autoLoginuser(CustomApp.cityid, new ReListener(this){
                        @Override
                        public void result(int requestCode, Object result) {
                            // Code 0 stores and caches the user data, creates the shared WebView
                            // if needed, binds the push channel if not yet bound and loads the
                            // user info page; codes 5003 and 5001 fall back to the cached user
                            // data, and any other code clears pushbind and requests a token.
                            if(requestCode==0){
                                CustomApp.userMsg = (JSONObject) result;
                                CustomApp.sp.putObject("usermsg", CustomApp.userMsg.toString(),"s");

                                if(CustomApp.webView==null){
                                    CustomApp.webView = new WebView(HomeActivity.this);
                                }
                                if(!CustomApp.pushbind&&!StringUtils.strIsNull(CustomApp.bpchannelid)){
                                    PushHttp.bindChannelIdOnLogin(CustomApp.bpchannelid);
                                }
                                CustomApp.webView.loadUrl("https://tll.example/app/user/userinfo.json?token="+CustomApp.getUserToken());
                            }else if(requestCode == 5003 || requestCode == 5001){
                                String s = (String) CustomApp.sp.getObject("usermsg", "", "s");
                                CustomApp.userMsg = JsUtils.getJsobjectByJsString(s);
                            }else {
                                CustomApp.pushbind =false;
                                ((CustomApp)HomeActivity.this.getApplication()).getReamToken();
                            }
                            // Runs for every result code, so listeners of "autologin" and the user
                            // tab refresh even after a failed login.
                            UpDataFactroy.UpDataUrl("autologin");
                            if(HomeActivity.this.userMsgFragment!=null){
                                HomeActivity.this.userMsgFragment.setUserMsg();
                            }

                        }
                    });
        }

        if(openHapplyFragment!=null){
            // The venue tab receives the id even when it is "".
            openHapplyFragment.upCity(CustomApp.cityid);
        }

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // Records whether location was still running so that onRestart resumes it only in that
        // case.
        islocstop = bdLocationUtlis.isStarted();
        bdLocationUtlis.stopLocation();
        super.onStop();
    }


    @Override
    public void upCitys(JSONArray citys) {
        iscitys = true;
        cityDataJsonArray = citys;
        // When the fix came first, the city is matched here; otherwise the next fix does it
        // through setAllFragmentLocation.
        if(islocad){
            setCity();
        }
    }
}
