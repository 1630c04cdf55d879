/*
 * Takes a URL carrying a location=lat,lng parameter, parses the destination from it and tries to
 * start driving directions. It first tries the Baidu Map app, then the app with package
 * com.autonavi.minimap, and if neither starts it opens the URL itself with ACTION_VIEW.
 * transToBDDH is the only public entry; it runs getStringByUrl, then getLatLngByString, then
 * callBD, which chains callBDMap and callGDMap. Each app launch is checked with isInstallByread
 * first, and any exception is swallowed and reported as false. The Context given at construction
 * is used for every toast and startActivity call.
 */
package com.privorix.tll.utils.BDUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.ToasUtils;

import java.io.File;

//百度地图
public class TransBDAppInviteUtils {
    private Context context;

    public TransBDAppInviteUtils(Context context) {
        this.context = context;
    }

    /**
     * Stops with a toast when the location value is missing or is not a valid lat,lng pair; for
     * example ...location=31.2,121.4&id=7 gives the end coordinates 31.2 and 121.4.
     */
    public void transToBDDH(String url) {
        String latstring = getStringByUrl("location", url);
        if (StringUtils.strIsNull(latstring)) {
            ToasUtils.toastLong(context, "商家地址经纬度信息错误");
            return;
        }
        LatLng latLng = getLatLngByString(latstring);
        if (latLng == null) {
            ToasUtils.toastLong(context, "商家地址经纬度信息错误");
            return;
        }
        String endlat = String.valueOf(latLng.latitude);
        String endlng = String.valueOf(latLng.longitude);
        // The url is passed on so callBD can open it as the browser fallback.
        callBD(null, null, endlat, endlng, url);
    }

    /**
     * 判断app是否已经安装
     *
     * @param packageName
     * @return
     */
    private boolean isInstallByread(String packageName) {
        // Counts an app as installed when the path of its private data directory exists.
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * 依次调用百度地图、高德地图，都未安装则打开网页版
     */
    private void callBD(String startlat, String startlng, String endlat, String endlng, String url) {
        // b starts true, so the browser fallback runs only when both app launches return false.
        boolean b = true;
        if (!callBDMap(startlat, startlng, endlat, endlng)) {
            b = callGDMap(startlat, startlng, endlat, endlng);
        }
        if (!b) {
            ToasUtils.toastLong(context, "没有安装高德或者百度地图客服端！将打开网页版。");
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        }
    }

    //调用高德
    private boolean callGDMap(String startlat, String startlng, String endlat, String endlng) {
        boolean b = false;
        try {
            if (isInstallByread("com.autonavi.minimap")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse("androidamap://route?sourceApplication=童乐乐&dlat=" + endlat + "&dlon=" + endlng + "&dname=终点&dev=0&m=0&t=2"));
                intent.setPackage("com.autonavi.minimap");
                context.startActivity(intent);
                b = true;
            }
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * 调用百度地图
     */
    private boolean callBDMap(String startlat, String startlng, String endlat, String endlng) {
        // The destination is endlat,endlng inside an intent: URI, which Intent.getIntent parses
        // into a launch aimed at package com.baidu.BaiduMap.
        String uri = "intent://map/direction?destination=latlng:" + endlat + "," + endlng + "|name:终点&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
        boolean b = false;
        // Any exception, such as a URI parse error or no matching activity, leaves b false, so
        // callBD moves on to the next option.
        try {
            if (isInstallByread("com.baidu.BaiduMap")) {
                Intent intent = Intent.getIntent(uri);
                context.startActivity(intent); // 启动调用
                b = true;
            }
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * 通过key  获得value
     *
     * @param name
     * @param url
     * @return
     */
    private String getStringByUrl(String name, String url) {
        // Takes the text from the first occurrence of name up to the next & (or to the end), then
        // returns what follows its first =; for ?location=31.2,121.4&id=7 that is
        // location=31.2,121.4, then 31.2,121.4. Without an = the whole segment comes back, and
        // null when name is absent.
        String str = null;
        if (!url.contains(name)) {//如果不包含  返回null
            return str;
        }
        int start = url.indexOf(name);//获取key的位置
        if (start == -1) {
            return str;
        }
        int end = url.indexOf("&", start);//获取key后面  &的位置
        if (end == -1) {//key后面如果没有了&  则该返回值key后面的内容
            str = url.substring(start);
        } else {//否则截取两个&中间的内容
            str = url.substring(start, end);
        }
        int vstart = str.indexOf("=");
        if (vstart == -1) {
            return str;
        } else {
            return str.substring(vstart + 1);
        }
    }

    /**
     * 获取经纬度对象
     *
     * @param location
     * @return
     */
    private LatLng getLatLngByString(String location) {
        // StringUtils.isLatlng must accept the text, then both comma parts must be non-empty
        // doubles; the first part becomes latitude, the second longitude.
        if (!StringUtils.isLatlng(location)) {//经纬度格式错误
            return null;
        }
        String[] stringLaLng = location.split(",");
        if (StringUtils.strIsNull(stringLaLng[0]) || StringUtils.strIsNull(stringLaLng[1]) || !StringUtils.isStringIsDouble(stringLaLng[0]) || !StringUtils.isStringIsDouble(stringLaLng[1])) {
            return null;
        }
        double lat = Double.valueOf(stringLaLng[0]);
        double lng = Double.valueOf(stringLaLng[1]);
        return new LatLng(lat, lng);
    }
}
