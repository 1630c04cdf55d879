/*
 * A progress dialog with a custom theme. On creation it uses the fram_press drawable, taken from
 * the constructor's context, as its indeterminate indicator, and taps outside the window do not
 * dismiss it.
 */
package com.privorix.tll.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.privorix.tll.R;

/**
 * 帧动画的加载界面
 * 
 */
public class CustomLoaderP extends ProgressDialog {
	private Context context;
	private CustomLoaderP dialog;
	public CustomLoaderP(Context context) {
		super(context, R.style.theme_customer_progress_dialog);
		this.context=context;
	}

	public CustomLoaderP(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Drawable drawable = context.getResources().getDrawable(R.drawable.fram_press);
		setIndeterminateDrawable(drawable);
		setCanceledOnTouchOutside(false);
		
	}
}
