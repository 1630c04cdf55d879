/*
 * Default result handler that ties callbacks to a Context, which it uses to open the login screen
 * or show a toast.
 */
package com.privorix.tll.http;

import android.content.Context;
import android.content.Intent;

import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.utils.ToasUtils;

public class ReListener {
	public Context context;

	public ReListener(Context context) {
		this.context = context;
	}

	public void result(int statu, Object objs) {
		// Codes 2 and 23 open LoginActivity and return before any toast. Code 0 is silent, and any
		// other code toasts objs.toString().
		if (statu == 2
				|| statu == 23) {
			context.startActivity(new Intent().setClass(context, LoginActivity.class));
			return;
		}
		if (statu != 0) {
			ToasUtils.toastLong(context, objs.toString());
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
