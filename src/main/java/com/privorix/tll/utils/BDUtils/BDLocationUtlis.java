/*
 * Wraps one location client. BDLocationInit sets the options and registers the listener, then
 * startActivityLocation checks the location permission and starts a fix. The activity must forward
 * onRequestPermissionsResult here for the start to happen after a permission prompt. startLocation
 * and stopLocation check isStarted, so repeated calls ask for a new fix or do nothing instead of
 * restarting the client.
 */
package com.privorix.tll.utils.BDUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位. The listener gets every fix (scanSpan 0 = one fix per start).
 */
public class BDLocationUtlis {

    private static final int LOCATION_REQUEST = 10;
    private static BDLocation bdLocation;//最近一次定位
    private LocationClient locationClient;

    public BDLocationUtlis(Context context) {
        // The application context is used so the client does not hold on to an activity.
        locationClient = new LocationClient(context.getApplicationContext());
    }

    public static void setBdLocation(BDLocation location) {
        bdLocation = location;
    }

    /**
     * Must run before startLocation; otherwise the client starts with no listener to receive
     * fixes.
     */
    public void BDLocationInit(BDLocationListener listener, int scanSpan) {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(scanSpan);
        option.setIsNeedAddress(true);//需要城市名
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(listener);
    }

    public void startLocation() {
        // A running client is asked for a new fix instead of being started a second time.
        if (locationClient.isStarted()) {
            locationClient.requestLocation();
        } else {
            locationClient.start();
        }
    }

    public boolean isStarted() {
        return locationClient.isStarted();
    }

    public void stopLocation() {
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    /**
     * Asks for ACCESS_FINE_LOCATION first when it is not granted; onRequestPermissionsResult
     * then starts.
     */
    public void startActivityLocation(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
        } else {
            startLocation();
        }
    }

    /**
     * Starts either way: without the permission the SDK reports a failed fix, which the
     * listeners handle.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code sent by startActivityLocation is handled; other codes are ignored.
        if (requestCode == LOCATION_REQUEST) {
            startLocation();
        }
    }
}
