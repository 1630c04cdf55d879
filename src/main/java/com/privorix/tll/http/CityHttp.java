/*
 * Posts area and venue queries to the server and hands each outcome to a ReListener. loaderArea
 * parses the reply itself and passes the whole object on, using its statu field as the code. The
 * other two methods leave parsing to JsUtils.getResult with a key name. Transport failures and
 * unparsable replies report 5001, and missing venue input reports 5002 without sending anything.
 */
package com.privorix.tll.http;

import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.MapUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CityHttp extends BaseHttp {
	/**
	 * 以城市为首的地域信息
	 */
	public static void loaderArea(final ReListener reListener) {
		String url = "https://api.example/app.php/area/all";
		client.post(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// The code comes from the reply's statu field, and the full object, not a
					// subfield, is passed on. A reply without statu throws JSONException and lands
					// in the catch below.
					reListener.result(jsonObject.getInt("statu"),
							jsonObject);
				} catch (JSONException e) {
					reListener.result(5001, "网络错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				reListener.result(5001, "网络错误");
			}
		});
	}

	/**
	 * 城市列表
	 */
	public static void loaderCityList(final ReListener reListener) {
		String url = "https://api.example/app.php/area/citys";
		client.post(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Parsing and status reporting are left to JsUtils.getResult, keyed by "ob".
				JsUtils.getResult(responseString, "ob", reListener);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				reListener.result(5001, "网络错误");
			}
		});
	}

	/**
	 * 获取场地的经纬度地址
	 */
	public static void LoaderVenue(Map<String, String> map,
			final ReListener reListener) {
		// Both a null map and a map whose built parameter string StringUtils.strIsNull flags count
		// as incomplete input, so no request goes out.
		if (map == null) {
			reListener.result(5002, "上传数据不完整");
		} else {
			String par = MapUtils.changMapToUrlString(map);
			if (StringUtils.strIsNull(par)) {
				reListener.result(5002, "上传数据不完整");
			} else {
				// par is appended right after ".json" with no separator added here, so any "?"
				// must come from MapUtils.changMapToUrlString. The post then carries no body.
				String url = "https://api.example"
						+ "/app/venue/venue_addr_info.json" + par;
				TestUtils.sys("-------------------->" + url);
				client.post(url, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						TestUtils.sys("----------------------->"
								+ responseString);
						// Unlike the city list, the venue reply is read under the key "arr".
						JsUtils.getResult(responseString, "arr",
								reListener);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						reListener.result(5001, "网络错误");
					}
				});
			}
		}
	}
}
