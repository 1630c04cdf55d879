/*
 * Loads JSON from a server URL, with a local database cache as fallback. loader builds a request
 * URL and a cache key, then reads the database when Net reports no network and fetches over
 * WebHttp otherwise. A fetched result that parses and passes the callback's codeDecide goes to
 * dataSuss; otherwise the cache is read, and data() serves rows up to 15 minutes old before
 * falling back to any cached text. allurl and jsonString are shared by these asynchronous steps,
 * so calling loader again before the first call finishes overwrites them.
 */
package com.privorix.tll.utils;

import android.content.Context;

import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.WebHttp;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDataUtlis implements SqlDataBase.GetArrayInterface{

	private Context context;
	private String baseDataUrl;
	private WebDataCallBack webDataCallBack;
	private Map<String, String> map;
	private String allurl;
	private SqlDataBase sql;
	private String jsonString;

	public WebDataCallBack getWebDataCallBack() {
		return webDataCallBack;
	}

	public void setWebDataCallBack(WebDataCallBack webDataCallBack) {
		this.webDataCallBack = webDataCallBack;
	}

	public WebDataUtlis(Context context, String baseUrl) {
		super();
		this.context = context;
		this.baseDataUrl = baseUrl;
		this.sql = new SqlDataBase(context);
	}

	public void loader(Map<String, String> map) {
		loader(MapUtils.changMapToUrlString(map));
	}

	public void loader(String url) {
		jsonString = "";
		
		allurl = getAllUrlByUrl(url);
		String loaderUrl = getUrlByBaseAndParms(baseDataUrl, url);
		TestUtils.sys("-------->loaderloaderloaderData--------->"+loaderUrl);
		if (Net.getNetworkState(context)==0) {
			// 无网络
			// 从数据库得到数据
			loaderDataSql();
		}else{
			// 有网络
			loaderData(loaderUrl);
		}
	}
	
	public void loader() {
		jsonString = "";
		allurl = getAllUrlByUrl("");
		
		String loaderUrl = getUrlByBaseAndParms(baseDataUrl, "");
		TestUtils.sys("-------->loaderloaderloaderData--------->"+loaderUrl);
		if (Net.getNetworkState(context)==0) {
			// 无网络
			// 从数据库得到数据
			loaderDataSql();
		}else{
			// 有网络
			loaderData(loaderUrl);
		}
	}
	
	/**
	 * The token is dropped from the cache key so that requests differing only by token share one
	 * entry; the other params stay in the key.
	 */
	private String getAllUrlByUrl(String url){
		Map<String, String> map = MapUtils.getMapDataByData(url);
		if (map.containsKey("token")) {
			map.remove("token");
		}
		return baseDataUrl+MapUtils.changMapToUrlString(map);
	}
	private void loaderData(String url) {
		WebHttp.getDataByUrl(url, new ReListener(context) {

			@Override
			public void result(int suss,Object data) {
				if (suss==0) {
					jsonString = (String) data;
					TestUtils.sys("--------------------->"+(String)data);
					loaderDataServer(jsonString);
				}else{
					jsonString = null;
					loaderDataSql();
				}
			}
		});
	}

	private void loaderDataSql() {
		sql.getDataFromDB(allurl, this);
	}

	/**
	 * A null array (nothing parsed under allurl) or a status the callback rejects falls back to
	 * the cache. Only status 0 is written to the database, but a non-zero status is still
	 * delivered if codeDecide returns true. With no callback set, b stays false and the cache path
	 * runs.
	 */
	private void loaderDataServer(String webjsString) {
		JSONArray array = JsUtils.getWebJsarrayByString(allurl, jsonString);
		if (array==null) {
			loaderDataSql();
		}else{
			JSONObject res = JsUtils.getJsobjectByJsString(webjsString);
			int status = JsUtils.getIntByName("statu", res);
			if (status==0) {
				sql.putDataToDB(true, array, allurl);
			}
			boolean b = false;
			if (getWebDataCallBack()!=null) {
				b = getWebDataCallBack().codeDecide(status);
			}
			if (b) {
				if (getWebDataCallBack()!=null) {
					getWebDataCallBack().dataSuss(jsonString);
				}
			}else{
				loaderDataSql();
			}
		}
		
	}

	/**
	 * Returns null for an empty base URL; params are appended with no separator added.
	 */
	private String getUrlByBaseAndParms(String baseUrl, String parms) {
		if (StringUtils.strIsNull(baseUrl)) {
			return null;
		}
		if (!StringUtils.strIsNull(parms)) {

			return baseUrl + parms;
		}
		return baseUrl;
	}

	@Override
	public void data(JSONArray array) {
		JSONObject data = JsUtils.getJsobjectByPosition(array, 0);
		jsonString = JsUtils.getValueByName(allurl, data);
		long lastTime = JsUtils.getLongByName("time", data);
		// Fresh means a real timestamp (not -1) less than 1000*60*15 = 900000 ms old: a row saved
		// at T is served until T+900000. After that, loaderDataBack still returns its text if it
		// is non-empty.
		if (lastTime!=-1l&&(lastTime+(1000*60*15))>System.currentTimeMillis()) {
			//有数据并可用
			if (getWebDataCallBack()!=null) {
				getWebDataCallBack().dataSuss(jsonString);
			}
		}else{
			//数据不可用
			loaderDataBack();
		}
		
	}

	private void loaderDataBack() {
		if (StringUtils.strIsNull(jsonString)) {
			//返回失败
			if (getWebDataCallBack()!=null) {
				getWebDataCallBack().dataErr();
			}
		}else{
			//返回成功
			if (getWebDataCallBack()!=null) {
				getWebDataCallBack().dataSuss(jsonString);
			}
		}
	}
	
	public  interface WebDataCallBack{
		public void dataSuss(String webDataJson);
		public void dataErr();
		public boolean codeDecide(int code);
	}
}
