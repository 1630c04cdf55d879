/*
 * Help menu: four rows open TllClient with a "webtag" extra choosing which page to show, and a
 * phone row places a direct call to the number shown in tv_user_online_phone. On Android 6.0 and
 * later the call needs CALL_PHONE granted at runtime. Request code 2 ties the request to
 * onRequestPermissionsResult, which calls on grant. If the user has chosen not to be asked again,
 * it instead offers a dialog leading to the app's settings page.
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.tllinterface.Init;

public class UserOnlineActivity extends Activity implements View.OnClickListener,Init{
    private ImageView img_user_online_back;
    private LinearLayout li_user_online_question,li_user_online_gold,li_user_online_vip,
            li_user_online_explain,li_user_phone;
    private TextView tv_user_online_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_onlineservice);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {

    }

    @Override
    public void viewInit() {
        img_user_online_back= (ImageView) findViewById(R.id.img_user_online_back);
        li_user_online_question= (LinearLayout) findViewById(R.id.li_user_online_question);
        li_user_online_gold= (LinearLayout) findViewById(R.id.li_user_online_gold);
        li_user_online_vip= (LinearLayout) findViewById(R.id.li_user_online_vip);
        li_user_online_explain= (LinearLayout) findViewById(R.id.li_user_online_explain);
        li_user_phone= (LinearLayout)findViewById(R.id.li_user_phone);
        tv_user_online_phone= (TextView) findViewById(R.id.tv_user_online_phone);
    }

    @Override
    public void listenerInit() {
        img_user_online_back.setOnClickListener(this);
        li_user_online_question.setOnClickListener(this);
        li_user_online_gold.setOnClickListener(this);
        li_user_online_vip.setOnClickListener(this);
        li_user_online_explain.setOnClickListener(this);
        li_user_phone.setOnClickListener(this);
    }

    @Override
    public void data_viewInit() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_user_online_back:
                finish();
                break;
            //常见问题
            case R.id.li_user_online_question:
                jumpToTllClient("commonProblem");
                break;
            //金豆规则
            case R.id.li_user_online_gold:
                jumpToTllClient("rulesBeans");
                break;

            //VIP会员规则
            case R.id.li_user_online_vip:
                jumpToTllClient("vipRule");
                break;

            case R.id.li_user_online_explain:
                jumpToTllClient("appProduce");
                break;
            //拨打电话
            case R.id.li_user_phone:
                // Below Android 6.0 permissions are granted at install time, so the call is placed
                // directly.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if(ContextCompat.checkSelfPermission(UserOnlineActivity.this,"android.permission.CALL_PHONE")== PackageManager.PERMISSION_GRANTED){
                        callPhone();
                    }else {
                        // Request code 2 must match the case handled in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(UserOnlineActivity.this,new String[]{"android.permission.CALL_PHONE"},2);
                    }
                }else {
                    callPhone();
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 2:
                // An empty grantResults array, as after a cancelled request, counts as a denial.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    callPhone();
                }else {
                    // A false rationale after a denial means the system will not ask again, so the
                    // user is pointed to the settings page; when it is true nothing is shown and
                    // another tap asks again.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CALL_PHONE)){
                        AlertDialog alertDialog=new AlertDialog.Builder(this)
                                .setMessage(Html.fromHtml("需要 <font color=red>拨打电话的权限</font> 请到 <font color=red>设置->应用->同乐乐->权限</font>界面开启该权限。"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                            // The package URI opens this app's own details page in
                                            // system settings.
                                            Intent intent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,Uri.parse("package:"+getPackageName()));
                                            startActivity(intent);
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();
                        alertDialog.show();
                    }
                }
                break;
        }
        // The superclass still receives every result after the switch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    private void callPhone(){
        // ACTION_CALL dials at once without the dialer's confirmation and needs CALL_PHONE; the
        // number is read from the TextView at call time, so the layout text decides it.
        Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tv_user_online_phone.getText().toString()));
        startActivity(intent);
    }

    private void jumpToTllClient(String tag){
        Intent intent=new Intent(this,TllClient.class);
        // TllClient gets the page tag under the "webtag" extra.
        intent.putExtra("webtag",tag);
        startActivity(intent);
    }

}
