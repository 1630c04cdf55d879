/*
 * Sends the two payment steps, an application for a vcid and then a confirmation for a bid, to the
 * server. Each step checks login first and then its argument, and only then posts. The user token
 * travels in the query string and the id in the POST body. Replies go through JsUtils.getResult,
 * and transport failures report 5001.
 */
package com.privorix.tll.http;

import com.privorix.tll.CustomApp;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class PayHttp extends BaseHttp {
	/**
	 * 支付申请接口
	 */
	public static void pay_ask(String vcid, final ReListener reListener) {
		// Login is tested before the argument, so a logged-out call with an empty vcid reports
		// 5000, not 5002.
		if (!CustomApp.isLogin()) {
			reListener.result(5000, "未登录");
		} else if (StringUtils.strIsNull(vcid)) {
			reListener.result(5002, "上传数据不完整");
		} else {
			String url = "https://api.example/app/pay/pay_ask.json?token="
					+ CustomApp.getUserToken();
			RequestParams params = new RequestParams();
			params.put("vcid", vcid);
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					reListener.result(5001,
							"网络错误");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					TestUtils.sys("支付申请的返回值---->" + responseString);
					// The application reply is read under the key "ob".
					JsUtils.getResult(responseString, "ob", reListener);
				}
			});
		}
	}

	/**
	 * 确认支付接口
	 */
	public static void payEntry(String bid, final ReListener reListener) {
		// Same order of checks as pay_ask: 5000 takes precedence over 5002.
		if (!CustomApp.isLogin()) {
			reListener.result(5000, "未登录");
		} else if (StringUtils.strIsNull(bid)) {
			reListener.result(5002, "上传数据不完整");
		} else {
			RequestParams params = new RequestParams();
			params.put("bid", bid);
			String url = "https://api.example/app/pay/pay_ok.json?token="
					+ CustomApp.getUserToken();
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					reListener.result(5001,
							"网络错误");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					TestUtils.sys("支付确认的返回值---->" + responseString);
					// The confirmation reply is read under "s", not "ob".
					JsUtils.getResult(responseString, "s", reListener);
				}
			});
		}
	}
}
