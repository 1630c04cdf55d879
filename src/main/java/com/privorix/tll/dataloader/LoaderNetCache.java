/*
 * Prefers fresh network data and falls back to the cache. loaderData requests the url through
 * LoaderNet; on success it caches the response when its JSON "statu" field is 0 and passes it to
 * the caller. On a network error it reads the entry from LoaderCache instead, handing back the
 * first DataBean's data with code 0, or the cache's own code and result when that lookup fails
 * too.
 */
package com.privorix.tll.dataloader;

import android.content.Context;

import com.privorix.tll.dataBean.DataBean;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.MapUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoaderNetCache implements ILoader {
	private LoaderCache loaderCache = new LoaderCache();
	private LoaderNet loaderNet = new LoaderNet();

	@Override
	public void loaderData(final String url, final Map<String, String> par, final ReListener reListener) {
		loaderNet.getDataByUrl(url, par, new ReListener(reListener.getContext()) {

			@Override
			public void result(int code, Object result) {
				if (code == 0) {
					saveData(url, par, result, reListener);
					reListener.result(code, result);
				} else {
					// The network error code is not forwarded; the caller sees only the outcome of
					// the cache lookup.
					loaderCache.loaderData(url, par, new ReListener(reListener.getContext()) {

						@Override
						public void result(int code, Object result) {
							if (code == 0) {
								List<DataBean> dblist = (List<DataBean>) result;
								DataBean bean = dblist.get(0);// 当前的缓存信息
								reListener.result(code, bean.getData());
							} else {
								reListener.result(code, result);
							}
						}
					});
				}
			}
		});
	}

	private void saveData(String url, Map<String, String> par, Object result, ReListener reListener) {
		// 缓存本地
		JSONObject object = JsUtils.getJsobjectByJsString((String) result);
		if (object != null) {
			int code = JsUtils.getIntByName("statu", object);
			if (code == 0) {
				DataBean dataBean = new DataBean();
				String key;
				if (MapUtils.mapIsNull(par)) {
					key = url;
				} else {
					key = url + MapUtils.changMapToNoTokenUrlString(par);
				}
				dataBean.setKey(key);
				dataBean.setTime(System.currentTimeMillis());
				dataBean.setData((String) result);
				// The parameters are already part of the key, so null is passed to keep
				// LoaderCache from appending them again.
				saveDataSQL(reListener.getContext(), dataBean, null, null);// key 里已有参数
			}
		}
	}

	@Override
	public void saveDataSQL(Context context, DataBean bean, Map<String, String> par, ReListener reListener) {
		loaderCache.saveDataSQL(context, bean, par, reListener);
	}
}
