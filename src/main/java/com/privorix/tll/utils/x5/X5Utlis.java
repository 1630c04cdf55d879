/*
 * Prepares an activity's window for web content by setting a translucent pixel format. From API
 * 11, where the flag exists, it also turns on hardware acceleration.
 */
package com.privorix.tll.utils.x5;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

public class X5Utlis {

    public static void initAfterSetView(Activity activity){
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        if(Build.VERSION.SDK_INT >= 11) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            );
        }
    }
}
