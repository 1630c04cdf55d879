/*
 * Shows a bottom-positioned AlertDialog with three share targets (WeChat friend, WeChat moments
 * and QQ) and a cancel button, and shares through the Umeng social SDK. The constructor runs the
 * Init steps in a fixed order: create the result listener, inflate and find the views, then attach
 * click listeners. On each share, the title, text, link and image are read from an optional
 * getShareMsgCallBack, and each falls back to a built-in default when there is no callback or it
 * returns an empty value. Every share outcome closes the dialog and shows a toast.
 */
package com.privorix.tll.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.BitmapUtils;
import com.privorix.tll.utils.Net;
import com.privorix.tll.utils.ScreenUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ToasUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class CustomShareDialog implements Init,View.OnClickListener{
	private Context context;
	private AlertDialog alertDialog;
	private View view;
	private RelativeLayout  rl_wxshare_mettlepg,rl_friendshare_mettlepg,
	rl_sineshare_mettlepg;
	private TextView tv_quit_share;
	/**
	 * One listener instance serves every share action started by this dialog.
	 */
	private umSListener umSListener;

	public CustomShareDialog(Context context) {
		this.context = context;
		// viewInit must run before listenerInit, because listenerInit attaches listeners to the
		// views that viewInit finds.
		dataInit();
		viewInit();
		listenerInit();
		data_viewInit();
	}

	@Override
	public void dataInit() {
		umSListener = new umSListener();
	}

	@Override
	public void viewInit() {
		// The dialog is created here but only sized and given content in showShareDialog.
		alertDialog = new AlertDialog.Builder(context).create();
		view = LayoutInflater.from(context).inflate(R.layout.layout_share, null);
		
		rl_wxshare_mettlepg = (RelativeLayout) view.findViewById(R.id.rl_wxshare_mettlepg);
		rl_friendshare_mettlepg = (RelativeLayout) view.findViewById(R.id.rl_friendshare_mettlepg);
		rl_sineshare_mettlepg = (RelativeLayout) view.findViewById(R.id.rl_sineshare_mettlepg);
		tv_quit_share = (TextView) view.findViewById(R.id.tv_quit_share);
	}

	@Override
	public void listenerInit() {
		rl_wxshare_mettlepg.setOnClickListener(this);
		rl_friendshare_mettlepg.setOnClickListener(this);
		rl_sineshare_mettlepg.setOnClickListener(this);
		tv_quit_share.setOnClickListener(this);
	}

	@Override
	public void data_viewInit() {
	}
	
	public void showShareDialog(){
		if(!alertDialog.isShowing()){
			alertDialog.show();
			// Height is screen height / 3.5 and y is screen height minus that height; for a 1920
			// px screen, h = 548 and y = 1372, pushing the dialog toward the bottom edge.
			int h = (int) (ScreenUtils.getScreen_h(context)/3.5);
			WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
			params.width = ScreenUtils.getScreen_w(context);
			params.height = h;
			params.y = ScreenUtils.getScreen_h(context)-h;
			params.x = 0;
			alertDialog.getWindow().setAttributes(params);
			// The content view is set after show(), because AlertDialog installs its own layout
			// when first shown and would replace content set earlier.
			alertDialog.setContentView(view);
		}
	}
	
	public void hideShareDialog(){
		if(alertDialog.isShowing()){
			alertDialog.dismiss();
		}
	}

	//提供接口
	public interface getShareMsgCallBack{
		String getShareUrl();
		String getShareImage();
		String getShareText();
		String getShareTitle();
	}
	/**
	 * Optional; the setter has the same name as the getter and differs only by its parameter.
	 */
	private getShareMsgCallBack getShareMsgCallBack;
	public getShareMsgCallBack getShareMsgCallBack() {
		return getShareMsgCallBack;
	}
	/**
	 * Replaces any previous callback, and passing null brings back the built-in defaults.
	 */
	public void getShareMsgCallBack(getShareMsgCallBack getShareMsgCallBack) {
		this.getShareMsgCallBack = getShareMsgCallBack;
	}

	@Override
	public void onClick(View v) {
		// The network check runs before the switch, so when the state is 0, even the cancel button
		// takes this path, which toasts and closes the dialog.
		if(Net.getNetworkState(context)==0){
			ToasUtils.toastLong(context, "请联网");
			hideShareDialog();
			return;
		}
		switch (v.getId()) {
		case R.id.rl_wxshare_mettlepg://微信好友
			shareMsg(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.rl_friendshare_mettlepg://朋友圈
			shareMsg(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.rl_sineshare_mettlepg://qq
			shareMsg(SHARE_MEDIA.QQ);
			break;
		case R.id.tv_quit_share:
			hideShareDialog();
			break;
		}
	}
	
	/**
	 * Success, failure and cancellation all close the dialog first, then show a toast naming the
	 * result.
	 */
	class umSListener implements UMShareListener{

		@Override
		public void onResult(SHARE_MEDIA platform) {
			hideShareDialog();
			ToasUtils.toastLong(context, "分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			hideShareDialog();
			ToasUtils.toastLong(context, "分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			hideShareDialog();
			ToasUtils.toastLong(context, "分享取消");
		}
	}
	
	private void shareMsg(SHARE_MEDIA share_media){
		UMImage umImage = getShareImage();
		if(umImage==null){
			ToasUtils.toastLong(context, "图片存储路径错误！");
			return;
		}
		
		// The loader dialog is handed to the SDK through its static Config.dialog field rather
		// than being shown here.
		ProgressDialog dialog = new CustomLoaderP(context);
		dialog.setMessage("跳转中...");
		Config.dialog = dialog;
		
	
		// ShareAction needs an Activity, so a non-Activity Context throws ClassCastException here.
		new ShareAction((Activity) context)
			.setPlatform(share_media)
				.setCallback(umSListener)
					.withTitle(getTitle())
						.withText(gettext())
							.withTargetUrl(getUrl())
								.withMedia(umImage)
									.share();
	}
	
	/**
	 * Same pattern as gettext and getTitle: ask the callback, and if the answer is null or empty
	 * by StringUtils.strIsNull, use the fixed default.
	 */
	private String getUrl(){
		String path = "";
		if(getShareMsgCallBack()!=null){
			path = getShareMsgCallBack().getShareUrl();
		}
		if(StringUtils.strIsNull(path)){
			path = "https://share.example";
		}
		return path;
	}
	
	private String gettext(){
		String path = "";
		if(getShareMsgCallBack()!=null){
			path = getShareMsgCallBack().getShareText();
		}
		if(StringUtils.strIsNull(path)){
			path = "童乐乐-----快乐同在";
		}
		return path;
	}
	
	private String getTitle(){
		String path = "";
		if(getShareMsgCallBack()!=null){
			path = getShareMsgCallBack().getShareTitle();
		}
		if(StringUtils.strIsNull(path)){
			path = "童乐乐";
		}
		return path;
	} 
	
	/**
	 * An empty path falls back to the bundled logo bitmap, and otherwise the string itself is
	 * given to UMImage.
	 */
	private UMImage getShareImage(){
		String path = "";
		if(getShareMsgCallBack()!=null){
			path = getShareMsgCallBack().getShareImage();
		}
		UMImage image = null;
		if(StringUtils.strIsNull(path)){
			Bitmap bitmap = BitmapUtils.getBitmapByDrawableId(context, R.drawable.logo);
			image = new UMImage(context, bitmap);
			
		}else{
			image  = new UMImage(context, path);
		}
		return image;
	}
}
