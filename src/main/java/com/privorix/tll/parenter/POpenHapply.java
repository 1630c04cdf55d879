/*
 * Fetches a project name through a lazily created LoaderParenter and reports it to IOpenhapply.
 * The name is kept in projectname, and isprojectname records that a reply has come in. That flag
 * starts false in the constructor and is set by the callback whatever the outcome.
 */
package com.privorix.tll.parenter;

import android.content.Context;

import com.privorix.tll.dataloader.LoaderParenter;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.tllinterface.IOpenhapply;
import com.privorix.tll.utils.DefConfig;
import com.privorix.tll.utils.JsUtils;

import org.json.JSONObject;

public class POpenHapply {

    private LoaderParenter loaderParenter;
    private IOpenhapply iOpenhapply;
    private Context context;
    private boolean isprojectname;

    public boolean isprojectname() {
        return isprojectname;
    }

    public void setIsprojectname(boolean isprojectname) {
        this.isprojectname = isprojectname;
    }

    public POpenHapply(IOpenhapply iOpenhapply, Context context) {
        this.iOpenhapply = iOpenhapply;
        this.context = context;
        isprojectname=false;
    }
    private String projectname;

    public void getSelectProjectName(){
        // The loader is built on first use, so later calls reuse the same instance.
        if (loaderParenter==null)
            loaderParenter=new LoaderParenter(context);
        loaderParenter.setLoadertype(LoaderParenter.CACHE_NET);
        loaderParenter.loaderData("/app/Bcode/randVenueName.json", null, new ReListener(context) {
            @Override
            public void result(int status, Object rs) {
                setIsprojectname(true);
                if (status==0) {
                    JSONObject jsonObject= JsUtils.getJsobjectByJsString((String)rs);
                    int ckcode=JsUtils.getIntByName("statu",jsonObject);
                    if (ckcode==0) {
                        setProjectname(JsUtils.getValueByName("result",jsonObject));
                        iOpenhapply.upProjectName(ckcode,getProjectname());
                        return;
                    }
                }
                // Reached on a non-zero transport status or a non-zero "statu". The view is told
                // the DefConfig name before projectname is updated, so a getProjectname call made
                // inside upProjectName still returns the earlier value.
                iOpenhapply.upProjectName(status, DefConfig.sington().getSelectProjectName());
                setProjectname(DefConfig.sington().getSelectProjectName());

            }
        });
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }


}
