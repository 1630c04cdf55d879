/*
 * Routes a URL string from the app's web pages to a native action: dialing, handing a map marker
 * link to TransBDAppInviteUtils, switching the HomeActivity pager, or starting one of several
 * activities. transToUrl tries three handlers in a fixed order and stops at the first that returns
 * true. A false result means nothing handled the URL. Query parameters reach the target screen
 * through the shared static CustomApp.transMap, keyed by the target activity's simple class name,
 * and a boolean "data" extra on the intent marks that an entry was stored. CustomApp.page is also
 * written before a new HomeActivity is opened.
 */
package com.privorix.tll.utils.webTransUrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.privorix.tll.CustomApp;
import com.privorix.tll.activity.BeansInfoActivity;
import com.privorix.tll.activity.CommentActivity;
import com.privorix.tll.activity.HomeActivity;
import com.privorix.tll.activity.LoginActivity;
import com.privorix.tll.activity.ParkReservationActivity;
import com.privorix.tll.activity.ProjectReservationActivity;
import com.privorix.tll.activity.PubInfoActivity;
import com.privorix.tll.activity.ReportActivity;
import com.privorix.tll.activity.ReservationActivity;
import com.privorix.tll.activity.UserCenterActivity;
import com.privorix.tll.activity.UserMyFensActivity;
import com.privorix.tll.activity.UserMyFocusActivity;
import com.privorix.tll.activity.UserOpenVipActivity_2;
import com.privorix.tll.utils.BDUtils.TransBDAppInviteUtils;
import com.privorix.tll.utils.MapUtils;
import com.privorix.tll.utils.Net;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.UpDataFactroy;
import com.privorix.tll.zxing.SimpleScannerActivity;

import java.util.Map;

public class WebTransFactroy {


    /**
     * Order matters because the start page path is matched by both transToFragmentUrl and
     * transUrl. When context is already a HomeActivity, its pager switches to page 0 in place.
     * Otherwise transUrl opens a new HomeActivity with CustomApp.page set to 1. The scheme and map
     * checks run first, so a tel: link is never tested against the path tables.
     */
    public static boolean transToUrl(Context context, String url) {
        boolean istrans = false;
        if (!istrans) {
            istrans = transAction(context, url);
        }
        if (!istrans) {
            istrans = transToFragmentUrl(context, url);
        }
        if (!istrans) {
            istrans = transUrl(context, url);
        }
        return istrans;
    }


    /**
     * Handles only the start page, and only when context is a HomeActivity. In every other case it
     * returns false so that transUrl can take the URL.
     */
    private static boolean transToFragmentUrl(Context context, String url) {
        boolean istrans = false;
        String jumpString = Net.getJumpUrl(url);
        switch (jumpString) {
            case "/myapp/index/start.html":
                istrans = true;
                break;
        }
        if (istrans) {
            // pid comes from the query map when there is one. A value that StringUtils.strIsNull
            // rejects becomes null, so setViewPagePage gets either a usable id or null.
            String pid = null;
            Map<String, String> map = MapUtils.changUrlToMap(url);
            if (!MapUtils.mapIsNull(map)) {
                pid = map.get("pid");
            }
            if (StringUtils.strIsNull(pid)) {
                pid = null;
            }
            if (context instanceof HomeActivity) {
                istrans = true;
                ((HomeActivity) context).setViewPagePage(0, pid);
            } else {
                istrans = false;
            }
        }
        return istrans;
    }


    /**
     * Unlike the other two handlers, this one does not use Net.getJumpUrl and tests the raw URL
     * instead.
     */
    public static boolean transAction(Context context, String url) {
        boolean istrans = false;
        Uri uri = Uri.parse(url);
        // The scheme test ignores case, so TEL: and tel: both open the dialer. ACTION_DIAL only
        // shows the number; it does not place the call.
        if ("tel".equalsIgnoreCase(uri.getScheme())) {
            // 系统拨打电话页面
            istrans = true;
            Intent toDail_intent = new Intent();
            toDail_intent.setAction(Intent.ACTION_DIAL);
            toDail_intent.setData(uri);
            context.startActivity(toDail_intent);
        } else if (url.contains("api.map.baidu.com/marker")) {
            istrans = true;
            new TransBDAppInviteUtils(context).transToBDDH(url);
        }
        return istrans;
    }


