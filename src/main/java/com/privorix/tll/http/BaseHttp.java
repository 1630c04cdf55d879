/*
 * Shares one static AsyncHttpClient with every subclass and offers a login guard that reports code
 * 5000 and returns false.
 */
package com.privorix.tll.http;

import com.privorix.tll.CustomApp;
import com.loopj.android.http.AsyncHttpClient;

public class BaseHttp {
	public static AsyncHttpClient client = new AsyncHttpClient();

	protected static boolean isLogin(ReListener reListener) {
		if (!CustomApp.isLogin()) {
			reListener.result(5000, "未登录");
			return false;
		}
		return true;
	}
}
