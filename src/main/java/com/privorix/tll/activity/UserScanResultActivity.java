/*
 * Shows the outcome of checking a scanned venue code. dataInit reads the "vid" extra and sends it
 * to UserHttp.QrScan, and the callback stores either the JSON text or the error text along with
 * the code. listenerInit marks the views ready, and data_viewInit acts only once both steps are
 * done. On code 0 it fills in the reservation details; on any other code it shows the error as a
 * toast, opens the venue's detail web page and closes.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;

import org.json.JSONObject;

public class UserScanResultActivity extends Activity implements View.OnClickListener,Init {

	private TextView tv_user_check_name,
	                tv_user_check_number,
	                tv_user_check_project,
	                tv_user_check_time,
	                tv_user_check,
	                tv_errmsg_scan;

	private ImageView img_ckeck_result,img_user_check_back,iv_loader_checkok;
	
	private LinearLayout li_ck_succeed_concent;

	/**
	 * Venue id from the intent, used both for the scan request and for the venue page link on
	 * failure.
	 */
	private String vid;
	/** 成功的得到的 Json格式 */
	private String jsonString;
	
	/**
	 * Error text from a failed callback, shown as a toast by showErrView().
	 */
	private String resulterr;
	
	private boolean isData,isView;
	
	/**
	 * Result code from the callback; 0 selects the success view in data_viewInit, and any other
	 * value selects the error path.
	 */
	private int code;
	
	private LinearLayout ll_show_checkok;
	
	private LoaderAnim loaderAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_scan);
		dataInit();
		viewInit();
		listenerInit();
	}

	@Override
	public void dataInit() {
		code = 0;
		loaderAnim = new LoaderAnim(this);
		isData = false;
		isView = false;
		vid = getIntent().getStringExtra("vid");
		// finish() does not end onCreate, so viewInit and listenerInit still run; isData stays
		// false, so nothing is rendered before the screen closes.
		if(StringUtils.strIsNull(vid)){
			finish();
		}else{
			UserHttp.QrScan(vid,new ReListener(this) {
				@Override
				public void result(int code, Object result) {
					if(code == 0){
						// On success the result is a JSON string that showNormolView parses later,
						// and the "reserver" data is flagged for refresh.
						jsonString = (String) result;
						TestUtils.sys("---------------------->"+jsonString);
						UpDataFactroy.UpDataUrl("reserver");
					}else{
						resulterr = (String) result;
					}
					// The field is qualified because the callback's code parameter shadows it.
					UserScanResultActivity.this.code = code;
					isData = true;
					data_viewInit();
				}
			});
			
		}
	}

	

	@Override
	public void viewInit() {
		img_user_check_back = (ImageView) findViewById(R.id.img_user_check_back);
		img_ckeck_result = (ImageView) findViewById(R.id.img_ckeck_result);
		li_ck_succeed_concent = (LinearLayout) findViewById(R.id.li_ck_succeed_concent);
		tv_user_check_number = (TextView) findViewById(R.id.tv_user_check_number);
		tv_user_check_project = (TextView) findViewById(R.id.tv_user_check_project);
		tv_user_check_time = (TextView) findViewById(R.id.tv_user_check_time);
		tv_user_check_name = (TextView) findViewById(R.id.tv_user_check_name);
		tv_user_check = (TextView) findViewById(R.id.tv_user_check);
		tv_errmsg_scan = (TextView) findViewById(R.id.tv_errmsg_scan);
		ll_show_checkok = (LinearLayout) findViewById(R.id.ll_show_checkok);
		iv_loader_checkok = (ImageView) findViewById(R.id.iv_loader_checkok);
	}

	

	@Override
	public void listenerInit() {
		img_user_check_back.setOnClickListener(this);
		tv_user_check.setOnClickListener(this);
		// The details container stays hidden and the loader runs until data_viewInit has both the
		// data and the views.
		ll_show_checkok.setVisibility(View.GONE);
		isView = true;
		showAnim();
		data_viewInit();
	}
	
	@Override
	public void data_viewInit() {
		if(isData && isView){
			hideAnim();
			if (code == 0) {
				showNormolView();
			} else {
				showErrView();
			}
		}
	}
	
	/**
	 * Overload that, once both flags are set, hides the loader and switches to the error text
	 * layout instead of the toast-and-close path.
	 */
	public void data_viewInit(String msg) {
		if(isData && isView){
			hideAnim();
			showErrView(msg);
		}
	}
	
	private void showNormolView(){
		ll_show_checkok.setVisibility(View.VISIBLE);
		ViewUtils.setViewVisable(li_ck_succeed_concent,
				View.VISIBLE);
		ViewUtils.setViewVisable(tv_errmsg_scan, View.GONE);
		img_ckeck_result.setImageDrawable(this.getResources().getDrawable(
				R.drawable.checksucceed));
		// Reservation number, item and name are read from the stored JSON by key.
		JSONObject object = JsUtils.getJsobjectByJsString(jsonString);
		ViewUtils.setTextViewText(tv_user_check_number,
				JsUtils.getValueByName("recode",object));
		ViewUtils.setTextViewText(tv_user_check_project,
				JsUtils.getValueByName("reservename",object));
		ViewUtils.setTextViewText(tv_user_check_name,
				JsUtils.getValueByName("renames",object));
		String restartime = JsUtils.getValueByName("restartime",object);
		String reendtime = JsUtils.getValueByName("reendtime",object);
		// Start and end times are shown in red, joined by "到".
		tv_user_check_time.setText(Html.fromHtml(" <font color=red>" 
				+ restartime + "</font> "+"到"+" <font color=red>" + reendtime + "</font> "));
	}
	
	private void showErrView(){
		ToasUtils.toastLong(this, resulterr);
		// The vid is appended to the venue detail path, so the user lands on that venue's page
		// just before this screen closes.
		WebTransFactroy.transToUrl(this, "/myapp/venuewap/venue_detail.html?vid="+vid);
		finish();
	}
	
	private void showErrView(String msg){
			ViewUtils.setViewVisable(li_ck_succeed_concent,
					View.GONE);
			ViewUtils.setViewVisable(tv_errmsg_scan, View.VISIBLE);
			ViewUtils.setViewVisable(ll_show_checkok,
					View.VISIBLE);
	}
	
	private void showAnim(){
		ViewUtils.setViewVisable(iv_loader_checkok, View.VISIBLE);
		loaderAnim.showLoaderAnim(iv_loader_checkok);
	}
	
	private void hideAnim(){
		ViewUtils.setViewVisable(iv_loader_checkok, View.GONE);
		loaderAnim.hidleLoaderAnim(iv_loader_checkok);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_user_check_back:
			finish();
			break;
		// Both the back icon and the confirm text simply close the screen.
		case R.id.tv_user_check:
			finish();
			break;
		default:
			break;
		}
	}

}
