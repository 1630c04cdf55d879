/*
 * Declares the two operations each loader strategy offers: fetching data for a url and its
 * parameters through a ReListener, and storing a DataBean locally.
 */
package com.privorix.tll.dataloader;

import android.content.Context;

import com.privorix.tll.dataBean.DataBean;
import com.privorix.tll.http.ReListener;

import java.util.Map;

public interface ILoader {
	public void loaderData(String url, Map<String, String> par, ReListener reListener);

	public void saveDataSQL(Context context, DataBean bean, Map<String, String> par, ReListener reListener);

}
