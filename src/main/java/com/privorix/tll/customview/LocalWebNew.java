/*
 * Sets up a given WebView with JavaScript on and cache-first loading, and reports its navigation
 * to an optional jumpCallBack. loadjs and loadDataUrl each remember the MD5 of the last content
 * they sent, and they skip a call whose hash matches it. Every link navigation passes through
 * shouldOverrideUrlLoading, which asks back() whether the host took it over and stores the answer
 * in isback. onPageFinished reads that flag and reports the page URL through finalUrl only when
 * back() did not take over.
 */
package com.privorix.tll.customview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privorix.tll.utils.MD5;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;

/**
 * WebView封装：js注入，根据请求回调重定向判断事件，md5判断js注入和html加载的重复性
 */

public class LocalWebNew {

    private Context context;
    private WebView webView;
    private MyClient myClient;
    private MyChromeClient myChromeClient;

    /**
     * Hashes of the last loaded HTML and the last injected script; loadDataUrl and loadjs compare
     * against them.
     */
    private String htmlmd5;
    private String md5;
    /**
     * May stay null; every use in the clients checks it first, and then the WebView simply loads
     * links itself.
     */
    private jumpCallBack jumpCallBack;
    //记录是否执行了回调函数的back方法
    private boolean isback;

    public LocalWebNew(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        isback=false;
        init();
    }

    /**
     * Only the result of back changes behaviour; the results of attention and finalUrl are
     * ignored.
     */
    public interface jumpCallBack {
        //关注链接回调
        public boolean attention(String url);

        //跳转链接回调
        public boolean back(String url);

        //最终链接回调
        public boolean finalUrl(String url);
    }

    public LocalWebNew.jumpCallBack getJumpCallBack() {
        return jumpCallBack;
    }

    public void setJumpCallBack(LocalWebNew.jumpCallBack jumpCallBack) {
        this.jumpCallBack = jumpCallBack;
    }

    /**
     * 初始化WebView
     */
    private void init() {
        md5 = "";
        htmlmd5 = "";
        myClient = new MyClient();
        myChromeClient = new MyChromeClient();
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
        webView.setWebViewClient(myClient);
        webView.setWebChromeClient(myChromeClient);
    }

    /**
     * 注入js方法
     */
    public void loadjs(String jsname, String data) {
        if (!StringUtils.strIsNull(jsname) && !StringUtils.strIsNull(data)) {
            //提示方法必须在页面加载完成之后
            String dataall = "javascript:"+jsname+"(" + data + ")";
            String md5new = MD5.getMD5ByString(dataall);
            if (!StringUtils.strIsNull(md5new)) {
                // Only the most recent hash is kept, so injecting A, A, B, A runs A, B, A: only
                // the direct repeat is dropped.
                if (!md5new.equals(md5)) {
                    TestUtils.sys("-------注入数据----------->" + dataall);
                    md5 = md5new;
                    webView.loadUrl(dataall);
                }
            }
        }
    }

    /**
     * 加载html代码
     *
     * @param data
     */
    public void loadDataUrl(String url,String data) {
        // Only the HTML is hashed, not the base URL, so the same HTML sent with a different url is
        // still skipped.
        String md5new = MD5.getMD5ByString(data);
        if (!StringUtils.strIsNull(md5new)) {
            if (!md5new.equals(htmlmd5)) {
                htmlmd5 = md5new;
                webView.loadDataWithBaseURL(url, data, "text/html", "utf-8", null);
            }
        }
    }

    public String getHtmlmd5() {
        return htmlmd5;
    }

    /**
     * Setting a value that differs from the next HTML's hash makes loadDataUrl load identical
     * content again.
     */
    public void setHtmlmd5(String htmlmd5) {
        this.htmlmd5 = htmlmd5;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Setting a value that differs from the next script's hash makes loadjs run an identical
     * injection again.
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * 获得是否执行了back方法
     * @return
     */
    public boolean isback() {
        return isback;
    }

    /**
     * 设置isback的值
     * @param isback
     */
    public void setIsback(boolean isback) {
        this.isback = isback;
    }

    /**
     * 加载WebView
     */
    private class MyClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TestUtils.sys("-------shouldOverrideUrlLoading--------------->" + url);
            // Returning true always stops the WebView's own load, so the URL opens only through
            // view.loadUrl when back() returns false or no callback is set.
            boolean b= false;
            if (getJumpCallBack() != null) {
                    b= getJumpCallBack().back(url);
            }
            LocalWebNew.this.isback=b;
            if(!b){
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //获取最终链接
            if(!LocalWebNew.this.isback) {
                if (getJumpCallBack() != null) {
                    getJumpCallBack().finalUrl(url);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            TestUtils.sys("----onLoadResource------------>"+url);
            // Called for every resource the page fetches, not just links, so attention may run
            // many times per page.
            if (getJumpCallBack() != null) {
                getJumpCallBack().attention(url);
            }
            super.onLoadResource(view, url);
        }
    }

    private class MyChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Runs on every progress step, not only at completion, so this log line repeats during
            // a load.
            TestUtils.sys("----------加载完成----------->"+view.getUrl());
            super.onProgressChanged(view, newProgress);
        }
    }

}
