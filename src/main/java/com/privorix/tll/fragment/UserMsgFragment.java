package com.privorix.tll.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.BeansActivity;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.activity.ReservationActivity;
import com.privorix.tll.activity.UserCenterActivity;
import com.privorix.tll.activity.UserMyCityActivity;
import com.privorix.tll.activity.UserMyFensActivity;
import com.privorix.tll.activity.UserMyFocusActivity;
import com.privorix.tll.activity.UserOnlineActivity;
import com.privorix.tll.activity.UserOpenVipActivity_2;
import com.privorix.tll.activity.UserSetActivity;
import com.privorix.tll.activity.UserSharedActivity;
import com.privorix.tll.activity.UserSysAlertActivity;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.Net;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

/**
 * 用户个人信息
 */
public class UserMsgFragment extends Fragment implements View.OnClickListener{
    private View view;
    private boolean isView;
    private boolean isMsgFrag;
    private int msgNum;
    private ImageView img_user_home;
    private TextView tv_nickname_home;
    private TextView tv_focus_home;
    private TextView tv_fans_home;
    private TextView tv_days_user;   //时间
    private TextView tv_jindou_user;//金豆
    private TextView tv_city_user;  //城市
    private TextView tv_sysalert_user;  //系统通知
    private TextView tv_openvip_user;
    private View re_openvip_user;
    private View re_jindou_user;
    private View re_dingdan_user;
    private View re_invite_user;
    private View re_online_user;//在线客服
    private View re_systimwarn_user;//系统通知
    private View re_set_user;//系统设置
    private View re_city_user;//城市切换

