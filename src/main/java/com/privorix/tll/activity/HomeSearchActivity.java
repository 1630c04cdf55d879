/*
 * Runs the keyword search screen: the trimmed text of the field is sent through
 * UserHttp.SearchInfo, a successful result array replaces the list's data, and tapping a row opens
 * a venue detail web page for that row's "vid". onCreate runs dataInit before viewInit so the
 * adapter exists when the list view receives it. The field's hint is the "projectname" intent
 * extra or, when that is empty, the selected project name from DefConfig.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privorix.tll.R;
import com.privorix.tll.adapter.SearchAdapter;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.DefConfig;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSearchActivity extends Activity implements View.OnClickListener,Init,AdapterView.OnItemClickListener {

    private EditText ed_homesearch;
    private RelativeLayout re_homesearch_back;
    private TextView tv_homesearch_search;
    private String projectname;
    private ListView lv_search_home;
    private SearchAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home_search);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        projectname = getIntent().getStringExtra("projectname");
        if(StringUtils.strIsNull(projectname)){
            // A missing or empty extra falls back to the configured project name, which is then
            // used only as the hint.
            projectname = DefConfig.sington().getSelectProjectName();
        }
        // An empty array lets the adapter and onItemClick work before any search has run.
        jsonArray = new JSONArray();
        searchAdapter = new SearchAdapter(this,jsonArray);
    }

    @Override
    public void viewInit() {
        ed_homesearch= (EditText) findViewById(R.id.ed_homesearch);
        ed_homesearch.setHint(projectname);
        re_homesearch_back= (RelativeLayout) findViewById(R.id.re_homesearch_back);
        tv_homesearch_search = (TextView)findViewById(R.id.tv_homesearch_search);
        lv_search_home = (ListView)findViewById(R.id.lv_search_home);
        lv_search_home.setAdapter(searchAdapter);
    }

    @Override
    public void listenerInit() {
        tv_homesearch_search.setOnClickListener(this);
        re_homesearch_back.setOnClickListener(this);
        lv_search_home.setOnItemClickListener(this);
    }

    @Override
    public void data_viewInit() {

    }

    /**
     * Keeps this field and the adapter on the same array, so the positions in onItemClick index
     * the rows shown.
     */
    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        searchAdapter.setJsonArray(this.jsonArray);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.re_homesearch_back:
                finish();
                break;
            case R.id.tv_homesearch_search:
                searchInfo();
                break;
        }
    }

    private void searchInfo() {
        String kword = ed_homesearch.getText().toString().trim();
        // A keyword that is empty after trimming only shows a toast and sends no request.
        if(StringUtils.strIsNull(kword)){
            ToasUtils.toastLong(this,"请输入关键字");
        }else {
            UserHttp.SearchInfo(kword, new ReListener(this) {
                @Override
                public void result(int requestCode, Object result) {
                    // Only code 0 replaces the list; other codes go to ReListener's default
                    // handling and leave the current results.
                    if(requestCode==0){
                        HomeSearchActivity.this.setJsonArray((JSONArray) result);
                    }else{
                        super.result(requestCode, result);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the current result array, and that entry's "vid" is appended to
        // the detail page URL.
        JSONObject object = JsUtils.getJsobjectByPosition(jsonArray,position);
        String vid = JsUtils.getValueByName("vid",object);
        String url = "https://tll.example/myapp/venuewap/venue_detail.html?vid="+vid;
        WebTransFactroy.transToUrl(this,url);

    }

    private JSONArray jsonArray;
}
