/*
 * Shows a Baidu map with the device's own position and a marker for each venue loaded over HTTP,
 * and opens a venue's detail page when its bubble is tapped. Location fixes recenter the map and
 * update the heading icon, using the angle the orientation listener last reported. The venue
 * request is sent from viewInit, and its JSON array is turned into markers. Each marker is kept
 * with its JSON object in addmark, which the click handlers read. One marker at a time is tracked
 * as selected: it gets the highlighted icon and an info-window bubble, and the map-click and
 * bubble-click handlers reset it.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.http.CityHttp;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.BDUtils.BDLocationUtlis;
import com.privorix.tll.utils.BDUtils.MyOrientationListener;
import com.privorix.tll.utils.JsUtils;
import com.privorix.tll.utils.StringUtils;
import com.privorix.tll.utils.TestUtils;
import com.privorix.tll.utils.ToasUtils;
import com.privorix.tll.utils.ViewUtils;
import com.privorix.tll.utils.webTransUrl.WebTransFactroy;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BDMapActivity extends Activity implements Init, BDLocationListener, View.OnClickListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener, InfoWindow.OnInfoWindowClickListener, BaiduMap.OnMapClickListener {

    private TextureMapView mv_bd_bdmap;
    private BDLocationUtlis bdLocationUtlis;
    private BaiduMap baiduMap;
    private BitmapDescriptor mIconLocation;
    private float mXDirection;
    private MyOrientationListener myOrientationListener;

    /**
     * Request parameters for the venue query, handed over through CustomApp.transMap; dataInit
     * adds the user token.
     */
    private Map<String, String> dataMap;
    private ImageView iv_back_bdmap;
    private boolean isfirst;
    private LatLng cenlatlng;
    /**
     * Rounded latitude string mapped to rounded longitude string for every placed marker. It holds
     * one longitude per latitude, so a later marker with the same rounded latitude replaces the
     * earlier entry.
     */
    private Map<String, String> addlatlngmap;
    private JSONArray jsonArray;
    private boolean isAddMarkdata;
    /**
     * Each venue marker mapped to its source JSON object; onMarkerClick only handles markers found
     * here.
     */
    private Map<Marker, JSONObject> addmark;
    private View bubleView;
    private TextView tv_name_buble;
    private TextView tv_distance_buble;
    private TextView tv_class_buble;
    private BitmapDescriptor bitmapDescriptorclick;
    private BitmapDescriptor bitmapDescriptorclicked;
    /**
     * Currently selected venue marker; it stays set after the map is clicked, and only its icon is
     * reset.
     */
    private Marker clickMarker;
    public Marker marker = null;
    private boolean isMapCheng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdmap);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    @Override
    public void dataInit() {
        boolean b = getIntent().getBooleanExtra("data", false);
        // The hand-off entry is read only when the intent carries data=true, and it is removed at
        // once so it is used a single time.
        if (b && CustomApp.transMap.containsKey("BDMapActivity")) {
            dataMap = CustomApp.transMap.get("BDMapActivity");
            CustomApp.transMap.remove("BDMapActivity");
            dataMap.put("token", CustomApp.getToken());
        }
        if (dataMap == null) finish();
        addlatlngmap = new HashMap<>();
        isfirst = true;
        isAddMarkdata = false;
        addmark = new HashMap<>();
        bitmapDescriptorclick = BitmapDescriptorFactory.fromResource(R.drawable.red);
        bitmapDescriptorclicked = BitmapDescriptorFactory.fromResource(R.drawable.yellow);
        bdLocationUtlis = new BDLocationUtlis(this);
        myOrientationListener = new MyOrientationListener(getApplicationContext());
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mXDirection = x;
            }
        });
    }

    @Override
    public void viewInit() {
        mv_bd_bdmap = (TextureMapView) findViewById(R.id.mv_bd_bdmap);
        iv_back_bdmap = (ImageView) findViewById(R.id.iv_back_bdmap);
        BDMapInit(mv_bd_bdmap);
        bubleView = LayoutInflater.from(this).inflate(R.layout.layout_bdbuble, null);
        tv_name_buble = (TextView) bubleView.findViewById(R.id.tv_name_buble);
        tv_distance_buble = (TextView) bubleView.findViewById(R.id.tv_distance_buble);
        tv_class_buble = (TextView) bubleView.findViewById(R.id.tv_class_buble);
        // The venue request carries dataMap, so it depends on dataInit having run first. Code 0
        // means success: the result is cast to a JSONArray and markers are placed. Any other code
        // goes to ReListener's default handling.
        CityHttp.LoaderVenue(dataMap, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    jsonArray = (JSONArray) result;
                    TestUtils.sys("----------------------->" + result.toString());
                    isAddMarkdata = true;
                    addMarker();
                } else {
                    super.result(code, result);
                }
            }
        });
    }

    private void BDMapInit(TextureMapView mapView) {
        baiduMap = mapView.getMap();
        mIconLocation = BitmapDescriptorFactory.fromResource(R.drawable.bitmap_positionlocation);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mIconLocation);
        baiduMap.setMyLocationConfigeration(config);
        baiduMap.setMyLocationEnabled(true);
    }

    @Override
    public void listenerInit() {
        // Location callbacks come back to onReceiveLocation; the actual starting and stopping
        // happen in onResume and onPause.
        bdLocationUtlis.BDLocationInit(this, 2000);
        iv_back_bdmap.setOnClickListener(this);
        baiduMap.setOnMapStatusChangeListener(this);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        hideBaiDuView();
    }

    @Override
    public void data_viewInit() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mv_bd_bdmap.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view, orientation sensor and location updates follow the activity lifecycle, so
        // they run only while the activity is in the foreground.
        mv_bd_bdmap.onResume();
        myOrientationListener.start();
        bdLocationUtlis.startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mv_bd_bdmap.onPause();
        bdLocationUtlis.stopLocation();
        myOrientationListener.stop();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        TestUtils.sys("------------------>" + bdLocation.getLocType());
        // Only GPS, network and cached fixes count as usable. Any other result type shows a long
        // failure toast and leaves the map unchanged.
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation || bdLocation.getLocType() == BDLocation.TypeCacheLocation) {
            goCenterByLatLngList(bdLocation.getLatitude(), bdLocation.getLongitude(), 13);
            setLocationIcon(bdLocation);
        } else {
            ToasUtils.toastLong(this, "定位失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_bdmap:
                finish();
                break;
        }
    }

    /**
     * Zooms to the given point at level rank and records it as cenlatlng, but only when
     * isMovingCenterPoint allows it. This keeps frequent fixes from resetting the view while the
     * user pans.
     */
    private void goCenterByLatLngList(double mlat, double mlng, float rank) {
        LatLng point = new LatLng(mlat, mlng);
        if (isMovingCenterPoint(point)) {
            MapStatusUpdate msu1 = MapStatusUpdateFactory.newLatLngZoom(point, rank);
            baiduMap.setMapStatus(msu1);
            cenlatlng = point;
        }
    }

    private boolean isMovingCenterPoint(LatLng latLng) {
        // Distance is in metres. The first fix always recenters the map, while a later fix does so
        // only if it is more than 10 km from the last center; a 3 km drift leaves the map where it
        // is.
        return cenlatlng == null || DistanceUtil.getDistance(cenlatlng, latLng) > 10000;
    }

    private void setLocationIcon(BDLocation bdLocation) {
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .direction(mXDirection)
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
        // The configuration is applied again with the same NORMAL mode and icon after every data
        // update.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mIconLocation);
        baiduMap.setMyLocationConfigeration(config);
    }

    /**
     * Latitude and longitude arrive as strings that the caller has already checked as numeric.
     * While the rounded pair is already occupied, both values move by a random 1 to 6
     * ten-thousandths of a degree (for example +0.00032), until the pair no longer matches a
     * recorded one.
     */
    public Marker addMarker(String lat, String lng, BitmapDescriptor bitmap) {
        double lat_d = Double.valueOf(lat);
        double lng_d = Double.valueOf(lng);
        // Shift overlapping points slightly so every marker stays visible
        while (isAddMarkByLatlng(lat_d, lng_d)) {
            double lat_re_i = 1 + Math.random() * 5;
            double lng_re_i = 1 + Math.random() * 5;
            double lat_re_d = lat_re_i / 10000;
            double lng_re_d = lng_re_i / 10000;
            lat_d = lat_d + lat_re_d;
            lng_d = lng_d + lng_re_d;
        }
        return addMarker(lat_d, lng_d, bitmap);
    }

    private boolean isAddMarkByLatlng(double lat, double lng) {
        String lat_s = changDoubleToString(lat);
        String lng_s = changDoubleToString(lng);
        // Two points collide only when both coordinates match after rounding to four decimals.
        return addlatlngmap.containsKey(lat_s) && addlatlngmap.get(lat_s).equals(lng_s);
    }


    public Marker addMarker(double lat, double lng, BitmapDescriptor bitmapDescriptor) {
        LatLng point = new LatLng(lat, lng);
        OverlayOptions option =
                new MarkerOptions()
                        .position(point)
                        .icon(bitmapDescriptor);
        Marker marker = (Marker) baiduMap.addOverlay(option);
        // Records the position actually used, so the next marker at the same spot gets shifted.
        addlatlngTomap(lat, lng);
        return marker;
    }

    private void addlatlngTomap(double lat, double lng) {
        addlatlngmap.put(changDoubleToString(lat), changDoubleToString(lng));
    }

    private String changDoubleToString(double b) {
        // Rounds to at most four decimals and drops trailing zeros: 39.123456 becomes "39.1235"
        // and 116.5000 becomes "116.5".
        DecimalFormat myFormatter = new DecimalFormat("#.####");
        return myFormatter.format(b);
    }

    public void addMarker() {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = JsUtils.getJsobjectByPosition(jsonArray, i);
                String vlongitude = JsUtils.getValueByName("vlongitude", object);
                String vlatitude = JsUtils.getValueByName("vlatitude", object);
                // Venues without numeric coordinates are skipped and get no marker.
                if (StringUtils.isStringIsDouble(vlongitude) && StringUtils.isStringIsDouble(vlatitude)) {
                    Marker marker = addMarker(vlatitude, vlongitude, bitmapDescriptorclick);
                    addmark.put(marker, object);
                }
            }
        }
    }

    //去除百度显示，隐藏缩放键
    private void hideBaiDuView() {
        int num = mv_bd_bdmap.getChildCount();
        for (int i = 0; i < num; i++) {
            View child = mv_bd_bdmap.getChildAt(i);
            if (child instanceof ZoomControls) {
                ZoomControls zoom = (ZoomControls) child;
                zoom.setVisibility(View.GONE);
                break;
            }
        }
        // Removes the map view's child at index 1, whatever it is, after the zoom controls have
        // been hidden.
        mv_bd_bdmap.removeViewAt(1);
    }


    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A click on a marker that is not a venue only falls through to the return false.
        if (addmark.containsKey(marker)) {
            baiduMap.hideInfoWindow();
            if (clickMarker == null) {
                clickMarker = marker;
            } else if (!clickMarker.equals(marker)) {
                clickMarker.setIcon(bitmapDescriptorclick);
                clickMarker = marker;
            }
            JSONObject object = addmark.get(clickMarker);
            //填充view 填充点击弹框
            ViewUtils.setTextViewText(tv_name_buble, JsUtils.getValueByName("vname", object));
            String vlongitude = JsUtils.getValueByName("vlongitude", object);
            String vlatitude = JsUtils.getValueByName("vlatitude", object);
            ViewUtils.setTextViewText(tv_distance_buble, getDistance(vlatitude, vlongitude));
            JSONArray array = JsUtils.getjsonArrayByName("service", object);
            String cls = getService(array);
            tv_class_buble.setText(Html.fromHtml(cls));
            LatLng lat = clickMarker.getPosition();
            clickMarker.setIcon(bitmapDescriptorclicked);
            // The bubble layout is drawn into a bitmap, so its text views must be filled first.
            // The window sits 90 pixels above the marker's position and routes its clicks to
            // onInfoWindowClick.
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(bubleView);
            InfoWindow infoWindow = new InfoWindow(bitmapDescriptor, lat, -90, this);
            baiduMap.showInfoWindow(infoWindow);
        }
        return false;
    }

    @Override
    public void onInfoWindowClick() {
        baiduMap.hideInfoWindow();
        // Uses the marker selected in onMarkerClick, passing its vid to the venue detail page.
        JSONObject object = addmark.get(clickMarker);
        String vid = JsUtils.getValueByName("vid", object);
        String url = "https://app.example/myapp/venuewap/venue_detail.html?vid=" + vid;
        WebTransFactroy.transToUrl(this, url);
        clickMarker.setIcon(bitmapDescriptorclick);
    }

    /**
     * Measures from cenlatlng, the last map center set by a location fix, not from the latest fix.
     * 2500 m gives "2KM" because the division is truncated, 800 m gives "< 1KM", and non-numeric
     * coordinates also give "< 1KM".
     */
    private String getDistance(String lat, String lng) {
        if (StringUtils.isStringIsDouble(lat) && StringUtils.isStringIsDouble(lng)) {
            double latd = Double.valueOf(lat);
            double lngd = Double.valueOf(lng);
            LatLng lng1 = new LatLng(latd, lngd);
            double distance = DistanceUtil.getDistance(lng1, cenlatlng);
            if (distance > 1000) {
                return (int) (distance / 1000) + "KM";
            } else {
                return "< 1KM";
            }
        } else {
            return "< 1KM";
        }
    }

    /**
     * Builds HTML for the category line. The label is followed by the service names in an orange
     * font, separated by "、". For ["a","b"] the list becomes "a、b", because the substring drops
     * the last separator. A null or empty array returns only the plain label.
     */
    private String getService(JSONArray jsonArray) {
        String tltile = "分类：<font color=\"#FFA500\">";
        if (jsonArray == null || jsonArray.length() == 0) {
            return "分类：";
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            String str = JsUtils.getStringByJsArryPosition(jsonArray, i);
            tltile += str + "、";
        }
        tltile = tltile.substring(0, tltile.length() - 1);
        return tltile + "</font>";
    }

    @Override
    public void onMapClick(LatLng latLng) {
        baiduMap.hideInfoWindow();
        if (bitmapDescriptorclick != null && clickMarker != null)
            clickMarker.setIcon(bitmapDescriptorclick);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }
}
