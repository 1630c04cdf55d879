// Stand-in for the Baidu location SDK: takes fixes from Android's LocationManager (GPS if the
// option opens it, else network; none without the location permission) and the city from
// Android's Geocoder (getGeocoder), and hands them to the listeners on the main thread, once or
// every scan span.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static Geocoder geocoder;
    private static Context geocoderContext;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            deliver(locate());
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    // 请求一次定位：0 已发起，1 未启动
    public int requestLocation() {
        if (!started) return 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(locate());
            }
        });
        return 0;
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    // 问城市名用的 Geocoder：每个 Application 一个（测试可取到它来设定地址）
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    private boolean granted(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only reads the last fix Android already holds and never asks for a new one, so the result
     * can be old or missing. The latitude and longitude go out as the device gives them. The Baidu
     * SDK locates afresh and converts to the coordinate type set in the option.
     */
    private BDLocation locate() {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLocType(BDLocation.TypeCriteriaException);
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return bdLocation; // 没有定位权限
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (fix != null) {
            bdLocation.setLocType(BDLocation.TypeGpsLocation);
        } else {
            fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (fix == null) return bdLocation;
            bdLocation.setLocType(BDLocation.TypeNetWorkLocation);
        }
        bdLocation.setLatitude(fix.getLatitude());
        bdLocation.setLongitude(fix.getLongitude());
        bdLocation.setRadius(fix.getAccuracy());
        if (option.isNeedAddress) {
            try {
                List<Address> list = getGeocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (list != null && !list.isEmpty()) bdLocation.setCity(list.get(0).getLocality());
            } catch (IOException e) {
                // 取不到地址时城市为空
            }
        }
        return bdLocation;
    }
}
