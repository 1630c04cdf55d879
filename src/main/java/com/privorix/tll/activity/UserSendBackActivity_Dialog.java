/*
 * Dialog that asks the user to confirm and reports the answer back to the activity that opened it.
 * The caller names itself in the "activityname" extra: "DynamicPost" gets a result intent aimed at
 * DynamicPost, and any other name gets one aimed at SendMsgActivity. Each button sets result code
 * 0 with a boolean "type" extra, true for the choose button and false for cancel, and then closes.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.phoneCarm.ui.DynamicPost;
import com.privorix.tll.phoneCarm.ui.SendMsgActivity;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.StringUtils;

public class UserSendBackActivity_Dialog extends Activity implements View.OnClickListener,Init {

	public static final int BACK_ACTIVITY = 10000;
	
	private TextView tv_user_vip_choose,tv_user_vip_cancel;
	
	private String activityname;
	
	private int state=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
     	setContentView(R.layout.user_send_back_dialog);
     	//适配不同   手机的尺寸
		WindowManager m = getWindowManager();  
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		 // The window is scaled to the screen; on a 1080x1920 display the result is 756 wide by
		 // 1632 high.
		 p.height = (int) (d.getHeight() * 0.85); // 高度设置为屏幕的0.85
		 p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
		 getWindow().setAttributes(p);
     	
     	dataInit();
     	viewInit();
     	listenerInit();
	}

	@Override
	public void dataInit() {
		activityname=getIntent().getStringExtra("activityname");
		// Without an activityname the dialog closes; finish() does not stop onCreate, so viewInit
		// and listenerInit still run.
		if(StringUtils.strIsNull(activityname)){
			finish();
		}
	}

	@Override
	public void viewInit() {
		
		tv_user_vip_choose = (TextView) findViewById(R.id.tv_user_vip_choose);
		tv_user_vip_cancel = (TextView) findViewById(R.id.tv_user_vip_cancel);
	}

	@Override
	public void listenerInit() {
		 tv_user_vip_choose.setOnClickListener(this);
		 tv_user_vip_cancel.setOnClickListener(this);
	}

	@Override
	public void data_viewInit() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_user_vip_choose:
			// Only the exact name "DynamicPost" picks DynamicPost; every other name falls through
			// to SendMsgActivity.
			if(activityname.equals("DynamicPost")){
			    Intent intent = new Intent(UserSendBackActivity_Dialog.this, DynamicPost.class);
			    intent.putExtra("type", true);
			    setResult(0, intent);
			}else{
			    Intent intent = new Intent(UserSendBackActivity_Dialog.this, SendMsgActivity.class);
			    intent.putExtra("type", true);
			    setResult(0, intent);
			}
			    finish();
			 
			break;
		case R.id.tv_user_vip_cancel:
			
			if(activityname.equals("DynamicPost")){
			    Intent intent = new Intent(UserSendBackActivity_Dialog.this, DynamicPost.class);
			    intent.putExtra("type", false);
			    setResult(0, intent);
			}else{
			    Intent intent = new Intent(UserSendBackActivity_Dialog.this, SendMsgActivity.class);
			    intent.putExtra("type", false);
			    setResult(0, intent);
			}
			finish();
			 
			break;
			default:
			break;
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        // The result is set twice, and setResult replaces the earlier one, so the caller
	        // receives type=false, the same as cancel. The key is then still passed on to
	        // super.onKeyDown.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	if(activityname.equals("DynamicPost")){
				    Intent intent = new Intent(UserSendBackActivity_Dialog.this, DynamicPost.class);
				    intent.putExtra("type", true);
				    setResult(0, intent);
				}else{
				    Intent intent = new Intent(UserSendBackActivity_Dialog.this, SendMsgActivity.class);
				    intent.putExtra("type", true);
				    setResult(0, intent);
				}
	        	if(activityname.equals("DynamicPost")){
				    Intent intent = new Intent(UserSendBackActivity_Dialog.this, DynamicPost.class);
				    intent.putExtra("type", false);
				    setResult(0, intent);
				}else{
				    Intent intent = new Intent(UserSendBackActivity_Dialog.this, SendMsgActivity.class);
				    intent.putExtra("type", false);
				    setResult(0, intent);
				}
	        	finish();
	        }
	        return super.onKeyDown(keyCode, event); } 
}