    private LoaderAnim loaderAnim;
    private ImageView iv_loader_usermsg;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpDataFactroy.UpDataUrl("usermsgupdata");
        isMsgFrag=false;
        msgNum=0;
        loaderAnim=new LoaderAnim(getActivity());
        isView=false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_usermsg,container,false);
        img_user_home = (ImageView) view.findViewById(R.id.img_user_home);
        tv_nickname_home = (TextView) view.findViewById(R.id.tv_nickname_home);
        tv_focus_home = (TextView) view.findViewById(R.id.tv_focus_home);
        tv_fans_home = (TextView) view.findViewById(R.id.tv_fans_home);
        tv_days_user = (TextView) view.findViewById(R.id.tv_days_user);   //时间
        tv_jindou_user = (TextView) view.findViewById(R.id.tv_jindou_user);//金豆
        tv_city_user = (TextView) view.findViewById(R.id.tv_city_user);  //城市
        tv_sysalert_user = (TextView) view.findViewById(R.id.tv_sysalert_user);  //系统通知
        re_openvip_user = view.findViewById(R.id.re_openvip_user);
        re_jindou_user = view.findViewById(R.id.re_jindou_user);
        re_dingdan_user = view.findViewById(R.id.re_dingdan_user);
        re_invite_user = view.findViewById(R.id.re_invite_user);
        re_online_user = view.findViewById(R.id.re_online_user);
        re_systimwarn_user = view.findViewById(R.id.re_systimwarn_user);
        re_set_user = view.findViewById(R.id.re_set_user);
        re_city_user = view.findViewById(R.id.re_city_user);
        tv_openvip_user= (TextView) view.findViewById(R.id.tv_openvip_user);
        iv_loader_usermsg= (ImageView) view.findViewById(R.id.iv_loader_usermsg);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        img_user_home.setOnClickListener(this);
        tv_nickname_home.setOnClickListener(this);
        tv_focus_home.setOnClickListener(this);
        tv_fans_home.setOnClickListener(this);
        re_openvip_user.setOnClickListener(this);
        re_jindou_user.setOnClickListener(this);
        re_city_user.setOnClickListener(this);
        re_dingdan_user.setOnClickListener(this);
        re_invite_user.setOnClickListener(this);
        re_online_user.setOnClickListener(this);//在线客服
        re_systimwarn_user.setOnClickListener(this);
        re_set_user.setOnClickListener(this);
        isView=true;
        CustomApp.isUpdata(getClass());
        setUserMsg();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if(CustomApp.isUpdata(getClass())){
                getUsrMsg();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TestUtils.sys("刷新数据....UserMsgFragment");
        UpDataFactroy.UpDataUrl("usermsgupdata");
        if(CustomApp.isUpdata(getClass())&&isView){
            if(CustomApp.isLogin()){
                getUsrMsg();
            }else{
                loginInit();
            }
        }
    }


    /**
     *初始化界面
     */
    public void setUserMsg(){
        if(isView) {
            if (CustomApp.userMsg != null) {
                loginedInit(CustomApp.getUserMsg());
            } else {
                loginInit();
            }
        }
    }
    /**
     * 获取用户个人信息
     */
    private void getUsrMsg(){
        if(Net.getNetworkState(getActivity())==0){
            setUserMsg();
            isMsgFrag=true;
            setMsgNum();
        }else{
            showAnim();
            UserHttp.getUserinfo(new ReListener(getActivity()) {
                @Override
                public void result(int code, Object result) {
                    if (code == 0) {
                        CustomApp.userMsg = (JSONObject) result;
                        CustomApp.sp.putObject("usermsg", CustomApp.userMsg.toString(), "s");
                    }
                    setUserMsg();
                }
            });
            isMsgFrag=false;
        }
    }

    /**
     * 获取系统通知的未读信息
     **/
    private void getSysMsg(){
            UserHttp.sysNoReadMsg(new ReListener(getActivity()) {
                @Override
                public void result(int code, Object result) {
                    if(code==0){
                        if(StringUtils.isNumeric((String)result)){
                            msgNum= Integer.valueOf((String)result);
                        }
                    }
                    isMsgFrag = true;
                    setMsgNum();
                }
            });
    }
    /**
     * 设置显示系统未读信息
     * */
    private void setMsgNum(){
        if(isView&&isMsgFrag){
            if(msgNum>99){
                tv_sysalert_user.setVisibility(View.VISIBLE);
                tv_sysalert_user.setText("99");
            }else{
                if(msgNum<=0){
                    tv_sysalert_user.setVisibility(View.GONE);
                    tv_sysalert_user.setText("0");
                }else{
                    tv_sysalert_user.setVisibility(View.VISIBLE);
                    tv_sysalert_user.setText(msgNum+"");
                }
            }
        }

    }
    /**
     * 未登录初始化
     */
    private void loginInit(){
        setImg_user_homeBitmap("");
        ViewUtils.setTextViewText(tv_nickname_home,null,"登录");
        ViewUtils.setTextViewText(tv_focus_home,null,"0","","关注");
        ViewUtils.setTextViewText(tv_fans_home,null,"0","","粉丝");
        ViewUtils.setViewVisable(tv_openvip_user,View.VISIBLE);
        ViewUtils.setTextViewText(tv_days_user,null,"0","剩余使用天数:","");
        ViewUtils.setViewVisable(tv_jindou_user,View.GONE);
        ViewUtils.setViewVisable(tv_city_user,View.GONE);
        tv_sysalert_user.setVisibility(View.GONE);
    }
    /**
     * 登录成功后初始化
     */
    private void loginedInit(JSONObject object){
        getSysMsg();
        setImg_user_homeBitmap(JsUtils.getValueByName("uheadimg", CustomApp.getUserMsg()));
        ViewUtils.setTextViewText(tv_nickname_home, JsUtils.getValueByName("unickname", CustomApp.getUserMsg()), "未设置");
        String psn_follow=JsUtils.getValueByName("psn_follow", CustomApp.getUserMsg());
        String bsn_follow=JsUtils.getValueByName("bsn_follow", CustomApp.getUserMsg());
        int num=0;
        if(!StringUtils.strIsNull(psn_follow)){
            if(StringUtils.isNumeric(psn_follow)){
                num+=Integer.valueOf(psn_follow);
            }
        }
        if(!StringUtils.strIsNull(bsn_follow)){
            if(StringUtils.isNumeric(bsn_follow)){
                num+=Integer.valueOf(bsn_follow);
            }
        }
        ViewUtils.setTextViewText(tv_focus_home, "" + num, "0", "", "关注");
        ViewUtils.setTextViewText(tv_fans_home, JsUtils.getValueByName("ufans", CustomApp.getUserMsg()), "0", "", "粉丝");
        //剩余使用天数
        String day=JsUtils.getValueByName("ubalance", CustomApp.getUserMsg());
        if(StringUtils.strIsNull(day)){
            day="0";
        }
        if(day.equals("0")){
            ViewUtils.setViewVisable(tv_openvip_user,View.VISIBLE);
        }else{
            ViewUtils.setViewVisable(tv_openvip_user,View.GONE);
        }
        ViewUtils.setTextViewText(tv_days_user, day,"0","剩余使用天数:","");
        //用户金豆数目
        ViewUtils.setViewVisable(tv_jindou_user,View.VISIBLE);
        ViewUtils.setTextViewText(tv_jindou_user, JsUtils.getValueByName("ujdou", CustomApp.getUserMsg()), "0", "","个");
        //用户城市
        ViewUtils.setViewVisable(tv_city_user,View.VISIBLE);
        ViewUtils.setTextViewText(tv_city_user,CustomApp.cityname,"成都");
    }
    private void setImg_user_homeBitmap(String url){
        if(StringUtils.strIsNull(url)||url.contains("default")){
            hideAnim();
            setDefHeader();
        }else {
            TestUtils.sys("-------setImg_user_homeBitmap------------->" + url);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.logo)//地址为空时显示的图片
                    .showImageOnFail(R.drawable.logo)//加载失败时显示的图片
                    .cacheInMemory(true)//缓存到内存
                    .cacheOnDisk(true)//缓存到磁盘
                    .considerExifParams(true)//考虑EXIF信息
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//拉伸或者缩放
                    .bitmapConfig(Bitmap.Config.RGB_565)//色彩配置
                    .resetViewBeforeLoading(false)//加载前不重置视图
                    .build();
            ImageLoader.getInstance().displayImage(url, img_user_home, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    showAnim();
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    hideAnim();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    hideAnim();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    hideAnim();
                }
            });
        }
    }
    private void setDefHeader(){
        img_user_home.setImageDrawable(getResources().getDrawable(R.drawable.logo));
    }

    private void showAnim(){
        if(getActivity()!=null) {
            ViewUtils.setViewVisable(iv_loader_usermsg,View.VISIBLE);
            if (loaderAnim == null) {
                loaderAnim = new LoaderAnim(getActivity());
            } else {
                loaderAnim.showLoaderAnim(iv_loader_usermsg);
            }
        }
    }
    private void hideAnim(){
        ViewUtils.setViewVisable(iv_loader_usermsg,View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_usermsg);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.re_online_user:
                //在线客服
                ActivityJump.toActivity(getActivity(), UserOnlineActivity.class);
                break;
            case R.id.re_set_user:
                ActivityJump.toActivity(getActivity(),UserSetActivity.class);
                break;
            default:
                loginClick(v);
                break;
        }
    }

    /**
     * 跳转
     * @param v
     */
    private void loginClick(View v){

        if(!CustomApp.isLogin()){
            ActivityJump.toActivity(getActivity(),LoginActivity.class,HomeActivity.class);
        }else{
            switch (v.getId()) {
                //用户头像
                case R.id.img_user_home:
                    ActivityJump.toActivity(getActivity(),UserCenterActivity.class);
                    break;
                //关注
                case R.id.tv_focus_home:
                    ActivityJump.toActivity(getActivity(),UserMyFocusActivity.class);
                    break;
                //粉丝
                case R.id.tv_fans_home:
                    ActivityJump.toActivity(getActivity(),UserMyFensActivity.class);
                    break;
                //开通vip
                case R.id.re_openvip_user:
                    ActivityJump.toActivity(getActivity(),UserOpenVipActivity_2.class);
                    break;
                //我的金豆
                case R.id.re_jindou_user:
                    ActivityJump.toActivity(getActivity(),BeansActivity.class);
                    break;
                //城市
                case R.id.re_city_user:
                    if(Build.VERSION.SDK_INT>=23){
                        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(getActivity(), UserMyCityActivity.class);
                            intent.putExtra("location",true);
                            getActivity().startActivity(intent);
                        }else {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
                        }
                    }else{
                        Intent intent = new Intent(getActivity(), UserMyCityActivity.class);
                        intent.putExtra("location",true);
                        getActivity().startActivity(intent);
                    }
                    break;
                //我的订单
                case R.id.re_dingdan_user:
                    ActivityJump.toActivity(getActivity(),ReservationActivity.class);
                    break;
                //邀请分享
                case R.id.re_invite_user:
                    ActivityJump.toActivity(getActivity(),UserSharedActivity.class);
                    break;
                //系统通知
                case R.id.re_systimwarn_user:
                    ActivityJump.toActivity(getActivity(),UserSysAlertActivity.class);
                    break;

                default:
                    break;
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 5:
                if(grantResults.length==0){
                    //请求被中断，没有结果
                    break;
                }
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(getActivity(), UserMyCityActivity.class);
                    intent.putExtra("location",true);
                    getActivity().startActivity(intent);
                }else{
                    if(!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)){
                        AlertDialog dialog= new AlertDialog.Builder(getActivity())
                                .setMessage(Html.fromHtml("需要<font color=red>定位权限</font>定位您的城市取消将显示默认的城市，请到<font color=red>设置->应用->权限</font>界面开启该权限。"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(Build.VERSION.SDK_INT>=23){
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                                            getActivity().startActivity(intent);
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), UserMyCityActivity.class);
                                        intent.putExtra("location",false);
                                        getActivity().startActivity(intent);
                                    }
                                }).create();
                        dialog.show();
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
