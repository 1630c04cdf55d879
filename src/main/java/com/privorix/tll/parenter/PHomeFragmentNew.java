/*
 * Loads cities, an unread-message flag and a project name through one shared LoaderParenter and
 * pushes each result to IHomeFragmentNew. Cities start as DefConfig's default array and are
 * replaced once a load succeeds, so getCitys and getCityByPosition read whichever array is
 * current. getMsgAndSys keeps the raw reply in msgresult, which getIsMsg later re-parses without a
 * new request. The project name from getProjectNameByServer is cached for getSelectName. Every
 * load is asynchronous, so these fields keep their old values until the matching callback runs.
 */
package com.privorix.tll.parenter;

import android.content.Context;

import com.privorix.tll.CustomApp;
import com.privorix.tll.dataloader.LoaderParenter;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.tllinterface.IHomeFragmentNew;
import com.privorix.tll.utils.DefConfig;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PHomeFragmentNew {

    private LoaderParenter loaderParenter;
    private IHomeFragmentNew iHomeFragmentNew;
    private Context context;
    /**
     * Holds the default city array until loaderCitys replaces it with the server's list.
     */
    private JSONArray citys;
    /**
     * Raw response string from getMsgAndSys; null until that call's callback has run.
     */
    private Object msgresult;
    private String projectname;
    private Object projectNameByServer;

    public PHomeFragmentNew(Context context, IHomeFragmentNew iHomeFragmentNew) {
        this.context = context;
        this.iHomeFragmentNew = iHomeFragmentNew;
        loaderParenter=new LoaderParenter(this.context);
        loaderParenter.setLoadertype(LoaderParenter.CACHE_NET);
    }

    public void Init(){
        citys=DefConfig.sington().getCity_def();
    }
    public JSONArray getCitys() {
        if (citys==null)
            citys=DefConfig.sington().getCity_def();
        // The == test compares references, so a load starts only while citys is still the very
        // object getCity_def returns. The caller gets that array back at once, and the new list
        // arrives later through upCitys.
        if (citys==DefConfig.sington().getCity_def())
            loaderCitys();
        return citys;
    }

    private void loaderCitys() {
        loaderParenter.setLoadertype(LoaderParenter.CACHE_NET);
        loaderParenter.loaderData("/app.php/area/citys",null,new ReListener(context) {
            @Override
            public void result(int status, Object rs) {
                // The transport status is not consulted here; the reply's "statu" field alone
                // picks between the server list and the default.
                JSONObject jsonObject = JsUtils.getJsobjectByJsString((String)rs);
                int ckcode= JsUtils.getIntByName("statu",jsonObject);
                if (ckcode==0){
                    citys=JsUtils.getjsonArrayByName("citys",
                            JsUtils.getJsobjectByName("result",jsonObject));
                    iHomeFragmentNew.upCitys(citys);
                }else{
                    iHomeFragmentNew.upCitys(DefConfig.sington().getCity_def());
                }
            }
        });
    }

    public JSONObject getCityByPosition(int position){
        return JsUtils.getJsobjectByPosition(citys,position);
    }

    public void getMsgAndSys() {
        Map<String,String> map=new HashMap<>();
        map.put("token", CustomApp.getUserToken());
        // DEFAULT mode stays set on the shared loader until a later call switches it back to
        // CACHE_NET.
        loaderParenter.setLoadertype(LoaderParenter.DEFAULT);
        loaderParenter.loaderData("/app/user/system_no_num.json", map, new ReListener(context) {
            @Override
            public void result(int status, Object rs) {
                msgresult=rs;
                JSONObject jsonObject=JsUtils.getJsobjectByJsString((String) rs);
                int ckcode=JsUtils.getIntByName("statu",jsonObject);
                if (ckcode==0) {
                    String nums = JsUtils.getValueByName("result",jsonObject);
                    boolean ismsg=false;
                    // A numeric count above zero means messages are waiting: "3" gives true, "0"
                    // gives false, and a non-numeric value leaves false.
                    if (StringUtils.isNumeric(nums)){
                        int num= Integer.valueOf(nums);
                        if (num>0){
                            ismsg=true;
                        }else{
                            ismsg=false;
                        }
                    }
                    iHomeFragmentNew.upMsg(ckcode, ismsg);
                } else {
                    iHomeFragmentNew.upMsg(ckcode, JsUtils.getValueByName("result",jsonObject));
                }
            }
        });
    }

    public void getIsMsg() {
        if (msgresult==null){
            iHomeFragmentNew.upMsg(-1,"加载的数据返回错误！");
            return;
        }
        JSONObject jsonObject = JsUtils.getJsobjectByJsString((String)msgresult);
        int ckcode= JsUtils.getIntByName("statu",jsonObject);
        if (ckcode==0) {
            // Here the same cached reply's result is read as a boolean rather than as a count.
            boolean ismsg= JsUtils.getbooleanByName("result",jsonObject);
            iHomeFragmentNew.upMsg(ckcode,ismsg);
            return;
        }
        iHomeFragmentNew.upMsg(ckcode, JsUtils.getValueByName("result",jsonObject));
    }
    public void getProjectNameByServer() {
        if (loaderParenter==null) loaderParenter=new LoaderParenter(context);
        loaderParenter.setLoadertype(LoaderParenter.CACHE_NET);
        loaderParenter.loaderData("/app/Bcode/randVenueName.json", null, new ReListener(context) {
            @Override
            public void result(int status, Object rs) {
                if (status==0) {
                    JSONObject jsonObject= JsUtils.getJsobjectByJsString((String)rs);
                    int ckcode=JsUtils.getIntByName("statu",jsonObject);
                    // When "statu" or the transport status is non-zero, the listener gets
                    // DefConfig's selected project name before projectname is set to that same
                    // value.
                    if (ckcode==0) {
                        projectname=JsUtils.getValueByName("result",jsonObject);
                        iHomeFragmentNew.upProjectName(ckcode,projectname);
                    }else{
                        iHomeFragmentNew.upProjectName(status, DefConfig.sington().getSelectProjectName());
                        projectname=DefConfig.sington().getSelectProjectName();
                    }
                }else{
                    iHomeFragmentNew.upProjectName(status, DefConfig.sington().getSelectProjectName());
                    projectname=DefConfig.sington().getSelectProjectName();
                }
            }
        });
    }

    public String getSelectName() {
        return projectname;
    }
}
