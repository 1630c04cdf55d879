/*
 * Fetches text from the server with the client inherited from BaseHttp, always by POST, and
 * reports through ReListener: code 0 with the response body on success, 5001 with an error message
 * on failure, and 5002 with a message when the url is empty. The map variant prefixes the server
 * base address to urls that lack it and sends the map as request parameters; with an empty map it
 * delegates to the url-only variant.
 */
package com.privorix.tll.dataloader;

import android.content.Context;

import com.privorix.tll.dataBean.DataBean;
import com.privorix.tll.http.BaseHttp;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.utils.MapUtils;
import com.privorix.tll.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;

public class LoaderNet extends BaseHttp implements ILoader {

	@Override
	public void loaderData(String url, Map<String, String> par, ReListener reListener) {
		getDataByUrl(url, par, reListener);
	}

	@Override
	public void saveDataSQL(Context context, DataBean bean, Map<String, String> par, ReListener reListener) {

	}

	public void getDataByUrl(String url, Map<String, String> map, final ReListener reListener) {
		if (StringUtils.strIsNull(url)) {
			reListener.result(5002, "\u4e0a\u4f20\u6570\u636e\u4e0d\u5b8c\u6574");
			return;
		} else if (!url.contains("https://server.example")) {
			url = "https://server.example" + url;
		}
		if (MapUtils.mapIsNull(map)) {
			getDataByUrl(url, reListener);
		} else {
			RequestParams params = MapUtils.changMapToParams(map);
			// The handler runs asynchronously, so the listener is called after this method has
			// returned.
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					reListener.result(5001, "\u7f51\u7edc\u9519\u8bef");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					reListener.result(0, responseString);
				}
			});
		}
	}

	/**
	 * Posts without parameters and without prefixing the url, so a caller using this overload
	 * directly must pass a full address.
	 */
	public void getDataByUrl(String url, final ReListener reListener) {
		if (StringUtils.strIsNull(url)) {
			reListener.result(5002, "\u4e0a\u4f20\u6570\u636e\u4e0d\u5b8c\u6574");
			return;
		}
		client.post(url, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				reListener.result(5001, "\u7f51\u7edc\u9519\u8bef");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				reListener.result(0, responseString);
			}
		});
	}

}
