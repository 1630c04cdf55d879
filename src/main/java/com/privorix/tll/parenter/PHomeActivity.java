/*
 * Fetches the city list through a LoaderParenter in CACHE_NET mode and hands it to the
 * IHomeActivity view.
 */
package com.privorix.tll.parenter;

import android.content.Context;

import com.privorix.tll.dataloader.LoaderParenter;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.tllinterface.IHomeActivity;
import com.privorix.tll.utils.DefConfig;
import com.privorix.tll.utils.JsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PHomeActivity {

    private Context context;
    private IHomeActivity iHomeActivity;
    private LoaderParenter loaderParenter;

    public PHomeActivity(IHomeActivity homeActivity, Context context) {
        this.iHomeActivity = homeActivity;
        this.context = context;
        loaderParenter=new LoaderParenter(this.context);
    }

    public void getCitys() {
        loaderParenter.setLoadertype(LoaderParenter.CACHE_NET);
        loaderParenter.loaderData("/app.php/area/citys", null, new ReListener(context) {
            @Override
            public void result(int status, Object rs) {
                // A non-zero transport status leaves the view untouched; only a reply whose
                // "statu" field is non-zero falls back to the default city list from DefConfig.
                if (status == 0) {
                    JSONObject jsonObject = JsUtils.getJsobjectByJsString((String) rs);
                    int ckcode = JsUtils.getIntByName("statu", jsonObject);
                    if (ckcode == 0) {
                        // The list is read from result.citys in the parsed JSON, so a reply like
                        // {"statu":0,"result":{"citys":[...]}} passes that array straight to
                        // upCitys.
                        JSONArray jsonArray = JsUtils.getjsonArrayByName("citys",
                                JsUtils.getJsobjectByName("result", jsonObject));
                        iHomeActivity.upCitys(jsonArray);
                    } else {
                        iHomeActivity.upCitys(DefConfig.sington().getCity_def());
                    }
                }
            }
        });
    }
}
