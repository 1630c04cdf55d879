/*
 * Shows a small activity with a resized window and closes it when its one text view is tapped.
 * onCreate sizes the window first, then finds the view, then attaches the listener, which needs
 * the view already found.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.TestUtils;

public class UserVipChooseCityActivity_Dialog extends Activity implements Init,View.OnClickListener {
	private TextView tv_user_vip_choose_city;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_vip_choosecity_dialog);
		dataInit();
		viewInit();
		listenerInit();
	}
	@Override
	public void dataInit() {
		SetWindowSize(1, 0.7);
	}

	@Override
	public void viewInit() {
		tv_user_vip_choose_city=(TextView)findViewById(R.id.tv_user_vip_choose_city);
	}

	@Override
	public void listenerInit() {
		tv_user_vip_choose_city.setOnClickListener(this);
	}

	@Override
	public void data_viewInit() {
		
	}
	@Override
	public void onClick(View v) {
		TestUtils.sys("------------确定------");
		finish();
	}
	/**
	 * The first argument scales the display height and the second the width. dataInit's (1, 0.7)
	 * on a 1080x1920 display gives a window 1920 high by 756 wide.
	 */
	public void SetWindowSize(double high, double weight) {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height=(int) (d.getHeight() * high);
		p.width = (int) (d.getWidth() * weight);
		getWindow().setAttributes(p);
	}
	
	
}
