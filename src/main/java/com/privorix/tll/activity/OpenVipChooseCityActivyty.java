/*
 * Shows a city picker list for the membership service. The city array is read from CustomApp.jsmap
 * under this activity's class-name key, and only when the intent carries "data" true; otherwise
 * the screen finishes at once. Tapping a row stores that city's name and id app-wide and redraws
 * the list. Back returns result 2001.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.adapter.OpenVipChooseCityAdapter;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.JsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员定制服务界面，选取城市界面
 *
 */
public class OpenVipChooseCityActivyty extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener, Init {
    private TextView tv_vip_city_choose;// 选取城市
    private ListView lv_city_choose;// 选取城市的列表
    private ImageView img_back_choosecity, iv_loader_choosecity;// 返回操作
    private RelativeLayout ll_nodata_choosecity;// 没有数据视图
    private OpenVipChooseCityAdapter adapter;// 会员申请的选取城市adapter
    private LoaderAnim loaderAnim;
    /**
     * Both are set to false in dataInit when data is found.
     */
    private boolean isData, isView;// 是否有数据，以及时候处理了，对view的设置

    private JSONArray jsonArray;// 城市list

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_vip_city);
        dataInit();
        viewInit();
        listenerInit();
    }

    /**
     * 数据的初始化
     */
    @Override
    public void dataInit() {
        // finish() does not stop onCreate: viewInit and listenerInit still run, with adapter and
        // loaderAnim left null.
        boolean b = getIntent().getBooleanExtra("data", false);
        if (b) {
            if (CustomApp.jsmap != null
                    && CustomApp.jsmap.containsKey("OpenVipChooseCityActivyty")) {
                JSONArray jsonArray = (JSONArray) CustomApp.jsmap
                        .get("OpenVipChooseCityActivyty");
                // Passes the two keys that onItemClick later reads from each entry.
                jsonArray = JsUtils.getNormalArray(new String[]{"ciarid",
                        "ciarname"}, jsonArray);
                this.jsonArray = jsonArray;
                isData = false;
                isView = false;
                loaderAnim = new LoaderAnim(this);
                adapter = new OpenVipChooseCityAdapter(this, this.jsonArray);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * view的初始化
     */
    @Override
    public void viewInit() {
        img_back_choosecity = (ImageView) findViewById(R.id.img_back_choosecity);
        tv_vip_city_choose = (TextView) findViewById(R.id.tv_vip_city_choose);
        lv_city_choose = (ListView) findViewById(R.id.lv_city_choose);
        ll_nodata_choosecity = (RelativeLayout) findViewById(R.id.ll_nodata_choosecity);
        iv_loader_choosecity = (ImageView) findViewById(R.id.iv_loader_choosecity);
        // ColorDrawable(0) is fully transparent, so pressed rows show no selector highlight.
        lv_city_choose.setSelector(new ColorDrawable(0));
        lv_city_choose.setAdapter(adapter);
    }

    /**
     * 设置所有的监听接口
     */
    @Override
    public void listenerInit() {
        img_back_choosecity.setOnClickListener(this);
        // Clicks on the no-data view reach onClick's default branch.
        ll_nodata_choosecity.setOnClickListener(this);
        lv_city_choose.setOnItemClickListener(this);
    }

    @Override
    public void data_viewInit() {
    }

    protected void setAllMsg(Object object) {
        lv_city_choose.setAdapter(adapter);
    }

    /**
     * 使用项目所有按钮的监听入口
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_back_choosecity:// 返回操作
                intent = new Intent();
                intent.putExtra("item", true);
                // Result code 2001 with "item" true lets the caller tell that the user left
                // through the back button.
                setResult(2001, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The rebuilt row is assigned only to the local parameter.
        view = adapter.getView(position, view, null);
        JSONObject object = JsUtils.getJsobjectByPosition(jsonArray, position);
        String ciarname = JsUtils.getValueByName("ciarname", object);
        // The choice is saved in CustomApp rather than returned as a result, and the screen stays
        // open after a tap.
        CustomApp.setCityname(ciarname);
        String ciarid = JsUtils.getValueByName("ciarid", object);
        CustomApp.setCityId(ciarid);
        // Redraws every row after the app-wide city has changed.
        adapter.notifyDataSetChanged();
    }

}
