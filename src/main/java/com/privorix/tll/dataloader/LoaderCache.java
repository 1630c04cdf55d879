/*
 * Reads and writes cached DataBean records through DataBeanDAO. Both methods build the key the
 * same way, url or bean key with the parameters appended by MapUtils.changMapToNoTokenUrlString,
 * so an entry saved with given parameters is found again by a later load with the same ones.
 * Results reach the caller through the ReListener handed to the DAO.
 */
package com.privorix.tll.dataloader;

import android.content.Context;

import com.privorix.tll.dataBean.DataBean;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.sql.DataBeanDAO;
import com.privorix.tll.utils.MapUtils;

import java.util.Map;

public class LoaderCache implements ILoader {
	private DataBeanDAO dataBeanDAO;

	@Override
	public void loaderData(String url, Map<String, String> par, ReListener reListener) {
		// The DAO is created lazily on first use, from whichever context arrives first, and then
		// reused by both methods.
		if (dataBeanDAO == null) {
			dataBeanDAO = new DataBeanDAO(reListener.getContext());
		}
		String key;
		if (MapUtils.mapIsNull(par)) {
			key = url;
		} else {
			key = url + MapUtils.changMapToNoTokenUrlString(par);
		}
		dataBeanDAO.getDataBean(key, reListener);
	}

	@Override
	public void saveDataSQL(Context context, DataBean bean, Map<String, String> par, ReListener reListener) {
		if (dataBeanDAO == null) {
			dataBeanDAO = new DataBeanDAO(context);
		}
		String key;
		if (MapUtils.mapIsNull(par)) {
			key = bean.getKey();
		} else {
			key = bean.getKey() + MapUtils.changMapToNoTokenUrlString(par);
		}
		bean.setKey(key);
		dataBeanDAO.setDataBean(bean, reListener);
	}

}
