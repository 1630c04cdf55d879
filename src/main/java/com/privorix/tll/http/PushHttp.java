/*
 * Registers the device's push channel id with the server under bptype "0", in two variants.
 * bindChannelIdOnLogin appends the user token to the URL and, on a statu of 0, sets
 * CustomApp.pushbind to true. bindChannelId posts the same parameters without a token and changes
 * no state. Neither variant reports anything to a caller.
 */
package com.privorix.tll.http;

import com.privorix.tll.CustomApp;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送相关的网络请求
 * 
 */
public class PushHttp extends BaseHttp {
	/**
	 * 登录之后绑定
	 * @param bpchannelid
	 */
	public static void bindChannelIdOnLogin(String bpchannelid) {
		// A null or blank channel id means no request is made.
		if (!StringUtils.strIsNull(bpchannelid)) {
			String bptype = "0";
			RequestParams params = new RequestParams();
			params.put("bptype", bptype);
			params.put("bpchannelid", bpchannelid);
			// The token is taken at call time, so this variant only binds to a user if someone is
			// logged in then.
			String url = "https://api.example/app/Push/putDev.json?token=" + CustomApp.getUserToken();
			client.post(url, params, new TextHttpResponseHandler() {
				// Transport failures are ignored, which leaves pushbind unchanged.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						// Only statu 0 marks the binding as done. Any other code, or a reply that
						// fails to parse, leaves pushbind as it was.
						if (jsonObject.getInt("statu") == 0) {
							CustomApp.pushbind = true;//绑定完成
							TestUtils.sys("--------------->推送绑定成功");
						}
					} catch (JSONException e) {
					}
				}
			});
		}
	}
	
	public static void bindChannelId(String bpchannelid) {
		if (!StringUtils.strIsNull(bpchannelid)) {
			String bptype = "0";
			RequestParams params = new RequestParams();
			params.put("bptype", bptype);
			params.put("bpchannelid", bpchannelid);
			// Same endpoint without a token, and success here never touches pushbind.
			String url = "https://api.example/app/Push/putDev.json";
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						if (jsonObject.getInt("statu") == 0) {
							TestUtils.sys("--------------->无token绑定成功");
						}
					} catch (JSONException e) {
					}
				}
			});
		}
	}
}
