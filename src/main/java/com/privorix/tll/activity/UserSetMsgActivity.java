/*
 * Shows the signed-in user's profile (avatar, nickname, sex, age, masked phone number and a VIP
 * entry) and lets the user edit it. Values are read from the shared user record returned by
 * CustomApp.getUserMsg() through JsUtils. Text edits come back through the CustomDialog callbacks,
 * sex through savecallback, and each is checked before UserHttp.upUserInfo is called. On code 0
 * the new value is written back into the shared record and the view is refreshed from it. The
 * avatar goes from the gallery (request 0) or the camera (permission request 1, then request 4),
 * is cropped into a fixed file, and is uploaded when request 2 returns.
 */
package com.privorix.tll.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.customview.CircleImageView;
import com.privorix.tll.customview.CustomDialog;
import com.privorix.tll.customview.CustomSelectShareDialog;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.BitmapUtils;
import com.privorix.tll.utils.Camera;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.SDUrl;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * Acts as its own click listener, as the CustomDialog callback for the avatar, nickname and age
 * dialogs (routed by tag), and as the sex popup's callback.
 */
public class UserSetMsgActivity extends Activity implements Init ,View.OnClickListener, CustomDialog.CustomDialogCallBack,CustomSelectShareDialog.selectContactCallBack {
    private CircleImageView img_setmsg_photo;
    private RelativeLayout re_setmsg_photo,re_setmsg_nickname,re_setmsg_phone,re_setmsg_vipright,re_setmsg_sex,re_setmsg_age;
    private TextView tv_setmsg_nickname,tv_setmsg_phone,tv_setmsg_sex,tv_setmsg_age;
    /**
     * Upper bound for an entered age: values above 14 are rejected in setUserAge.
     */
    private static final int MAXAGE=14;
    private ImageView iv_back_usersetmsg,iv_loader_usersetmsg;
    /**
     * One loader shared by every network call and by avatar loading; showAnim and hideAnim both
     * drive it against iv_loader_usersetmsg.
     */
    private LoaderAnim loaderAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_setmsg);
        // The order matters: loaderAnim must exist and the views must be bound before
        // data_viewInit, because loading the avatar there can call showAnim.
        dataInit();//第一步
        viewInit();//第二步
        listenerInit();//第三步
        data_viewInit();//第四步
    }

    @Override
    public void dataInit() {
        //加载动画初始化
        loaderAnim=new LoaderAnim(UserSetMsgActivity.this);
    }

    @Override
    public void viewInit() {
        //头像
        re_setmsg_photo=(RelativeLayout) findViewById(R.id.re_setmsg_photo);
        img_setmsg_photo=(CircleImageView) findViewById(R.id.img_setmsg_photo);
        //昵称
        re_setmsg_nickname=(RelativeLayout) findViewById(R.id.re_setmsg_nickname);
        re_setmsg_phone=(RelativeLayout) findViewById(R.id.re_setmsg_phone);
        re_setmsg_vipright=(RelativeLayout) findViewById(R.id.re_setmsg_vipright);
        tv_setmsg_nickname=(TextView) findViewById(R.id.tv_setmsg_nickname);
        tv_setmsg_phone=(TextView) findViewById(R.id.tv_setmsg_phone);
        re_setmsg_sex=(RelativeLayout) findViewById(R.id.re_setmsg_sex);
        tv_setmsg_sex=(TextView) findViewById(R.id.tv_setmsg_sex);
        //返回键
        iv_back_usersetmsg=(ImageView) findViewById(R.id.iv_back_usersetmsg);
        iv_loader_usersetmsg= (ImageView) findViewById(R.id.iv_loader_usersetmsg);
        tv_setmsg_age= (TextView) findViewById(R.id.tv_setmsg_age);
        re_setmsg_age= (RelativeLayout) findViewById(R.id.re_setmsg_age);


    }

    @Override
    public void listenerInit() {
        //头像
        re_setmsg_photo.setOnClickListener(this);
        //昵称
        re_setmsg_nickname.setOnClickListener(this);
        re_setmsg_vipright.setOnClickListener(this);
        re_setmsg_sex.setOnClickListener(this);
        re_setmsg_age.setOnClickListener(this);

        //返回键
        iv_back_usersetmsg.setOnClickListener(this);

        // Sets the shared userMsgFlag in CustomApp once the listeners are registered.
        CustomApp.userMsgFlag=true;

    }

    @Override
    public void data_viewInit() {
        //初始化头像
        setImg_setmsg_photoBitmap(JsUtils.getValueByName("uheadimg", CustomApp.getUserMsg()));

        //昵称+性别
        ViewUtils.setTextViewText(tv_setmsg_nickname,JsUtils.getValueByName("unickname", CustomApp.getUserMsg()),"未设置");
        // Missing values fall back to "未设置" for the nickname and "男" for sex, while age falls back
        // to "0" with the unit "岁" appended.
        ViewUtils.setTextViewText(tv_setmsg_sex,JsUtils.getValueByName("usex",CustomApp.getUserMsg()),"男");

        ViewUtils.setTextViewText(tv_setmsg_age,JsUtils.getValueByName("uage",CustomApp.getUserMsg()),"0",null,"岁");
        String phone =JsUtils.getValueByName("umobile", CustomApp.getUserMsg());
        if(StringUtils.strIsNull(phone)){
            phone="";
        }
        // Numeric numbers are masked by keeping the first three characters and everything from
        // index 7 on. For example, "13812345678" becomes "138" + "****" + "5678". A value that is
        // not numeric is shown as the "未设置" fallback.
        if(StringUtils.isNumeric(phone)){
            phone=phone.substring(0,3)+"****"+phone.substring(7);
        }else {
            phone="";
        }
        ViewUtils.setTextViewText(tv_setmsg_phone,phone,"未设置");
    }

    /**
     * 头像
     * @param url
     */
    private void setImg_setmsg_photoBitmap(String url) {
        // An empty URL, or any URL containing "default", shows the bundled logo without a network
        // load.
        if(StringUtils.strIsNull(url)||url.contains("default")){
            img_setmsg_photo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        }else{
            showAnim();
            // Caches in memory and on disk, and uses the logo for empty or failed URIs. RGB_565
            // halves the bitmap memory compared with ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.logo)
                    .showImageOnFail(R.drawable.logo)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig( Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(false)
                    .build();
            // A failed or cancelled load redraws the logo scaled to the view's current size
            // through setImg_setmsg_photoDefBitmap.
            ImageLoader.getInstance().displayImage(url, img_setmsg_photo, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    showAnim();
                }
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    hideAnim();
                    setImg_setmsg_photoDefBitmap();
                }
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    hideAnim();
                }
                @Override
                public void onLoadingCancelled(String s, View view) {
                    hideAnim();
                    setImg_setmsg_photoDefBitmap();
                }
            });
            hideAnim();
        }
    }

    //默认
    private void setImg_setmsg_photoDefBitmap() {
        Bitmap bitmap= BitmapUtils.getBitmapByDrawableId(this, R.drawable.logo,img_setmsg_photo.getWidth(),img_setmsg_photo.getHeight());
        img_setmsg_photo.setImageBitmap(bitmap);
    }

    /**
     * 选择头像
     */
    private void selectHeaderPhone() {
        // The tag "头像" routes both buttons: cancel, labelled as the album, opens the gallery
        // through cancelCallBack, and entry, labelled as the camera, goes through entryCallBack.
        new CustomDialog(UserSetMsgActivity.this,"头像")
                .setTitle("选择照片").setTv_cancel_dialog_text("相册").setCancelColor(R.color.dialog_light_green)
                .setTv_entry_dialog_text("相机").setEntryColor(R.color.dialog_light_green).setCallBack(UserSetMsgActivity.this)
                .showDialog();
    }

    /**
     * 弹出菜单点击事件的识别
     * @param tag
     */
    @Override
    public void cancelCallBack(String tag,String input) {
        // Only the avatar dialog acts on cancel; cancelling the nickname or age dialog does
        // nothing.
        switch (tag){
            case "头像":
                jumpToPhoneCamare();
                break;
        }
    }

    @Override
    public void entryCallBack(String tag,String input) {
        switch (tag){
            case "头像":
                // From API 23 the camera needs a runtime grant. Request code 1 is the one handled
                // in onRequestPermissionsResult.
                if(Build.VERSION.SDK_INT>=23){
                    if(ContextCompat.checkSelfPermission(UserSetMsgActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
                    }else{
                        setHeaderByCamera();
                    }
                }else{
                    setHeaderByCamera();
                }
                break;
            case "昵称":
                // The dialog input is passed in the slot of the field being edited, and the other
                // fields are left null. The age slot is last, as in upUserInfo's parameter order.
                setUserNickName(input,null,null,null);
                break;
            case "年龄":
                setUserAge(null,null,null,input);
                break;
            default:break;
        }
    }

    private void setHeaderByCamera() {
        // The capture folder is created on demand under the path SDUrl reports, so the camera has
        // somewhere to write.
        String url= SDUrl.singleton(UserSetMsgActivity.this).getSDUrl()+
                "/tll/Camera/";//拍摄的照片存放的地址
        File file=new File(url);
        if(!file.exists()){
            file.mkdirs();
        }
        this.file=new File(file,"IMG_tllheaderstart.JPEG");
        // Any earlier capture is deleted first, so the file cropped in the request 4 branch is the
        // new photo.
        if(this.file.exists()){
            this.file.delete();
            this.file=new File(file,"IMG_tllheaderstart.JPEG");
        }
        // Passes 4, the code that onActivityResult's camera branch checks.
        Camera.jumpPhone(this,4,this.file);
    }

    /**
     * The avatar file in use. setHeaderByCamera points it at the capture file, and upDaataHeader
     * repoints it at the cropped file before the upload callback decodes it.
     */
    private File file;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case 1:
                // After a grant the chooser dialog is shown again, so the user picks the camera
                // once more.
                if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    selectHeaderPhone();
                }else{
                    // No rationale is offered when the user has chosen not to be asked again. In
                    // that case a dialog explains where to enable the permission manually.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)){
                        AlertDialog alertDialog=new AlertDialog.Builder(this)
                                .setMessage(Html.fromHtml("需要 <font color=red>拍照的权限</font> 请到 <font color=red>设置->应用->同乐乐->权限</font>界面开启该权限。"))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(Build.VERSION.SDK_INT>=23){
                                            // Opens this app's system details page, built from the
                                            // "package:" URI of the running package.
                                            Intent intent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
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
        // Passed on to the base class for every request code, including code 1.
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }


    /**
     * 设置用户年龄
     */
    private void setUserAge(String unickname,String usay,String usex,final String uage) {
        // Checks run in order: empty input, then not numeric, then above MAXAGE. Each failure
        // shows a toast and returns before any request is sent.
        if(StringUtils.strIsNull(uage)){
            ToasUtils.toastLong(UserSetMsgActivity.this,"请输入年龄");
            return;
        }
        if(!StringUtils.isNumeric(uage.trim())){
            ToasUtils.toastLong(UserSetMsgActivity.this,"输入的年龄错误");
            return;
        }else {
            // The trimmed text is compared as a double, so "14" is accepted and "15" is rejected.
            if(Double.valueOf(uage.trim())>MAXAGE){
                ToasUtils.toastLong(UserSetMsgActivity.this,"输入的宝宝年龄太大！");
                return;
            }else{
                showAnim();
                UserHttp.upUserInfo(unickname, usay, usex, uage, new ReListener(UserSetMsgActivity.this) {
                    @Override
                    public void result(int code, Object result) {
                        super.result(code,result);
                        hideAnim();
                        switch (code){
                            case 0:
                                // The stored age is updated only after the server reports code 0,
                                // so a failed request leaves the record and the view unchanged.
                                JsUtils.putJsobjectString(CustomApp.getUserMsg(),"uage",uage);
                                // After a successful save the fallback is "未设置", unlike the "0"
                                // used when the screen first fills.
                                ViewUtils.setTextViewText(tv_setmsg_age,JsUtils.getValueByName("uage",CustomApp.getUserMsg()),"未设置","","岁");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }
    /**
     * 设置用户昵称
     * @param unickname
     */
    private void setUserNickName(final String unickname,final String usay,String usex,String uage) {
        if(StringUtils.strIsNull(unickname)){
            ToasUtils.toastLong(UserSetMsgActivity.this,"请输入的昵称");
            return;
        }
        // Names of more than 10 characters are rejected, so at most 10 characters are accepted.
        if(unickname.length()>10){
            ToasUtils.toastLong(UserSetMsgActivity.this,"输入的昵称太长");
            return;
        }
        // Names made only of digits, such as "12345", are rejected, but mixed text such as "abc12"
        // passes.
        if(StringUtils.isNumeric(unickname)){
            ToasUtils.toastLong(UserSetMsgActivity.this,"输入的昵称不能为全数字");
            return;
        }
        showAnim();
        UserHttp.upUserInfo(unickname,usay,usex,uage,new ReListener(UserSetMsgActivity.this){
            @Override
            public void result(int code, Object result) {
                super.result(code,result);
                hideAnim();
                switch (code){
                    case 0:
                        // The shared record takes the nickname only on code 0. Then the label is
                        // redrawn from that record, not from the raw input.
                        JsUtils.putJsobjectString(CustomApp.getUserMsg(),"unickname",unickname);
                        ViewUtils.setTextViewText(tv_setmsg_nickname,JsUtils.getValueByName("unickname", CustomApp.getUserMsg()),"未设置");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 显示加载动画
     */
    private void showAnim() {
        // The view is made visible before the animation starts; hideAnim hides it with GONE, so it
        // takes no layout space while idle.
        ViewUtils.setViewVisable(iv_loader_usersetmsg,View.VISIBLE);
        loaderAnim.showLoaderAnim(iv_loader_usersetmsg);
    }
    //隐藏加载动画
    private void hideAnim(){
        ViewUtils.setViewVisable(iv_loader_usersetmsg,View.GONE);
        loaderAnim.hidleLoaderAnim(iv_loader_usersetmsg);
    }


    private void jumpToPhoneCamare(){
        // Request code 0 is handled in onActivityResult, which reads the picked image's URI from
        // the returned intent.
        Camera.jumpCamre(UserSetMsgActivity.this,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch depends on external storage, so when SDUrl reports no path only a toast is
        // shown.
        String sdurl=SDUrl.singleton(UserSetMsgActivity.this).getSDUrl();
        if(StringUtils.strIsNull(sdurl)){
            ToasUtils.toastLong(this,"没有存储器。");
        }else{
            switch (requestCode){
                case 0:
                    // A cancelled gallery pick returns no intent, so nothing is cropped.
                    if(data!=null){
                        // Crops the picked image into IMG_tllheader.JPEG, the same target as the
                        // camera branch, so one upload path serves both sources.
                        Camera.startPhotoZoom(UserSetMsgActivity.this,data.getData()
                                ,SDUrl.singleton(UserSetMsgActivity.this).getSDUrl()+"/tll/Camera/IMG_tllheader.JPEG");
                    }
                    break;
                // Request code 2 leads to upload of the cropped file, only when the crop was saved
                // (RESULT_OK): a cancelled crop leaves an earlier file in place.
                case 2:
                    if(resultCode==RESULT_OK){
                        upDaataHeader();
                    }
                    break;
                // Camera result. When a photo was taken (RESULT_OK), it crops the fixed capture file
                // from setHeaderByCamera into the same target file that the gallery path uses.
                case 4:
                    if(resultCode==RESULT_OK){
                        Camera.startPhotoZoom(this,SDUrl.singleton(UserSetMsgActivity.this).getSDUrl()+"/tll/Camera/IMG_tllheaderstart.JPEG"
                                ,SDUrl.singleton(UserSetMsgActivity.this).getSDUrl()+"/tll/Camera/IMG_tllheader.JPEG");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*
    上传头像
     */
    private void upDaataHeader() {
        String sdurl=SDUrl.singleton(UserSetMsgActivity.this).getSDUrl();
        if(StringUtils.strIsNull(sdurl)){
            ToasUtils.toastLong(UserSetMsgActivity.this,"没有存储器。");
        }else{
            // Always uploads the fixed crop target. If the crop never produced that file, the
            // upload is skipped.
            file=new File(SDUrl.singleton(UserSetMsgActivity.this).getSDUrl()+
                    "/tll/Camera/IMG_tllheader.JPEG");
            if(file.exists()){
                showAnim();
                UserHttp.upUserHeader(file, new ReListener(UserSetMsgActivity.this) {
                    @Override
                    public void result(int code, Object result) {
                        hideAnim();
                        switch (code){
                            case 0:
                                // On code 0 the local cropped file is decoded at the view's size
                                // for display. The result, cast to a String URL, replaces
                                // "uheadimg" in the shared record.
                                Bitmap bitmap= BitmapUtils.getBitmapBySD(file,img_setmsg_photo.getWidth(),img_setmsg_photo.getHeight());
                                img_setmsg_photo.setImageBitmap(bitmap);
                                String url= (String) result;
                                JsUtils.putJsobjectString(CustomApp.getUserMsg(),"uheadimg",url);
                                break;
                            default:
                                // The base listener gets the result only for codes other than 0.
                                super.result(code,result);
                                break;
                        }
                    }
                });
            }
        }
    }

    /***
     * 性别选择
     * @param sex
     */
    @Override
    public void savecallback(String sex) {
        // The sex popup passes only the chosen value, so upUserInfo gets null for the other three
        // fields.
        setUserSex(null,null,sex, null);
    }
    /**
     * 设置用户性别
     */
    private void setUserSex(String unickname,String usay,final String usex,String uage) {
        if(StringUtils.strIsNull(usex)){
            return;
        }
        String oldusex=JsUtils.getValueByName("usex",CustomApp.getUserMsg());
        // A request is sent only if no sex is stored yet or the trimmed choice differs from it.
        // For example, stored "男" and a new choice of "男" send nothing and leave the animation
        // hidden.
        if(StringUtils.strIsNull(oldusex)||!oldusex.equals(usex.trim())){
            showAnim();
            UserHttp.upUserInfo(unickname,usay,usex,uage,new ReListener(UserSetMsgActivity.this){
                @Override
                public void result(int code, Object result) {
                    super.result(code,result);
                    hideAnim();
                    switch (code){
                        case 0:
                            //重新更新getuserMsg内的信息
                            JsUtils.putJsobjectString(CustomApp.getUserMsg(),"usex",usex);
                            ViewUtils.setTextViewText(tv_setmsg_sex,JsUtils.getValueByName("usex",CustomApp.getUserMsg()),"男");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each clickable row opens its own editor. The back icon shares finalOpereation with the
        // hardware back key.
        switch (v.getId()){
            case R.id.iv_back_usersetmsg:
                finalOpereation();
                break;
            case R.id.re_setmsg_photo:
                selectHeaderPhone();
                break;
            case R.id.re_setmsg_nickname:
                // Opens the nickname dialog with its input field shown; the entered text comes
                // back through entryCallBack under the tag "昵称".
                new CustomDialog(UserSetMsgActivity.this,"昵称")
                        .setTitle("编辑昵称").setTv_msg_dialog_text("昵称长度不超过10个字").setEd_input_dialog_show(true).setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green).setCallBack(UserSetMsgActivity.this)
                        .showDialog();
                break;
            case R.id.re_setmsg_sex:
                // The sex picker is a popup anchored to its row, and the chosen value arrives in
                // savecallback.
                new CustomSelectShareDialog(this, this).showPopupWindow(re_setmsg_sex);
                break;
            case R.id.re_setmsg_age:
                // The age dialog shows an input field, and entryCallBack passes its text to
                // setUserAge under the tag "年龄".
                new CustomDialog(UserSetMsgActivity.this,"年龄")
                        .setTitle("设置年龄").setEd_input_dialog_show(true).setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定").setEntryColor(R.color.dialog_light_green).setCallBack(UserSetMsgActivity.this)
                        .showDialog();
                break;
            case R.id.re_setmsg_vipright:
                // The VIP row only opens UserOpenVipActivity and changes nothing on this screen.
                ActivityJump.toActivity(this,UserOpenVipActivity.class);
                break;
            default:break;
        }
    }

    private void finalOpereation() {
        // Calls UpDataFactroy with the tag "usermsgupdata" before closing the screen, on both exit
        // routes.
        UpDataFactroy.UpDataUrl("usermsgupdata");
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                //返回键
                finalOpereation();
                break;
            default:break;
        }
        // The base handler still runs after finalOpereation, for the back key and for every other
        // key code.
        return super.onKeyDown(keyCode,event);
    }
}
