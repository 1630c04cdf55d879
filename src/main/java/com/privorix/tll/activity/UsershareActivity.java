/*
 * Shows the user's invite counts and opens a share dialog carrying an invite link. The stats
 * request starts in dataInit, but the views are found later. So two flags gate data_viewInit:
 * isData marks that the reply arrived and isView that the views are ready, and whichever side
 * finishes last fills the counts and hides the loader. The share dialog pulls its title, text,
 * link and image back through the callback methods. The text and link read the invite code from
 * the same reply object, so those two depend on the reply holding a code.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.customview.CustomShareDialog_invite;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.Net;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.ViewUtils;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;

/**
 * UsershareActivity.java
 *
 */
public class UsershareActivity extends Activity implements View.OnClickListener,Init,CustomShareDialog_invite.getShareMsgCallBack{
	private ImageView img_user_share_back,iv_loader_share;
	private TextView tv_user_share_invite,tv_user_share_jdnum,tv_user_share_sharenum;
	private CustomShareDialog_invite shareDialog;
	private JSONObject jsonObject;

	private boolean 
	isData=false,
	isView=false;
	private LoaderAnim loaderAnim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_share);

		dataInit();
		viewInit();
		listenerInit();
		data_viewInit();

	}
	/**
	 * 初始化数据
	 */
	@Override
	public void dataInit() {
		loaderAnim=new LoaderAnim(this);
		shareDialog=new CustomShareDialog_invite(this);
		// The reply handler sets isData even when the request fails, so the loader can stop.
		// jsonObject is replaced only when code is 0; otherwise it keeps its earlier value, which
		// is null on the first load.
		UserHttp.shareFrend(new ReListener(this){
			@Override
			public void result(int code, Object result) {
				isData=true;
				TestUtils.sys("-------------------------->"+result.toString());
				if(code==0){
					jsonObject=(JSONObject)result;
				}
				// If the views are not ready yet, listenerInit fills them later instead, once it
				// sets isView.
				if(isView){
					data_viewInit();
				}
				super.result(code, result);
			}
		});
	}
	/**
	 * 初始化View
	 */
	@Override
	public void viewInit() {
		img_user_share_back=(ImageView)findViewById(R.id.img_user_share_back);
		iv_loader_share=(ImageView)findViewById(R.id.iv_loader_share);
		tv_user_share_invite=(TextView)findViewById(R.id.tv_user_share_invite);
		tv_user_share_jdnum=(TextView)findViewById(R.id.tv_user_share_jdnum);
		tv_user_share_sharenum=(TextView)findViewById(R.id.tv_user_share_sharenum);

	}
	/**
	 * 初始化监听事件
	 */
	@Override
	public void listenerInit() {
		img_user_share_back.setOnClickListener(this);
		tv_user_share_invite.setOnClickListener(this);
		// Registers this activity as the dialog's source for share title, text, link and image.
		shareDialog.getShareMsgCallBack(this);

		// Set only after the listeners are attached, so a reply handled from now on can fill the
		// views directly.
		isView=true;
		if(isData){
			data_viewInit();
		}else{
			showAnim();
		}

	}
    @Override
    protected void onResume() {
        // Hides any share dialog still showing whenever this screen resumes.
        if(shareDialog!=null){
            shareDialog.hideShareDialog();
        }
        super.onResume();
    }

	private void showAnim(){
		ViewUtils.setViewVisable(iv_loader_share, View.VISIBLE);
		loaderAnim.showLoaderAnim(iv_loader_share);
	}
	/**
	 * 数据填充
	 */
	@Override
	public void data_viewInit() {
		// onCreate calls this too: until both flags are set the loader keeps turning.
		if(!isData||!isView){
			return;
		}
		hideAnim();

		ViewUtils.setTextViewText(
				tv_user_share_sharenum,
				JsUtils.getValueByName("count", jsonObject),
				"0","","个");
		ViewUtils.setTextViewText(
				tv_user_share_jdnum,
				JsUtils.getValueByName("jdou", jsonObject),
				"0","","个");

		// Without an invite code, getShareUrl and getShareText return null, so the invite button
		// is made neither focusable nor clickable.
		if(StringUtils.strIsNull(JsUtils.getValueByName("ucode", jsonObject))){
			tv_user_share_invite.setFocusable(false);
			tv_user_share_invite.setClickable(false);
		}else{
			tv_user_share_invite.setFocusable(true);
			tv_user_share_invite.setClickable(true);
		}
	}
	private void hideAnim(){
		ViewUtils.setViewVisable(iv_loader_share, View.GONE);
		loaderAnim.hidleLoaderAnim(iv_loader_share);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_user_share_back://返回
			finish();
			break;
		case R.id.tv_user_share_invite://邀请好友
			// 判断是否有网络
			if(Net.getNetworkState(this)==0){
				ToasUtils.toastLong(this, "请检查网络！");
				return;
			}

		        shareDialog.showShareDialog();

			break;

		default:
			break;
		}

	}
	/**
	 * 获取分享标题
	 * @return
	 *
	 */
	@Override
	public String getShareTitle(int x) {
		String ShareTitle="";
		// Keys 1 and 3 give the short title and key 2 the long one with the offer. Any other key
		// returns an empty string.
		switch (x) {
		case 1:
			ShareTitle="童乐乐 - 儿童游乐通行证";
			break;
		case 2:
			ShareTitle="童乐乐 - 儿童游乐通行证.新用户0.01元畅玩全城儿童游乐1天！童乐乐，专属儿童的游乐通行证。";
			break;
		case 3:
			ShareTitle="童乐乐 - 儿童游乐通行证";
			break;
		}

		return ShareTitle;
	}
	/**
	 * 获取分享链接
	 * @return
	 *
	 */
	@Override
	public String getShareUrl() {
		String shareCode=JsUtils.getValueByName("ucode", jsonObject);
		// Returns null when there is no code. Otherwise it appends the code as the ucode query
		// parameter of the share page address.
		return StringUtils.strIsNull(shareCode)?null:"https://share.example/myapp/share/share_umobile.html?ucode="+shareCode;
	}

	/**
	 * 获取分享宣传语
	 * @return
	 *
	 */
	@Override
	public String getShareText(int x) {
		String shareCode=JsUtils.getValueByName("ucode", jsonObject),
				ShareText="";

		// A missing code gives null for every key. With a code, keys 1 and 3 give the same slogan,
		// and any other key, such as 2, returns an empty string.
		if(StringUtils.strIsNull(shareCode)){
			ShareText=null;
		}else{
			switch (x) {
			case 1:
				ShareText="全城海量儿童游乐资源，会员免费玩，家长必备APP！";
				break;
			case 3:
				ShareText="全城海量儿童游乐资源，会员免费玩，家长必备APP！";
				break;
			}
		}

		return ShareText;
	}
	/**
	 * 获取分享封面图片
	 * @return
	 *
	 */
	@Override
	public String getShareImage() {

		return "null";
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the activity result to UMShareAPI, the share library the dialog uses.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
