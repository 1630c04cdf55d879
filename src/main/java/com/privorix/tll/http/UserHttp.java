/*
 * Wraps the app's user-related server endpoints as static methods that check arguments locally,
 * build a RequestParams form and post it through the shared client inherited from BaseHttp. All
 * methods but one report to a ReListener: local checks answer at once with 5002 when input is
 * missing or 5000 when no login is held, the response handler answers 5001 on transport failure,
 * and a successful body goes to JsUtils.getResult with a shape tag ("ob", "s" or "arr") or, in
 * login and getCode, is parsed inline. Most endpoints append CustomApp's current token as a query
 * parameter, so they depend on a token already held there. The listener-less getUserinfo overload
 * stores its result in CustomApp instead.
 */
package com.privorix.tll.http;

import com.privorix.tll.CustomApp;
import com.privorix.tll.phoneCarm.ui.DynamicPost;
import com.privorix.tll.phoneCarm.ui.SendMsgActivity;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Stateless holder of request methods; every member is static and shares only the inherited client
 * and CustomApp's login state, so calls can be made from anywhere without an instance.
 */
public class UserHttp extends BaseHttp {

        /**
         * Posts the phone number, verification code and city id to the login endpoint and decodes
         * the reply inline instead of through JsUtils.getResult, so the listener sees the server's
         * own status code.
         */
        public static void login(String umobile,String code,String ciarid,final ReListener reListener){
            // Phone and code are required; ciarid is sent without a local check.
            if (StringUtils.strIsNull(umobile)||StringUtils.strIsNull(code)){
                reListener.result(5002, "上传数据不完整");
                return;
            }
            RequestParams params = new RequestParams();
            params.put("umobile", umobile);
            params.put("code", code);
            params.put("ciarid",ciarid);
            // No token is appended because this call is what starts a session.
            String url = "https://tll.example/app/user/login.json";
            client.post(url, params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    reListener.result(5001, "网络错误");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String responseString) {
                    TestUtils.sys("----登录的返回数据----->"+responseString);
                    // A body that cannot be parsed into a JSON object is reported with the same
                    // 5001 code as a transport failure, so callers cannot tell the two apart.
                    JSONObject jsObject=JsUtils.getJsobjectByJsString(responseString);
                    if (jsObject==null){
                        reListener.result(5001, "网络错误");
                        return;
                    }
                    int statu=JsUtils.getIntByName("statu", jsObject);
                    // A negative statu ends the callback here without any listener call, so the
                    // caller receives no result for that case.
                    if (statu<0) return;
                    if (statu==0){
                        // Status 0 passes the "result" member as a JSON object with code 0.
                        reListener.result(0, JsUtils.getJsobjectByName("result",jsObject));
                        return;
                    }
                    // Any positive status is forwarded unchanged together with the raw "result"
                    // value; for example a reply with statu 3 produces result(3, value).
                    reListener.result(JsUtils.getIntByName("statu", jsObject), JsUtils.getValueByName("result",jsObject));
                }
            });

        }

    /**
     * 获取验证码
     * @param umobile
     * @param reListener
     */
    public static void getCode(String umobile,final ReListener reListener){
        // Only the phone number is required; an empty or null one fails locally with 5002 and no
        // request is sent.
        if (StringUtils.strIsNull(umobile)){
            reListener.result(5002, "上传数据不完整");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("umobile", umobile);
        // Like login, this endpoint needs no token, so it can run before the user is signed in.
        String url = "https://tll.example/app/user/getCode.json";
        TestUtils.sys("--------->"+url);
        client.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                TestUtils.sys("----onSuccess----->"+responseString);
                JSONObject jsObject=JsUtils.getJsobjectByJsString(responseString);
                if (jsObject==null){
                    reListener.result(5001, "网络错误");
                    return;
                }
                // The same three-way status split as login follows: negative is dropped, zero
                // yields the result object, positive yields the code and raw value.
                int statu=JsUtils.getIntByName("statu", jsObject);
                if (statu<0) return;
                if (statu==0){
                    reListener.result(0, JsUtils.getJsobjectByName("result",jsObject));
                    return;
                }
                reListener.result(JsUtils.getIntByName("statu", jsObject), JsUtils.getValueByName("result",jsObject));


            }
        });
    }
    /**
     * 获取用户信息
     * @param reListener
     */
    public static void getUserinfo(String ciarid,final ReListener reListener){
        // The missing-city check runs before the login check, so a caller with neither sees 5002
        // rather than 5000.
        if (StringUtils.strIsNull(ciarid)){
            reListener.result(5002, "上传数据不完整");
            return;
        }
        if (StringUtils.strIsNull(CustomApp.getUserToken())){
            reListener.result(5000, "未登录");
            return;
        }
        RequestParams params=new RequestParams();
        params.put("ciarid", ciarid);
        // The token travels in the query string while ciarid goes in the form body.
        String url="https://tll.example/app/user/userinfo.json?token="+CustomApp.getUserToken();
        // Only a fixed label is logged here, so the token does not reach the log.
        TestUtils.sys("-----------token------------->");
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("-----autologin----->"+responseString);
                // The "ob" tag asks JsUtils.getResult to deliver the result as an object to the
                // listener.
                JsUtils.getResult(responseString, "ob", reListener);


              
            }
        });
    }
    
    /**
     * 获取用户信息
     */
    public static void getUserinfo(){
        // Reads the token straight from the CustomApp.sp store instead of CustomApp.getUserToken,
        // and falls back to an empty string when none is saved.
        String token=(String)CustomApp.sp.getObject("token", "", "s");
        // With no stored token the method returns silently; there is no listener to notify.
        if (StringUtils.strIsNull(token)) return;
        String url="https://tll.example/app/user/userinfo.json?token="+token;
        RequestParams params=new RequestParams();
        // The city comes from CustomApp.cityid rather than a parameter.
        params.put("ciarid", CustomApp.cityid);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The two-argument getResult returns the parsed value, which is cast to JSONObject
                // and pushed into CustomApp.setUserMsg.
                CustomApp.setUserMsg((JSONObject) JsUtils.getResult(responseString, "ob"));
            }
        });
    }
    /**
     * 获取用户信息
     * @param reListener
     */
    public static void getUserinfo(final ReListener reListener){
        // Unlike the ciarid overload, no city check is needed because CustomApp.cityid is used.
        if (StringUtils.strIsNull(CustomApp.getUserToken())){
            reListener.result(5000, "未登录");
            return;
        }

        String url="https://tll.example/app/user/userinfo.json?token="+CustomApp.getUserToken();
        // Splitting on the question mark logs only the path, so "…/userinfo.json?token=abc" is
        // logged as "…/userinfo.json" and the token stays out of the log.
        TestUtils.sys("------------->"+url.split("\\?")[0]);
        RequestParams params=new RequestParams();
        params.put("ciarid", CustomApp.cityid);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("--------------->"+responseString);
                JsUtils.getResult(responseString, "ob", reListener);
            }
        });
    }

    /**
     * 上传头像
     * @param file 上传的文件
     * @param reListener
     */
    public static void upUserHeader(File file,final ReListener reListener){
        // When the inherited isLogin check fails, the method reports 5000 and sends nothing.
        if (!isLogin(reListener)){
            reListener.result(5000, "未登录");
            return;
        }

        String url="https://tll.example/app/user/headimg2.json?token="+CustomApp.getUserToken();
        TestUtils.sys("--------------->"+url.split("\\?")[0]);
        RequestParams params=new RequestParams();
        // RequestParams.put with a File throws FileNotFoundException when the file does not exist;
        // a null file already throws on the log line above, and catching Exception covers both as
        // 5002.
        try {
            TestUtils.sys("--------headeimg------------------>"+file+file.length());
            params.put("headeimg", file);
        } catch (Exception e) {
            reListener.result(5002, "上传数据不完整");
            return;
        }
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                TestUtils.sys("--------headeimg------------------>"+responseString);
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("--------headeimg------------------>"+responseString);
                // The "s" tag has getResult hand the reply to the listener as a plain value.
                JsUtils.getResult(responseString, "s", reListener);
            }
        });
    }


    /**
     * 上传用户个人信息
     * @param unickname
     * @param usay
     * @param usex
     * @param uage
     * @param reListener
     */
    public static void upUserInfo(String unickname,String usay,String usex,String uage,final ReListener reListener){
        // Login is checked before the fields, so a logged-out caller always sees 5000.
        if (!isLogin(reListener)){
            reListener.result(5000, "未登录");
            return;
        }
        // The request is refused only when all four fields are empty; any one non-empty field is
        // enough to proceed.
        if (StringUtils.strIsNull(unickname)&&StringUtils.strIsNull(usay)
                &&StringUtils.strIsNull(usex)&&StringUtils.strIsNull(uage)){
            reListener.result(5002, "上传数据不完整");
            return;
        }
        RequestParams params=new RequestParams();
        // Only non-empty fields are sent, so an edit that changes just the nickname posts a single
        // unickname field and leaves the rest to the server.
        if (!StringUtils.strIsNull(unickname)) params.put("unickname", unickname);
        if (!StringUtils.strIsNull(usay)) params.put("usay", usay);
        if (!StringUtils.strIsNull(usex)) params.put("usex", usex);
        if (!StringUtils.strIsNull(uage)) params.put("uage", uage);
        String url="https://tll.example/app/user/edit_userinfo.json?token="+CustomApp.getUserToken();

        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("------------------>" + responseString);
                JsUtils.getResult(responseString, "s", reListener);

            }
        });


    }

    /**
     *我的积豆
     * @param page
     * @param reListener
     */
    public static void getMyjdou(String page,final  ReListener reListener){
        // A null or empty page defaults to "1" before the login check.
        if (StringUtils.strIsNull(page)) page="1";
        if (!isLogin(reListener)) {
            reListener.result(5000, "未登录");
            return;
        }
        String url="https://tll.example/app/user/my_jdou.json?token="+CustomApp.getUserToken();
        RequestParams params=new RequestParams();
        // The page is posted as a string, as it was passed in.
        params.put("page", page);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                JsUtils.getResult(responseString, "ob", reListener);

            }
        });



    }

    /**
     *积豆明细
     * @param blid
     * @param reListener
     */
    public static void getJdou_info(String blid,final ReListener reListener){
        // Login is the only local check; blid is sent without validation.
        if (!isLogin(reListener)) {
            reListener.result(5000, "未登录");
            return;
        }
        String url="https://tll.example/app/user/jdou_info.json?token="+CustomApp.getUserToken();
        RequestParams params=new RequestParams();
        // Uses add rather than put for the single string field.
        params.add("blid", blid);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("------------------------>"+responseString);
                JsUtils.getResult(responseString, "ob", reListener);
            }
        });
    }

    /**
     * 购买vip 默认322
     * @param ciarid
     * @param reListener
     */
    public static void buyVip(String ciarid,final ReListener reListener){
        if (!isLogin(reListener)) {
            reListener.result(5000, "未登录");
            return;
        }
        // Only null is replaced by "322"; an empty string is posted unchanged.
        if (ciarid==null) ciarid="322";
        RequestParams params=new RequestParams();
        params.put("ciarid", ciarid);
        // Although the method is named for a purchase, the reply is still decoded with the "ob"
        // tag like the other lookups.
        String url="https://tll.example/app/user/vipbuy_two.json?token="+CustomApp.getUserToken();

        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("------------------->"+responseString);
                JsUtils.getResult(responseString, "ob", reListener);
            }
        });


    }
    /**
     * 二维码扫描
     * @param vid
     * @param reListener
     */
    public static void QrScan(String vid,final ReListener reListener){
        if (!isLogin(reListener)) {
            reListener.result(5000, "未登录");
            return;
        }
        RequestParams params=new RequestParams();
        // vid is sent without a local check.
        params.add("vid", vid);
        // This request goes to the bcode path rather than the user path, but it still needs the
        // user token.
        String url="https://tll.example/app/bcode/check_bcode.json?token="+CustomApp.getUserToken();
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("--------二维码验证---------------->"+responseString);
                JsUtils.getResult(responseString, "s", reListener);
            }
        });


    }
    /**
     * 举报
     * @param pubid
     * @param rreason
     * @param reListener
     */
    public static void report_publish(String pubid,String rreason,final ReListener reListener){
        // Both fields are checked before login, the reverse of upUserInfo, and login is checked
        // with CustomApp.isLogin rather than the inherited isLogin.
        if (StringUtils.strIsNull(pubid) || StringUtils.strIsNull(rreason)) {
            reListener.result(5002, "上传数据不完整");
            return;
        }
        if (!CustomApp.isLogin()) {
            reListener.result(5000, "未登录");
            return;
        }
        String url="https://tll.example/app/babylove/report_publish.json?token="+CustomApp.getUserToken();
        RequestParams params=new RequestParams();
        params.put("pubid", pubid);
        params.put("rreason", rreason);
        // The reply uses the "s" tag, so the listener receives a plain value.
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("------------------->" + responseString);
                JsUtils.getResult(responseString, "s", reListener);
            }
        });
    }

    /**
     *当前城市停留
     */
    public static void userCity(final ReListener reListener){
        // Only the token's presence is checked; no other input exists.
        if (StringUtils.strIsNull(CustomApp.getUserToken())) {
            reListener.result(5000, "未登录");
            return;
        }
        String url="https://tll.example/app/user/city.json?token="+CustomApp.getUserToken();
        TestUtils.sys("--------userCity---token------------->");
        // The request has no form body; the token in the URL is the only data sent.
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("-----city--------" + responseString);
                // The "arr" tag asks getResult to deliver the result as an array.
                JsUtils.getResult(responseString, "arr", reListener);
            }
        });

    }

    /**
     * 上传评论图片
     * @param file
     * @param first
     * @param reListener
     */
    public static void sendPicture(File file,String first,final ReListener reListener){
        // Login is judged by the token alone, and a null file is not checked before put.
        if (StringUtils.strIsNull(CustomApp.getUserToken())) {
            reListener.result(5000, "未登录");
            return;
        }
        String url="https://tll.example/app/user/img_comment.json?token="+CustomApp.getUserToken();
        RequestParams params=new RequestParams();
        // DynamicPost.mark is static state on a UI class that chooses the form: when it equals 1,
        // a "first" field is sent with the image, otherwise only the image is.
        if (DynamicPost.mark==1){
            try {
                params.put("img_comment", file);
                params.put("first", first);
            } catch (FileNotFoundException e) {
                reListener.result(5002, "上传数据不完整");
                return;
            }

        }else {
            try {
                params.put("img_comment", file);

            } catch (FileNotFoundException e) {
                reListener.result(5002, "上传数据不完整");
                return;
            }
        }
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JsUtils.getResult(responseString, "s", reListener);
            }
        });


    }

    /**
     * 获取token
     * @param reListener
     */
    public static void getRandomToken(final ReListener reListener){
        // This request needs no login and sends no form body; the reply is decoded with the "ob"
        // tag.
        String url="https://tll.example/app/user/gettoken.json";
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JsUtils.getResult(responseString, "ob", reListener);
            }
        });
    }
    /**
     * 用户评论
     * @param vid
     * @param level
     * @param reid
     * @param comment
     * @param reListener
     */
    public static void comment(int vid,int level,String reid,String comment,final ReListener reListener){
        // Only the token is checked; reid and comment are posted without validation.
        if (StringUtils.strIsNull(CustomApp.getUserToken())) {
            reListener.result(5000, "未登录");
            return;
        }
        TestUtils.sys("--------comment---token------------->");
        String url="https://tll.example/app/user/say_supplier.json?token="+CustomApp.getUserToken();
        RequestParams params =new RequestParams();
        // vid and level are put as ints, so RequestParams converts them to their decimal text in
        // the form.
        params.put("vid", vid);
        params.put("level", level);
        params.put("reid", reid);
        params.put("comment", comment);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("comment借口返回值--------->>" + responseString);
                JsUtils.getResult(responseString, "s", reListener);
            }
        });


    }

    /**
     * Mirrors sendPicture but posts under the img_publish key to the babylove path, and reads its
     * first-image switch from SendMsgActivity.mark instead of DynamicPost.mark.
     */
    public static void sendPictureUserSay(File file,String first,final ReListener reListener){
        if (StringUtils.strIsNull(CustomApp.getUserToken())) {
            reListener.result(5000, "未登录");
            return;
        }
        TestUtils.sys("sendPictureUserSay--token---->>");
        String url="https://tll.example/app/babylove/img_publish.json?token="+CustomApp.getUserToken();
        RequestParams params = new RequestParams();
        // When the mark equals 1, "first" is sent alongside the image; any other value sends the
        // image alone.
        if (SendMsgActivity.mark==1){
            try {
                params.put("img_publish", file);
                params.put("first", first);
            } catch (FileNotFoundException e) {
                reListener.result(5002, "上传数据不完整");
                return;
            }

        }else {
            try {
                params.put("img_publish", file);

            } catch (FileNotFoundException e) {
                // As in the branch above, an unreadable file reports 5002 and stops before
                // posting.
                reListener.result(5002, "上传数据不完整");
                return;
            }
        }
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("sendPictureUserSay**s---->>" + responseString);
                JsUtils.getResult(responseString, "s", reListener);
            }
        });


    }

    /**
     * 发说说
     * @param pubcontent
     * @param reListener
     */
    public static void userSay(String pubcontent,final ReListener reListener){
        // The post text itself is not checked, so an empty pubcontent reaches the server.
        if (StringUtils.strIsNull(CustomApp.getUserToken())) {
            reListener.result(5000, "未登录");
            return;
        }
        TestUtils.sys("要发说说了............");
        String url="https://tll.example/app/babylove/show_publish.json?token="+CustomApp.getUserToken();
        // As elsewhere, only a label is logged, never the token value.
        TestUtils.sys("userSay--token---->>");
        RequestParams params=new RequestParams();
        params.put("pubcontent",pubcontent);

        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The failure is logged before it is reported as 5001.
                TestUtils.sys("*********webErr**********");
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("UserSay----s---->>" + responseString);
                JsUtils.getResult(responseString, "s", reListener);
            }
        });


    }

    /**
     * 搜索接口
     * @param kword
     * @param reListener
     */
    public static void SearchInfo(String kword,final ReListener reListener){
        // An empty keyword fails locally with 5002; no login is needed.
        if (StringUtils.strIsNull(kword)) {
            reListener.result(5002, "上传数据不完整");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("kword", kword);
        // The search endpoint is public, so no token is appended.
        String url="https://tll.example/app/venue/search_info.json";
        client.post(url, params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("---------------------->" + responseString);
                // Results arrive at the listener through the "arr" tag.
                JsUtils.getResult(responseString, "arr", reListener);
            }
        });

    }
    
    /**
     * 反馈建议(需要登陆)
     * @param feedcontent
     * @param fcontactway
     * @param reListener
     */
    public static void feedback(String feedcontent,String fcontactway,final ReListener reListener){
        // Both the content and the contact way are required, and they are checked before login.
        if (StringUtils.strIsNull(fcontactway)||StringUtils.strIsNull(feedcontent)) {
            reListener.result(5002, "上传数据不完整");
            return;
        }
        if (!CustomApp.isLogin()) {
            reListener.result(5000, "未登录");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("feedcontent", feedcontent);
        params.put("fcontactway", fcontactway);
        String url="https://tll.example/app/user/feedback.json?token="+CustomApp.getUserToken();
        // Logs only the path before the query string, keeping the token out of the log.
        TestUtils.sys("------------------------>"+url.split("\\?")[0]);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("------------------->" + responseString);
                // The reply is passed on with the "s" tag.
                JsUtils.getResult(responseString, "s", reListener);
            }
        });
    }

    /**
     * 推荐给朋友
     * @param reListener
     */
    public static void shareFrend(final ReListener reListener){
        // Login is checked with CustomApp.isLogin; no other input is needed.
        if (!CustomApp.isLogin()) {
            reListener.result(5000, "未登录");
            return;
        }
        String url="https://tll.example/app/user/share.json?token="+CustomApp.getUserToken();
        // Posts no form body, only the token in the URL, and decodes the reply with "ob".
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                JsUtils.getResult(responseString, "ob", reListener);
            }
        });
    }

    /**
     * 检查更新
     * @param reListener
     */
    public static void checkAppId(final ReListener reListener){
        // Needs neither login nor parameters, so it can run at startup.
        String url="https://tll.example/app/version/android.json";
        TestUtils.sys("------checkAppId------------>"+url);
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("------checkAppId------------>"+responseString);
                // The version reply is decoded with the "ob" tag.
                JsUtils.getResult(responseString,"ob",reListener);
            }
        });
    }

    /**
     * 获取未读的个数
     * @param reListener
     */
    public static void sysNoReadMsg(final ReListener reListener){
        // Unlike the other methods that call isLogin, this one returns without itself calling the
        // listener when isLogin reports false.
        if(!isLogin(reListener))return;
        String url="https://tll.example/app/user/system_no_num.json?token="+CustomApp.getUserToken();
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reListener.result(5001, "网络错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TestUtils.sys("------------------>获取未读的数据"+responseString);
                // The unread count arrives through the "s" tag.
                JsUtils.getResult(responseString, "s", reListener);
            }
        });
    }

}
