/*
 * Shows a grid of cities fetched from the server next to the current or default city name, and
 * saves the tapped city as the app-wide city. onCreate runs dataInit, viewInit and listenerInit in
 * that order. The request callback and listenerInit each set a flag and call data_viewInit, which
 * builds the grid only once both isData and isView are true and otherwise shows the loading
 * animation. When the "location" extra is true, location fixes fill the address text; otherwise
 * the stored app city name is shown as the default. A tap writes the chosen name and a matching id
 * into CustomApp, updates HomeActivity's parameters and finishes.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.adapter.MyCityGvAdapter;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.BDUtils.BDLocationUtlis;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.Net;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMyCityActivity extends Activity implements AdapterView.OnItemClickListener,
        BDLocationListener, Init, View.OnClickListener {
    private ImageView img_mycity_back;
    private LinearLayout li_mycity_normol;
    private RelativeLayout ll_mycity_err;
    private ImageView iv_mycity_anim;
    private TextView tv_mycity_addr_detail;
    private GridView gv_mycity_city;
    /**
     * Holds the server's city records; onItemClick scans it to find the id for the tapped name. It
     * is only assigned when the request returns code 0, and the grid is empty otherwise.
     */
    private JSONArray jsonArray;
    private LoaderAnim loaderAnim;
    /**
     * isData and isView gate data_viewInit, so the grid is built by whichever of the request
     * callback and listenerInit finishes second.
     */
    private boolean isData;
    private boolean isView;
    private boolean locationFlag;
    private BDLocationUtlis bdLocationUtlis;
    private String cityname;
    private String s;
    private List<String> city;
    private MyCityGvAdapter adapter;
    private int select;
    private String checkCity;
    private JSONObject jsonObject;

    public String getCheckCity() {
        return checkCity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_mycity);
        dataInit();
        viewInit();
        listenerInit();

    }

    @Override
    public void dataInit() {
        city = new ArrayList<>();
        loaderAnim = new LoaderAnim(this);
        isData = false;
        isView = false;
        // Chooses between live location updates and the city name already stored in CustomApp.
        locationFlag = getIntent().getBooleanExtra("location",false);
        if(locationFlag){
            bdLocationUtlis =  new BDLocationUtlis(this);
            bdLocationUtlis.BDLocationInit(this, 0);
            bdLocationUtlis.startLocation();
        }else{
            cityname = CustomApp.cityname;
        }
        // Each record's "ciarname" is appended to city in array order, so grid position i shows
        // record i.
        UserHttp.userCity(new ReListener(this){
            @Override
            public void result(int code, Object result) {
                s = result.toString();
                if(code == 0){
                    jsonArray = (JSONArray) result;
                    for(int i = 0;i < jsonArray.length();i ++){
                        JSONObject jsonObject = JsUtils.getJsobjectByPosition(jsonArray,i);
                        city.add(JsUtils.getValueByName("ciarname", jsonObject));
                    }
                }
                // Set even when code is not 0. In that case the grid is built from an empty list
                // and the error view is not shown.
                isData = true;
                data_viewInit();
                super.result(code, result);
            }
        });
    }

    private void initArr(){
        TestUtils.sys("........this.jsonArray............................>"+jsonArray);
        for(int i = 0;i < jsonArray.length();i ++){
            JSONObject jsonObject = JsUtils.getJsobjectByPosition(jsonArray,i);
            city.add(JsUtils.getValueByName("ciarname",jsonObject));
        }
    }

    @Override
    public void viewInit() {
        img_mycity_back = (ImageView) findViewById(R.id.img_mycity_back);
        li_mycity_normol = (LinearLayout) findViewById(R.id.li_mycity_normol);
        ll_mycity_err = (RelativeLayout) findViewById(R.id.ll_mycity_err);
        iv_mycity_anim = (ImageView) findViewById(R.id.iv_mycity_anim);
        tv_mycity_addr_detail = (TextView) findViewById(R.id.tv_mycity_addr_detail);
        gv_mycity_city = (GridView) findViewById(R.id.gv_mycity_city);
        // A ColorDrawable of 0 is fully transparent, so pressed grid items show no selection
        // highlight.
        gv_mycity_city.setSelector(new ColorDrawable(0));
    }

    @Override
    public void listenerInit() {
        gv_mycity_city.setOnItemClickListener(this);
        img_mycity_back.setOnClickListener(this);
        ll_mycity_err.setOnClickListener(this);
        tv_mycity_addr_detail.setOnClickListener(this);
        // Set only after every listener is attached, so the grid is never shown before taps are
        // handled.
        isView = true;
        data_viewInit();
    }

    @Override
    public void data_viewInit() {
        TestUtils.sys("-----this.tv_mycity_addr_detail----"+ tv_mycity_addr_detail.getText().toString());
        if(isData && isView){
            adapter = new MyCityGvAdapter(city,this);
            gv_mycity_city.setAdapter(adapter);
            showNormol();
        }else{
            showAnim();
        }
    }

    private void showNormol(){
        ViewUtils.setViewVisable(li_mycity_normol,View.VISIBLE);
        loaderAnim.hidleLoaderAnim(iv_mycity_anim);
        ViewUtils.setViewVisable(iv_mycity_anim, View.GONE);
        ViewUtils.setViewVisable(ll_mycity_err,View.GONE);

        // With no network (state 0) the stored name is always written as the default-city label.
        // With a network it is written only when location is off, because onReceiveLocation fills
        // the label otherwise.
        if(Net.getNetworkState(this) == 0){
            ViewUtils.setTextViewText(tv_mycity_addr_detail,cityname,"定位失败","默认城市:","");
        }else{
            if(!locationFlag){
                ViewUtils.setTextViewText(tv_mycity_addr_detail,cityname,"定位失败","默认城市:","");
            }
        }
    }

    private void showAnim(){
        ViewUtils.setViewVisable(li_mycity_normol,View.GONE);
        loaderAnim.showLoaderAnim(iv_mycity_anim);
        ViewUtils.setViewVisable(iv_mycity_anim,View.VISIBLE);
        ViewUtils.setViewVisable(ll_mycity_err,View.GONE);
    }

    private void showErr(){
        ViewUtils.setViewVisable(li_mycity_normol,View.GONE);
        loaderAnim.hidleLoaderAnim(iv_mycity_anim);
        ViewUtils.setViewVisable(iv_mycity_anim,View.GONE);
        ViewUtils.setViewVisable(ll_mycity_err,View.VISIBLE);
    }

    @Override
    protected void onStop() {
        // bdLocationUtlis exists only when locationFlag was true, so updates are stopped only in
        // that case.
        if(bdLocationUtlis != null){
            bdLocationUtlis.stopLocation();
        }
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        select = position;
        // The name is read from the item view's text, not from the city list.
        TextView c = (TextView) adapter.getView(position,view,null).findViewById(R.id.tv_item_city);
        checkCity = c.getText().toString();
        CustomApp.setCityname(checkCity);
        // Names match by substring in either direction. For example, a tap on "Foo" matches a
        // record "Foo City". When several records match, the last in array order sets the id; if
        // none match, CustomApp keeps its previous city id. Records whose name
        // StringUtils.strIsNull flags are skipped.
        for(int i = 0 ;i < jsonArray.length();i ++){
            JSONObject object = JsUtils.getJsobjectByPosition(jsonArray, i);
            String city_name = JsUtils.getValueByName("ciarname",object);
            if(!StringUtils.strIsNull(city_name)){
                if (city_name.contains(checkCity)){
                    CustomApp.setCityId(JsUtils.getValueByName("ciarid",object));
                }
                if (checkCity.contains(city_name)){
                    CustomApp.setCityId(JsUtils.getValueByName("ciarid",object));
                }
            }
        }
        // Only an existing HomeActivity parameter map is updated: its ptid is reset to "0" and its
        // ciarid becomes the new city id.
        if(CustomApp.transMap.containsKey("HomeActivity")){
            Map<String,String> map = CustomApp.transMap.get("HomeActivity");
            map.put("ptid", "0");
            map.put("ciarid", CustomApp.cityid);
        }
        UpDataFactroy.UpDataUrl("all");
        finish();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Only network, GPS and cached fixes count as success; any other type shows the failure
        // text.
        if(bdLocation.getLocType() == BDLocation.TypeNetWorkLocation ||
                bdLocation.getLocType() == BDLocation.TypeGpsLocation ||
                bdLocation.getLocType() == BDLocation.TypeCacheLocation){
            String name = bdLocation.getCity();
            // Taken together, these two checks set cityname to the fix's city every time.
            if(cityname == null){
                cityname = name;
            }
            if(!java.util.Objects.equals(cityname, name)){
                cityname = name;
            }
            ViewUtils.setTextViewText(tv_mycity_addr_detail,cityname,"正在定位中...","当前定位城市：","");
        }else{
            // A failed fix leaves the previous cityname in place.
            ViewUtils.setTextViewText(tv_mycity_addr_detail,cityname,"定位失败","","");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled here. The error layout and the address text are also
        // registered, but their clicks fall to default and do nothing.
        switch (v.getId()){
            case R.id.img_mycity_back:
                finish();
                break;
            default:
                break;
        }
    }
}
