/*
 * Wraps the shared client inherited from BaseHttp in three POST helpers that report back through a
 * single ReListener.result(status, value) callback. Each one first rejects a URL that
 * StringUtils.strIsNull flags, answering 5002 synchronously before any request is made. It then
 * posts and maps the handler's outcome to 5001 on failure, or to 0 with the response body on
 * success. The map overload turns its entries into request parameters and hands off to the plain
 * overload when MapUtils.mapIsNull reports the map empty.
 */
package com.privorix.tll.http;

import com.privorix.tll.utils.MapUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;

public class WebHttp extends BaseHttp {

    public static void getDataByUrl(final String urlpath, final ReListener reListener) {
        if (StringUtils.strIsNull(urlpath)) {
            reListener.result(5002, "上传数据不完整");
            return;
        }
        client.post(urlpath, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                TestUtils.sys("----getDataByUrl--------onSuccess--------->" + s);
                reListener.result(0, s);
            }
        });
    }

    public static void getHtmlByUrl(final String url, final ReListener reListener){
        if (StringUtils.strIsNull(url)) {
            reListener.result(5002, "上传数据不完整");
            return;
        }
        // Posts an empty parameter set, so the request carries no form fields.
        RequestParams params = new RequestParams();
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                reListener.result(0, s);
            }
        });
    }

    public static void getDataByUrl(final String urlpath, Map<String, String> map,
                                    final ReListener reListener) {
        if (StringUtils.strIsNull(urlpath)) {
            reListener.result(5002, "上传数据不完整");
            return;
        }
        // An empty map goes through the no-parameter overload, so the same status codes come back.
        if (MapUtils.mapIsNull(map)) {
            getDataByUrl(urlpath, reListener);
            return;
        }
        RequestParams params = MapUtils.changMapToParams(map);
        client.post(urlpath, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                reListener.result(0, s);
            }
        });
    }
}
