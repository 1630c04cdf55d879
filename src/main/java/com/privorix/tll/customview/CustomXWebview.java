/*
 * Tencent X5 WebView subclass that reports each scroll-position change to one optional listener,
 * after the base class has handled it.
 */
package com.privorix.tll.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class CustomXWebview extends WebView {

	public CustomXWebview(Context context) {
		super(context);
	}

	public CustomXWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomXWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomXWebview(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base handling runs first, so the view's scroll state is already updated when the
		// listener is called.
		super.onScrollChanged(l, t, oldl, oldt);
		if(webViewScrollChanged!=null){
			webViewScrollChanged.onScrollChanged(l, t, oldl, oldt);
		}
	}
	
	public interface WebViewScrollChanged{
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
	/**
	 * Only one listener is held; setting another replaces it, and null turns forwarding off.
	 */
	private WebViewScrollChanged webViewScrollChanged;

	public WebViewScrollChanged getWebViewScrollChanged() {
		return webViewScrollChanged;
	}

	public void setWebViewScrollChanged(
			WebViewScrollChanged webViewScrollChanged) {
		this.webViewScrollChanged = webViewScrollChanged;
	}
	
}
