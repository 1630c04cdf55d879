/*
 * Shows a web page built in two asynchronous steps. First an HTML template is fetched and loaded
 * into a WebView. Once the WebView reports that page finished, a JSON data set is fetched and
 * handed to a JavaScript function in the page. The flags ishtml, isdata and isview carry state
 * between the callbacks, and ishtml lets later refreshes fetch only data. Load failures swap the
 * WebView for a tappable no-data panel that retries, while several visibility hooks ask CustomApp
 * whether data or the template need reloading.
 */
package com.privorix.tll.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.customview.LoaderAnim;
import com.privorix.tll.utils.ActivityJump;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.utils.ViewUtils;
import com.privorix.tll.utils.WebDataUtlis;
import com.privorix.tll.utils.WebHtmlUtls;
import com.privorix.tll.utils.code.CodeFactory;
import com.privorix.tll.utils.code.NoLoginCallBack;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;
import com.privorix.tll.utils.x5.XWebOperation;
import com.tencent.smtt.sdk.WebView;

public class FindFragmnet extends Fragment implements View.OnClickListener, WebHtmlUtls.WebHtmlCallBack, WebDataUtlis.WebDataCallBack, XWebOperation.jumpCallBack, NoLoginCallBack {
    private WebHtmlUtls webHtmlUtls;
    private WebDataUtlis webDataUtlis;
    private XWebOperation localWebNew;
    private RelativeLayout rl_nodata_webfragment,rl_loader_webfragment;
    private WebView wb_show_webfragment;
    private LoaderAnim loaderAnim;
    private ImageView iv_loader_attention;
    private String datajs;
    /**
     * True once the template page has finished loading in the WebView, after which updata fetches
     * only data. It is cleared on template errors and whenever CustomApp asks for the HTML to be
     * reloaded.
     */
    private boolean ishtml;
    private boolean isdata;
    /**
     * Set in onActivityCreated. It guards setUserVisibleHint and isReShow, which can be called
     * before the views exist.
     */
    private boolean isview;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation, so the first updata fetches the template.
        ishtml = false;
        isdata = false;
        loaderAnim = new LoaderAnim(getActivity());
        webHtmlUtls = new WebHtmlUtls(getActivity(),"https://app.example/myapp/babywap/baby_publish.html");
        webDataUtlis = new WebDataUtlis(getActivity(),"https://app.example/app/babylove/publish_near.json");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_web_fragment,container,false);
        wb_show_webfragment = (WebView) view.findViewById(R.id.wb_show_webfragment);
        rl_nodata_webfragment = (RelativeLayout) view.findViewById(R.id.rl_nodata_webfragment);
        rl_loader_webfragment = (RelativeLayout) view.findViewById(R.id.rl_loader_webfragment);
        iv_loader_attention = (ImageView) view.findViewById(R.id.iv_loader_attention);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreate because it needs the WebView from onCreateView.
        localWebNew = new XWebOperation(getActivity(), wb_show_webfragment);
        localWebNew.setJumpCallBack(this);
        rl_nodata_webfragment.setOnClickListener(this);
        webHtmlUtls.setWebHtmlCallBack(this);
        webDataUtlis.setWebDataCallBack(this);
        isview = true;
        CustomApp.isUpdata(getClass());
        CustomApp.isUpDataHtml(getClass());
        updata();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both checks may pass, and then updata runs twice, the second time rebuilding the
        // template. Toggling GONE then VISIBLE makes the WebView lay out again.
        if(getUserVisibleHint()&&isview){
            if(CustomApp.isUpdata(getClass())){
                wb_show_webfragment.setVisibility(View.GONE);
                wb_show_webfragment.setVisibility(View.VISIBLE);
                updata();
            }
            if(CustomApp.isUpDataHtml(getClass())){
                wb_show_webfragment.setVisibility(View.GONE);
                wb_show_webfragment.setVisibility(View.VISIBLE);
                // Clearing ishtml sends updata down the template branch, so the page is rebuilt
                // before the data is reloaded.
                ishtml = false;
                updata();
            }
        }
    }

    /**
     * Called by the hosting fragment after each tab switch. It makes the same checks as onResume
     * but is skipped until isview is set.
     */
    public void isReShow(){
        if(isview){
            if(CustomApp.isUpdata(getClass())){
                wb_show_webfragment.setVisibility(View.GONE);
                wb_show_webfragment.setVisibility(View.VISIBLE);
                updata();
            }
            if(CustomApp.isUpDataHtml(getClass())){
                wb_show_webfragment.setVisibility(View.GONE);
                wb_show_webfragment.setVisibility(View.VISIBLE);
                ishtml = false;
                updata();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No isview check is needed here, because onResume comes after onActivityCreated.
        if(CustomApp.isUpdata(getClass())){
            wb_show_webfragment.setVisibility(View.GONE);
            wb_show_webfragment.setVisibility(View.VISIBLE);
            updata();
        }
        if(CustomApp.isUpDataHtml(getClass())){
            wb_show_webfragment.setVisibility(View.GONE);
            wb_show_webfragment.setVisibility(View.VISIBLE);
            ishtml = false;
            updata();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the showing transition is handled; hiding leaves the page as it is.
        if(!hidden){
            if(CustomApp.isUpdata(getClass())){
                wb_show_webfragment.setVisibility(View.GONE);
                wb_show_webfragment.setVisibility(View.VISIBLE);
                updata();
            }
            if(CustomApp.isUpDataHtml(getClass())){
                wb_show_webfragment.setVisibility(View.GONE);
                wb_show_webfragment.setVisibility(View.VISIBLE);
                ishtml = false;
                updata();
            }
        }
        super.onHiddenChanged(hidden);
    }

    public void updata(){
        // With the template already loaded, only the data request is sent and its result goes
        // straight to dataSuss. Otherwise the template is fetched first, and the data request
        // follows from finalUrl.
        if(ishtml){
            isdata = false;
            localWebNew.setMd5("");
            webDataUtlis.loader("");
        }else {
            isdata = false;
            localWebNew.setMd5("");
            localWebNew.setHtmlmd5("");
            webHtmlUtls.loader();
        }
        // The spinner stays until sussceloader or errloader hides it.
        loaderAnim.showLoaderAnim(iv_loader_attention);
        ViewUtils.setViewVisable(rl_loader_webfragment,View.VISIBLE);
    }

    @Override
    public boolean back(String url) {
        return WebTransFactroy.transToUrl(getActivity(),url);
    }

    @Override
    public boolean finalUrl(String url) {
        boolean b = false;
            // Only the template page counts. This is the step that starts the data request, so on
            // a full load the data request is sent only after the template is ready.
            if(url.contains("/myapp/babywap/baby_publish.html")){
                b = true;
                TestUtils.sys("--------finad------------>模板加载完成");
                ishtml = true;
                webDataUtlis.loader("");
            }
        return b;
    }

    @Override
    public boolean attention(String url) {
        return UpDataFactroy.UpDataUrl(url);
    }

    public void errloader(){
        // The WebView is hidden and the no-data panel is shown; tapping that panel calls updata to
        // retry.
        ViewUtils.setViewVisable(wb_show_webfragment, View.GONE);
        ViewUtils.setViewVisable(rl_nodata_webfragment, View.VISIBLE);
        loaderAnim.hidleLoaderAnim(iv_loader_attention);
        ViewUtils.setViewVisable(rl_loader_webfragment,View.GONE);
    }

    public void sussceloader(){
        loaderAnim.hidleLoaderAnim(iv_loader_attention);
        ViewUtils.setViewVisable(rl_loader_webfragment,View.GONE);
        ViewUtils.setViewVisable(rl_nodata_webfragment, View.GONE);
        ViewUtils.setViewVisable(wb_show_webfragment, View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_nodata_webfragment:
                updata();
                break;
        }
    }

    @Override
    public void HtmlSuss(String jsstring) {
        localWebNew.setIsback(false);
        // The fetched template is loaded under the template's own page address, which is what
        // finalUrl later recognises to start the data request.
        localWebNew.loadDataUrl("https://app.example/myapp/babywap/baby_publish.html",jsstring);
    }

    @Override
    public void HtmlErr() {
        // Clearing ishtml makes the next updata, for example from the retry panel, fetch the
        // template again.
        ishtml = false;
        errloader();
    }

    @Override
    public void dataSuss(String jsstring) {
        TestUtils.sys("--------finad------------>数据加载完成");
        isdata = true;
        datajs = jsstring;
        // The data is stored, but it is rendered only once the template is loaded. The JSON is
        // then passed to the page's create function.
        if(ishtml){
            sussceloader();
            TestUtils.sys("--------finad------------>"+jsstring);
            localWebNew.loadjs("Babywap.baby_publish.V.create",jsstring);
        }
    }

    @Override
    public void dataErr() {
        // ishtml is kept, so a retry fetches only the data.
        isdata = false;
        errloader();
    }

    @Override
    public boolean codeDecide(int code) {
        // Delegated to the handler that CodeFactory returns for the key "FindFragmnet", with this
        // fragment passed in.
        return CodeFactory.getCodeBoolean("FindFragmnet").getCodeBoolean(this,code);
    }

    @Override
    public boolean noLoginOperation() {
        ((CustomApp)getActivity().getApplication()).outLogined();
        ActivityJump.toActivity(getActivity(),LoginActivity.class);
        return true;
    }
}
