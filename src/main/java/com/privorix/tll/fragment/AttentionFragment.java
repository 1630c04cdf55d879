/*
 * Shows a web page in an X5 WebView, loaded in two stages: first the HTML through WebHtmlUtls,
 * then JSON data through WebDataUtlis with the user token, which is injected into the page through
 * a JS function. The ishtml flag records that the page has finished loading, so updata either
 * reloads the whole page or only the data, and datajs keeps the latest JSON. Navigation comes back
 * through XWebOperation callbacks, where a share link opens CustomShareDialog filled from the
 * matching data item, and the no-login callback logs out and hands over to the parent fragment.
 */
package com.privorix.tll.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.customview.CustomShareDialog;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.MapUtils;
import com.privorix.tll.utils.Net;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.privorix.tll.utils.WebDataUtlis;
import com.privorix.tll.utils.WebHtmlUtls;
import com.privorix.tll.utils.code.CodeFactory;
import com.privorix.tll.utils.code.CodeMsg;
import com.privorix.tll.utils.code.NoLoginCallBack;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;
import com.privorix.tll.utils.x5.XWebOperation;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionFragment extends Fragment
		implements View.OnClickListener, WebHtmlUtls.WebHtmlCallBack, WebDataUtlis.WebDataCallBack,
		XWebOperation.jumpCallBack, CustomShareDialog.getShareMsgCallBack, NoLoginCallBack {
	private RelativeLayout rl_nodata_webfragment;
	private WebView wb_show_webfragment;
	private ImageView iv_loader_attention;
	private LoaderAnim loaderAnim;
	private XWebOperation localWebNew;
	private RelativeLayout rl_loader_webfragment;
	private TextView tv_nomsg_webfragment;
	/**
	 * Set once the views and callbacks exist; visibility and re-show checks do nothing before
	 * that.
	 */
	private boolean isview;
	private WebHtmlUtls webHtmlUtls;
	private WebDataUtlis webDataUtlis;
	private CustomShareDialog shareDialog;
	private Map<String, String> shareMap;
	private JSONObject shareJsonObject;
	/**
	 * Last JSON string received from WebDataUtlis; share lookups search its "arr" array.
	 */
	private String datajs;
	/**
	 * Last code given to codeDecide; dataSuss injects data into the page only while it is 0.
	 */
	private int code;
	/**
	 * True after finalUrl sees the page address finish; tells updata to refresh only the data
	 * instead of the page.
	 */
	private boolean ishtml;
	private boolean isdata;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isview = false;
		code = 0;
		ishtml = false;
		isdata = false;
		shareDialog = new CustomShareDialog(getActivity());
		loaderAnim = new LoaderAnim(getActivity());
		// One helper fetches the page HTML and the other the JSON data; updata picks between them
		// by ishtml.
		webHtmlUtls = new WebHtmlUtls(getActivity(), "https://server.example/myapp/homewap/firend_dynamics.html");
		webDataUtlis = new WebDataUtlis(getActivity(), "https://server.example/app/Babylove/publish_attention.json");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_web_fragment, container, false);
		wb_show_webfragment = (WebView) view.findViewById(R.id.wb_show_webfragment);
		rl_nodata_webfragment = (RelativeLayout) view.findViewById(R.id.rl_nodata_webfragment);
		rl_loader_webfragment = (RelativeLayout) view.findViewById(R.id.rl_loader_webfragment);
		iv_loader_attention = (ImageView) view.findViewById(R.id.iv_loader_attention);
		tv_nomsg_webfragment = (TextView) view.findViewById(R.id.tv_nomsg_webfragment);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		localWebNew = new XWebOperation(getActivity(), wb_show_webfragment);
		localWebNew.setJumpCallBack(this);
		loaderAnim = new LoaderAnim(getActivity());
		rl_nodata_webfragment.setOnClickListener(this);
		webHtmlUtls.setWebHtmlCallBack(this);
		webDataUtlis.setWebDataCallBack(this);
		shareDialog.getShareMsgCallBack(this);
		isview = true;
		// Both checks run here with their results unused, ahead of the initial updata that loads
		// everything anyway.
		CustomApp.isUpdata(getClass());
		CustomApp.isUpDataHtml(getClass());
		updata();
	}

	@Override
	public void onResume() {
		// A share dialog still open from an earlier share is hidden when the fragment returns.
		if (shareDialog != null) shareDialog.hideShareDialog();
		// The data flag reloads data only if the page is already loaded; the html flag clears
		// ishtml first so the page is rebuilt. If both flags are set, updata runs twice.
		if (CustomApp.isUpdata(getClass())) {
			wb_show_webfragment.setVisibility(View.GONE);
			wb_show_webfragment.setVisibility(View.VISIBLE);
			updata();
		}
		if (CustomApp.isUpDataHtml(getClass())) {
			wb_show_webfragment.setVisibility(View.GONE);
			wb_show_webfragment.setVisibility(View.VISIBLE);
			ishtml = false;
			updata();
		}
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Same reload checks as onResume, applied only when the fragment becomes visible after its
		// views exist.
		if (getUserVisibleHint() && isview) {
			if (CustomApp.isUpdata(getClass())) {
				wb_show_webfragment.setVisibility(View.GONE);
				wb_show_webfragment.setVisibility(View.VISIBLE);
				updata();
			}
			if (CustomApp.isUpDataHtml(getClass())) {
				wb_show_webfragment.setVisibility(View.GONE);
				wb_show_webfragment.setVisibility(View.VISIBLE);
				ishtml = false;
				updata();
			}
		}
	}

	/**
	 * Lets the host run the same reload checks without waiting for onResume.
	 */
	public void isReShow() {
		if (isview) {
			if (CustomApp.isUpdata(getClass())) {
				wb_show_webfragment.setVisibility(View.GONE);
				wb_show_webfragment.setVisibility(View.VISIBLE);
				updata();
			}
			if (CustomApp.isUpDataHtml(getClass())) {
				wb_show_webfragment.setVisibility(View.GONE);
				wb_show_webfragment.setVisibility(View.VISIBLE);
				ishtml = false;
				updata();
			}
		}
	}

	@Override
	public boolean back(String url) {
		// Share links are intercepted: the query becomes shareMap and, with a pubid, the matching
		// data item fills the share dialog. True is returned even without a pubid, so the link is
		// consumed either way.
		if (url.contains("/myapp/userwap/fenxiang.html")) {
			shareMap = MapUtils.changUrlToMap(url);
			if (shareMap.containsKey("pubid")) {
				shareJsonObject = getJsonObjectByArrPubid(shareMap.get("pubid"));
				shareDialog.showShareDialog();
			}
			return true;
		} else {
			return WebTransFactroy.transToUrl(getActivity(), url);
		}
	}

	@Override
	public boolean finalUrl(String url) {
		// When the page address finishes, the page is marked loaded and the data request starts,
		// with the token sent as a query string.
		if (url.contains("/myapp/homewap/firend_dynamics.html")) {
			ishtml = true;
			webDataUtlis.loader("?token=" + CustomApp.getUserToken());
		}
		return false;
	}

	@Override
	public boolean attention(String url) {
		return UpDataFactroy.UpDataUrl(url);
	}

	public void errloader() {
		// Swaps the WebView for the no-data panel, which retries through onClick, and stops the
		// loading animation.
		TestUtils.sys("------------>加载失败");
		ViewUtils.setViewVisable(wb_show_webfragment, View.GONE);
		ViewUtils.setViewVisable(rl_nodata_webfragment, View.VISIBLE);
		loaderAnim.hidleLoaderAnim(iv_loader_attention);
		ViewUtils.setViewVisable(rl_loader_webfragment, View.GONE);
	}

	public void errloader(String errmsg) {
		// Same as errloader, with errmsg shown in the no-data text first.
		TestUtils.sys("----errloader-------->加载失败" + errmsg);
		ViewUtils.setTextViewText(tv_nomsg_webfragment, errmsg);
		ViewUtils.setViewVisable(wb_show_webfragment, View.GONE);
		ViewUtils.setViewVisable(rl_nodata_webfragment, View.VISIBLE);
		loaderAnim.hidleLoaderAnim(iv_loader_attention);
		ViewUtils.setViewVisable(rl_loader_webfragment, View.GONE);
	}

	public void sussceloader(int code) {
		TestUtils.sys("------------>加载成功");
		// A nonzero code shows the message CodeMsg gives for it in place of the page.
		if (code != 0) {
			errloader(CodeMsg.getCodeMsg(code));
		} else {
			loaderAnim.hidleLoaderAnim(iv_loader_attention);
			ViewUtils.setViewVisable(rl_loader_webfragment, View.GONE);
			ViewUtils.setViewVisable(rl_nodata_webfragment, View.GONE);
			ViewUtils.setViewVisable(wb_show_webfragment, View.VISIBLE);
			// Network state 0 brings a long toast asking the user to check the network, as the
			// page is then showing cached data.
			int netState = Net.getNetworkState(getActivity());
			if (netState == 0) {
				ToasUtils.toastLong(getActivity(), "请检查网络，当前显示缓存的数据");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nodata_webfragment:
			updata();
			break;
		}
	}

	/**
	 * With ishtml set, only the md5 is cleared and only the data is fetched; otherwise the html
	 * md5 is cleared too and the page is fetched from the start. The loading panel shows until a
	 * success or error callback hides it.
	 */
	public void updata() {
		TestUtils.sys("--------------------------->atttfragment");
		if (ishtml) {
			isdata = false;
			localWebNew.setMd5("");
			webDataUtlis.loader("?token=" + CustomApp.getUserToken());
		} else {
			isdata = false;
			localWebNew.setMd5("");
			localWebNew.setHtmlmd5("");
			webHtmlUtls.loader();
		}
		loaderAnim.showLoaderAnim(iv_loader_attention);
		ViewUtils.setViewVisable(rl_loader_webfragment, View.VISIBLE);
	}

	/* 以下是关于业务的方法 */
	@Override
	public void HtmlSuss(String jsstring) {
		// The back key is released, then the HTML is loaded with the page address as its base;
		// finalUrl checks for this same address to start the data request.
		localWebNew.setIsback(false);//放开返回键
		localWebNew.loadDataUrl("https://server.example/myapp/homewap/firend_dynamics.html", jsstring);
	}

	@Override
	public void HtmlErr() {
		// Clearing ishtml makes the next updata, such as a retry tap, reload the whole page.
		ishtml = false;
		errloader();
	}

	@Override
	public void dataSuss(String jsstring) {
		// Data is stored even before the page is ready, so share lookups can use it; it reaches
		// the page only when ishtml is set, and then only with code 0.
		isdata = true;
		datajs = jsstring;
		TestUtils.sys("----------关注------------>" + jsstring);
		if (ishtml) {
			sussceloader(code);
			if (code == 0) {
				localWebNew.loadjs("myFriend_dynamics.dynamics.V.create", jsstring);
			}
		}
	}

	@Override
	public void dataErr() {
		isdata = false;
		errloader();
	}

	@Override
	public boolean codeDecide(int code) {
		// The code is stored for dataSuss; the decision itself is left to the handler CodeFactory
		// returns for this fragment.
		this.code = code;
		return CodeFactory.getCodeBoolean("AttentionFragment").getCodeBoolean(this, code);
	}

	/**
	 * Scans "arr" of the last data for the first item whose pubid matches: pubid "7" over items 3,
	 * 7, 9 returns the second item, and no match returns null, which leaves the share getters
	 * returning null.
	 */
	private JSONObject getJsonObjectByArrPubid(String pubid) {
		JSONArray array = (JSONArray) JsUtils.getResult(datajs, "arr");
		JSONObject object = null;
		for (int i = 0; i < array.length(); i++) {
			object = JsUtils.getJsobjectByPosition(array, i);
			String currentPubid = JsUtils.getValueByName("pubid", object);
			if (!StringUtils.strIsNull(currentPubid) && currentPubid.equals(pubid)) {
				return object;
			}
		}
		return null;
	}

	@Override
	public String getShareTitle() {
		// Title is a fixed prefix plus unickname from the item's "user" object; null when no item
		// was found or the name is empty.
		String shareTitle = null;
		if (shareJsonObject != null) {
			JSONObject userObject = JsUtils.getJsobjectByName("user", shareJsonObject);
			String title = JsUtils.getValueByName("unickname", userObject);
			if (!StringUtils.strIsNull(title)) {
				shareTitle = "童乐乐----" + title;
			}
		}
		return shareTitle;
	}

	@Override
	public String getShareUrl() {
		// With an item selected the share link is the fixed server address, otherwise null.
		return shareJsonObject == null ? null : "https://server.example";
	}

	@Override
	public String getShareText() {
		return shareJsonObject == null ? null : JsUtils.getValueByName("pubcontent", shareJsonObject);
	}

	@Override
	public String getShareImage() {
		String shareImage = null;
		if (shareJsonObject != null) {
			// Only the first entry of the item's "img" array is used, its piimg path turned into a
			// full url by Net.getServerBitmapUrl.
			JSONObject object = JsUtils.getJsobjectByPosition(JsUtils.getjsonArrayByName("img", shareJsonObject), 0);
			String url = JsUtils.getValueByName("piimg", object);
			if (!StringUtils.strIsNull(url)) {
				shareImage = Net.getServerBitmapUrl(url);
			}
		}
		return shareImage;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to the UMeng share SDK so it can complete shares started from this
		// fragment.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Logs out through the application, then asks the parent fragment, which must be a
	 * BodyLikeFragment for the cast to succeed, to run findOperation.
	 */
	@Override
	public boolean noLoginOperation() {
		((CustomApp) getActivity().getApplication()).outLogined();
		((BodyLikeFragment) getParentFragment()).findOperation();
		return true;
	}

}
