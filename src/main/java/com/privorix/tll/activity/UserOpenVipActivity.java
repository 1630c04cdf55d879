/*
 * VIP rights screen: a ListView backed by UserVipAdapter over a one-entry list, with a loader
 * image shown during refresh. On resume, if CustomApp flags this class for update, user info is
 * fetched again, stored in CustomApp.userMsg, saved under "usermsg" and the list redrawn. Tapping
 * a row opens UserOpenVipActivity_2 when the adapter's VIP state is zero or less; otherwise it
 * shows a toast.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.adapter.UserVipAdapter;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserOpenVipActivity extends Activity implements Init, AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView lv_myvip_uservip;
    private UserVipAdapter userVipAdapter;
    private ImageView iv_back_vipright,iv_loader_vipright;
    private LoaderAnim loaderAnim;
    private List<String> list ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_set_vipright);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        loaderAnim=new LoaderAnim(UserOpenVipActivity.this);
        // The list holds one entry, so the ListView shows a single row whatever its value.
        list = new ArrayList<>();
        list.add("11111111111");
    }

    @Override
    public void viewInit() {
        lv_myvip_uservip = (ListView) findViewById(R.id.lv_myvip_uservip);
        iv_back_vipright = (ImageView) findViewById(R.id.iv_back_vipright);
        iv_loader_vipright= (ImageView) findViewById(R.id.iv_loader_vipright);
    }

    @Override
    public void listenerInit() {
        lv_myvip_uservip.setOnItemClickListener(this);
        iv_back_vipright.setOnClickListener(this);
    }

    @Override
    public void data_viewInit() {
        CustomApp.isUpdata(this.getClass());
        userVipAdapter = new UserVipAdapter(this,list);
        lv_myvip_uservip.setAdapter(userVipAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetches user info only when CustomApp reports this class as flagged.
        if(CustomApp.isUpdata(UserOpenVipActivity.this.getClass())){
            upData();
        }
    }
    private void showAnim(){
        ViewUtils.setViewVisable(iv_loader_vipright,View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_vipright);
    }
    private void hideAnim(){
        ViewUtils.setViewVisable(iv_loader_vipright,View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_vipright);
    }

    private void upData(){
        showAnim();
        UserHttp.getUserinfo(new ReListener(UserOpenVipActivity.this) {
            @Override
            public void result(int code, Object result) {
                hideAnim();
                // Code 0 is success and the result is cast to JSONObject; other codes only hide
                // the loader.
                if(code==0){
                    CustomApp.userMsg= (JSONObject) result;
                    // Saving the same JSON keeps the stored copy in step with CustomApp.userMsg.
                    CustomApp.sp.putObject("usermsg",CustomApp.userMsg.toString(),"s");
                    // The list itself is not changed; the adapter is only told to redraw.
                    userVipAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //判断是否已经是vip会员
            if(userVipAdapter.getVipState()<=0){
                // A VIP state of zero or less opens the next screen; any positive value shows the
                // toast instead.
                ActivityJump.toActivity(this,UserOpenVipActivity_2.class);

            }else{
                lv_myvip_uservip.setClickable(false);
                ToasUtils.toastShort(this, "您已经是童乐乐会员！");
            }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_vipright:
                finish();
                break;
        }
    }

}
