/*
 * Wraps a Tencent X5 WebView. The constructor attaches its own WebViewClient, its own
 * WebChromeClient and itself as download listener, then applies the settings. loadjs and
 * loadDataUrl remember an MD5 of what they last loaded and skip an identical repeat. Navigation,
 * resource loads and page completion are reported through the optional jumpCallBack. The clients
 * read that callback at event time, so it may be set after construction. isback records whether
 * the last navigation was intercepted.
 */
package com.privorix.tll.utils.x5;

import android.content.Context;

import com.privorix.tll.utils.MD5;
import com.privorix.tll.utils.SDUrl;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.ToasUtils;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class XWebOperation implements DownloadListener {

    private Context context;
    /**
     * md5 holds the hash of the last javascript: URL run by loadjs, and htmlmd5 holds the hash of
     * the last HTML passed to loadDataUrl. Setting either to a value no hash equals, such as null,
     * lets the next identical load go through.
     */
    private String md5;
    private String htmlmd5;
    private jumpCallBack jumpCallBack;

    private WebView x5WebView;

    public boolean isback() {
        return isback;
    }

    public void setIsback(boolean isback) {
        this.isback = isback;
    }

    /**
     * Written on every shouldOverrideUrlLoading call. It is true only when jumpCallBack.back
     * intercepted that URL.
     */
    private boolean isback;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getHtmlmd5() {
        return htmlmd5;
    }

    public void setHtmlmd5(String htmlmd5) {
        this.htmlmd5 = htmlmd5;
    }

    public jumpCallBack getJumpCallBack() {
        return jumpCallBack;
    }

    public void setJumpCallBack(jumpCallBack jumpCallBack) {
        this.jumpCallBack = jumpCallBack;
    }

    private MWebViewClient mWebViewClient;
    private MWebChromeClient mWebChromeClient;

    public XWebOperation(Context context, WebView webView) {
        this.context = context;
        this.x5WebView = webView;
        dataInit();
    }

    private void dataInit() {
        md5 = "";
        htmlmd5 = "";
        isback = false;
        mWebViewClient = new MWebViewClient();
        mWebChromeClient = new MWebChromeClient();
        x5WebView.setWebViewClient(mWebViewClient);
        x5WebView.setWebChromeClient(mWebChromeClient);
        x5WebView.setDownloadListener(this);
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        WebSettings webSetting = x5WebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        String sdPath = SDUrl.singleton(context).getSDUrl();
        // Without an SD path the user gets a toast and the method returns early. The settings
        // above stay applied, but the cache, database and geolocation paths are never set.
        if (StringUtils.strIsNull(sdPath)) {
            ToasUtils.toastLong(context, "没有存储器。");
            return;
        }
        // Each store gets its own folder under the same root. For example, a root of /sdcard
        // yields /sdcard/tll/cache/, /sdcard/tll/data/ and /sdcard/tll/geo/.
        String cacheDirPath = sdPath + "/tll/cache/";
        String databasePath = sdPath + "/tll/data/";
        String geolocationDatabasePath = sdPath + "/tll/geo/";

        webSetting.setAppCachePath(cacheDirPath);
        webSetting.setDatabasePath(databasePath);
        webSetting.setGeolocationDatabasePath(geolocationDatabasePath);
    }

    public void loadjs(String name, String data) {
        if (!StringUtils.strIsNull(name) && !StringUtils.strIsNull(data)) {
            // data is inserted verbatim as the argument text, so it must already be valid
            // JavaScript: name "show" with data "'a'" gives javascript:show('a'). The hash covers
            // name and data together. The same call twice in a row therefore runs once, while
            // show('a'), show('b'), show('a') runs all three.
            String dataall = "javascript:" + name + "(" + data + ")";
            String md5new = MD5.getMD5ByString(dataall);
            if (!StringUtils.strIsNull(md5new)) {
                if (!md5new.equals(md5)) {
                    md5 = md5new;
                    x5WebView.loadUrl(dataall);
                }
            }
        }
    }

    public void loadDataUrl(String url, String data) {
        // Only the HTML is hashed, not the base URL, so the same HTML under a different base URL
        // is skipped.
        final String md5new = MD5.getMD5ByString(data);
        if (!StringUtils.strIsNull(md5new)) {
            if (!md5new.equals(htmlmd5)) {
                htmlmd5 = md5new;
                x5WebView.loadDataWithBaseURL(url, data, "text/html", "utf-8", null);
            }
        }
    }


    public interface jumpCallBack {
        /**
         * 页面跳转时会触发这调方法
         *
         * @param url 跳转的页面地址
         * @return 判断是否被拦截 <br/>true 为拦截 ，false为不拦截
         */
        boolean back(String url);

        /**
         * The clients here ignore the return values of attention and finalUrl. attention is called
         * once for each resource the page loads.
         */
        boolean attention(String url);
         /**
         * 页面记载完成
         *
         * @param url 跳转的页面地址
         */
       boolean finalUrl(String url);
    }

    class MWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean back = false;
            // With no callback, or when back returns false, the URL is loaded in this same view
            // and true is returned, so links never leave for another app. When back returns true,
            // the load is dropped and the callback owns the navigation.
            if (getJumpCallBack() != null) {
                back = getJumpCallBack().back(url);
            }
            isback = back;
            if (back)
                return back;
            view.loadUrl(url); // 在当前的webview中跳转到新的url
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            TestUtils.sys("-------onPageFinished------------->" + url);
            if (jumpCallBack != null) {
                jumpCallBack.finalUrl(url);
            }
        }

        @Override
        public void onLoadResource(WebView webView, String s) {
            TestUtils.sys("-----onLoadResource--------------->" + s);
            // Notified before super.onLoadResource, once per resource URL.
            if (jumpCallBack != null) {
                jumpCallBack.attention(s);
            }
            super.onLoadResource(webView, s);
        }
    }

    class MWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            TestUtils.sys("------onProgressChanged------------>" + newProgress);

        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {

    }
}
