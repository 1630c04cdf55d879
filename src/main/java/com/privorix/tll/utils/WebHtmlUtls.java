/*
 * Loads an HTML template cache-first. loader reads the database row keyed by htmlUrl and serves it
 * if it is under a day old; otherwise an online fetch delivers the result and then caches it. When
 * offline or when the fetch fails, it falls back to the stale cached text or to HtmlErr. sql is
 * created in loader, and the later store step relies on that.
 */
package com.privorix.tll.utils;

import android.content.Context;

import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.WebHttp;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebHtmlUtls implements SqlDataBase.GetArrayInterface {

	private Context context;
	private String htmlUrl;
	private SqlDataBase sql;
	private String jsonString;
	private WebHtmlCallBack webHtmlCallBack;
	

	public WebHtmlCallBack getWebHtmlCallBack() {
		return webHtmlCallBack;
	}

	public void setWebHtmlCallBack(WebHtmlCallBack webHtmlCallBack) {
		this.webHtmlCallBack = webHtmlCallBack;
	}

	public WebHtmlUtls(Context context, String htmlUrl) {
		super();
		this.context = context;
		this.htmlUrl = htmlUrl;
	}

	public void loader() {
		jsonString = "";
		sql = new SqlDataBase(context);
		TestUtils.sys("------加载的模板------->"+htmlUrl);
		sql.getDataFromDB(htmlUrl, this);
	}
	@Override
	public void data(JSONArray array) {
		// With no row, jsonString stays as the "" set in loader, so going offline or a failed
		// fetch ends in HtmlErr.
		if (array.length()>0) {
			getSqlDataSuss(array);
		}else{
			getSqlDataErr();
		}
	}

	private void getSqlDataErr() {
		loaderHtml();
		
	}
	private void getSqlDataSuss(JSONArray array) {
		JSONObject object = JsUtils.getJsobjectByPosition(array, 0);
		jsonString = JsUtils.getValueByName(htmlUrl, object);
		long lasttime = JsUtils.getLongByName("time", object);
		// 1000*60*60*24 = 86400000 ms, so a row saved at T is fresh until T+86400000. A stale
		// row's text stays in jsonString as the fallback for loaderHtml.
		if (lasttime!=-1l&&(lasttime+1000*60*60*24)>System.currentTimeMillis()) {
			//可用
			if (getWebHtmlCallBack()!=null) {
				getWebHtmlCallBack().HtmlSuss(jsonString);
			}
		}else{
			//不可用
			loaderHtml();
		}
	}
	private void loaderHtml() {
		if (Net.getNetworkState(context)==0) {
			callback(jsonString);
		}else{
			loaderHtmlFromServer();
		}
		
	}

	private void callback(String res) {
		if (getWebHtmlCallBack()!=null) {
			if (StringUtils.strIsNull(res)) {
				getWebHtmlCallBack().HtmlErr();
			}else{
				getWebHtmlCallBack().HtmlSuss(res);
			}
		}
	}
	private void loaderHtmlFromServer() {
		WebHttp.getHtmlByUrl(htmlUrl, new ReListener(context) {
			
			@Override
			public void result(int suss, Object res) {
				if (suss==0) {
					jsonString = (String) res;
					serverHtmlCallback(jsonString);
				}else{
					callback(jsonString);
				}
			}
		});
	}
	private void serverHtmlCallback(String htmlData) {
		if (getWebHtmlCallBack()!=null) {
			getWebHtmlCallBack().HtmlSuss(htmlData);
		}
		JSONArray array = JsUtils.getWebJsarrayByString(htmlUrl, htmlData);
		this.sql.putDataToDB(true, array, htmlUrl);
		
		
	}
	public interface WebHtmlCallBack{
		public void HtmlSuss(String html);
		public void HtmlErr();
	}
}