    /**
     * Looks up the extracted path and picks the target activity along with its transMap key nextA.
     * It then either runs the delete action or starts that activity.
     */
    private static boolean transUrl(Context context, String url) {
        boolean istrans = false;
        // Paths are compared case-sensitively, so variants such as "Userwap" and "userwap" each
        // need their own case.
        String jumpString = Net.getJumpUrl(url);

        // In every case below, nextA is the simple class name of the activity placed in intent. It
        // is the key under which the query map is stored in CustomApp.transMap.
        String nextA = null;
        Intent intent = null;
        switch (jumpString) {
            case "/myapp/venuewap/venue_detail.html":
                istrans = true;
                nextA = "ParkReservationActivity";
                intent = new Intent(context, ParkReservationActivity.class);
                break;
            case "/myapp/userwap/login.html":
                istrans = true;
                nextA = "LoginActivity";
                intent = new Intent(context, LoginActivity.class);
                break;
            case "/myapp/userwap/vipbuy.html":
                istrans = true;
                nextA = "UserOpenVipActivity_2";
                intent = new Intent(context, UserOpenVipActivity_2.class);
                break;
            case "/myapp/userwap/my_order.html":
                istrans = true;
                nextA = "ReservationActivity";
                intent = new Intent(context, ReservationActivity.class);
                break;
            case "/myapp/userwap/reserve_info.html":
                istrans = true;
                nextA = "ProjectReservationActivity";
                intent = new Intent(context, ProjectReservationActivity.class);
                break;
            case "/myapp/Babywap/baby_pubinfo.html":
                istrans = true;
                // Without a login the user is sent to LoginActivity instead, and the query map is
                // stored under "LoginActivity" rather than "PubInfoActivity".
                if (!CustomApp.isLogin()) {
                    nextA = "LoginActivity";
                    intent = new Intent(context, LoginActivity.class);
                    break;
                }
                nextA = "PubInfoActivity";
                intent = new Intent(context, PubInfoActivity.class);
                break;
            case "/myapp/babywap/baby_pubinfo.html":
                istrans = true;
                if (!CustomApp.isLogin()) {
                    nextA = "LoginActivity";
                    intent = new Intent(context, LoginActivity.class);
                    break;
                }
                nextA = "PubInfoActivity";
                intent = new Intent(context, PubInfoActivity.class);
                break;
            //商家 发布 过的活动
            case "/myapp/userwap/my_publishi.html":
                istrans = true;
                nextA = "UserCenterActivity";
                intent = new Intent(context, UserCenterActivity.class);
                break;

            //用户 发布 过的活动
            case "/myapp/Userwap/my_publishi.html":
                istrans = true;
                nextA = "UserCenterActivity";
                intent = new Intent(context, UserCenterActivity.class);
                break;
            //商家端 我的 关注
            case "/myapp/homewap/attention.html":
                istrans = true;
                nextA = "UserMyFocusActivity";
                intent = new Intent(context, UserMyFocusActivity.class);
                break;
            //商家端 我的 粉丝
            case "/myapp/userwap/my_fans.html":
                istrans = true;
                nextA = "UserMyFensActivity";
                intent = new Intent(context, UserMyFensActivity.class);
                break;
            //商家端 我的 粉丝
            case "/myapp/Userwap/my_fans.html":
                istrans = true;
                nextA = "UserMyFensActivity";
                intent = new Intent(context, UserMyFensActivity.class);
                break;
            //首页
            case "/myapp/index/start.html":
                istrans = true;
                // The new HomeActivity is started with CustomApp.page set to 1, while the in-place
                // switch in transToFragmentUrl passes 0 to setViewPagePage.
                CustomApp.page = 1;
                nextA = "HomeActivity";
                intent = new Intent(context, HomeActivity.class);
                break;
            //举报
            case "/myapp/babywap/report.html":
                istrans = true;
                nextA = "ReportActivity";
                intent = new Intent(context, ReportActivity.class);
                break;
            //我的金豆
            case "/myapp/userwap/myjdou_info.html":
                istrans = true;
                nextA = "BeansInfoActivity";
                intent = new Intent(context, BeansInfoActivity.class);
                break;
            //我的金豆
            case "/myapp/Userwap/myjdou_info.html":
                istrans = true;
                nextA = "BeansInfoActivity";
                intent = new Intent(context, BeansInfoActivity.class);
                break;
            //评论
            case "/myapp/homewap/getSupplierComment.html":
                istrans = true;
                nextA = "CommentActivity";
                intent = new Intent(context, CommentActivity.class);
                break;
            //评论
            case "/myapp/home/getSupplierComment.html":
                istrans = true;
                nextA = "CommentActivity";
                intent = new Intent(context, CommentActivity.class);
                break;
            //扫码
            case "/myapp/userwap/qiandao.html":
                istrans = true;
                nextA = "SimpleScannerActivity";
                intent = new Intent(context, SimpleScannerActivity.class);
                break;
            //会员
            case "/myapp/userwap/gmhy.html":
                istrans = true;
                nextA = "UserOpenVipActivity_2";
                intent = new Intent(context, UserOpenVipActivity_2.class);
                break;
        }
        if (istrans) {
            Map<String, String> map = MapUtils.changUrlToMap(url);
            // type=delete navigates nowhere: it triggers the update call and closes the current
            // screen, which requires context to be an Activity. The URL still counts as handled.
            // Any other type opens the screen like any other query.
            if ("delete".equals(map.get("type"))) {
                UpDataFactroy.UpDataUrl("deleate");
                ((Activity) context).finish();
            } else {
                // An empty or null map stores nothing and leaves "data" unset. Example: if
                // MapUtils.changUrlToMap gives {id=5} for a reserve_info URL, that map is put
                // under "ProjectReservationActivity" and the intent carries data=true.
                if (!MapUtils.mapIsNull(map)) {
                    CustomApp.transMap.put(nextA, map);
                    intent.putExtra("data", true);
                }
                context.startActivity(intent);
            }
        }
        return istrans;
    }

}
