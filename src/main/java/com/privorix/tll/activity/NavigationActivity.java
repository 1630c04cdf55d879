/*
 * Shows the start screen: a splash image, with a three-page guide ViewPager behind it on first
 * launch only. A 3-second Timer then switches to the UI thread. On first launch it hides the
 * splash to reveal the guide; otherwise it opens HomeActivity and finishes. CustomApp.isFirst() is
 * read in setup, in the timer and in onDestroy. onDestroy clears the flag, so the guide appears
 * once, and every one of these branches follows the same value during a session.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.privorix.tll.CustomApp;
import com.privorix.tll.R;
import com.privorix.tll.adapter.NavigationAdapter;
import com.privorix.tll.dataloader.LoaderParenter;
import com.privorix.tll.http.ReListener;
import com.privorix.tll.http.UserHttp;
import com.privorix.tll.tllinterface.Init;
import com.privorix.tll.utils.AppUtils;
import com.privorix.tll.utils.Net;
import com.privorix.tll.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NavigationActivity extends Activity implements Init, ViewPager.OnPageChangeListener {
    private ImageView iv_start_navi;// 开始的视图
    private ViewPager vp_show_navigation;// viewpager
    /**
     * Index of the guide page on screen, updated by onPageSelected.
     */
    private int page = 0;// viewpager显示的页数下标
    private NavigationAdapter navigationAdapter;// viewpager的适配器
    private List<Integer> bitmaps;// viewpager 待显示的数据
    private DisplayImageOptions options;
    private LoaderParenter loaderParenter;// 网络数据加载的父类
    private Timer timer;// 启动图的定时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        dataInit();
        viewInit();
        listenerInit();
        data_viewInit();
    }

    /**
     * 数据的初始化
     */
    @Override
    public void dataInit() {

        if (Net.getNetworkState(this) != 0) {
        }
        // 设置viewpager的数据已经属性
        bitmaps = new ArrayList<Integer>();
        page = 0;
        // The adapter is built only on first launch; otherwise navigationAdapter stays null and
        // the ViewPager is never set up.
        if (CustomApp.isFirst()) {
            bitmaps.add(R.drawable.navi_one);
            bitmaps.add(R.drawable.navi_two);
            bitmaps.add(R.drawable.navi_th);
            navigationAdapter = new NavigationAdapter(this, bitmaps);
        }
        // Memory-only caching, stretched to the exact view size. RGB_565 uses 2 bytes per pixel
        // instead of 4 for ARGB_8888, which halves the memory of the full-screen image.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(false).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
                .build();
    }

    /**
     * view的初始化
     */
    @Override
    public void viewInit() {
        iv_start_navi = (ImageView) findViewById(R.id.iv_start_navi);
        // 启动图的drawable资源
        String url = "drawable://" + R.drawable.start_bg;
        ImageLoader.getInstance().displayImage(url, iv_start_navi, options);
        iv_start_navi.setVisibility(View.VISIBLE);
        // The ViewPager is looked up and shown only on first launch, so vp_show_navigation stays
        // null otherwise.
        if (CustomApp.isFirst()) {
            // 如果是第一次启动，显示引导页面
            vp_show_navigation = (ViewPager) findViewById(R.id.vp_show_navigation);
            vp_show_navigation.setAdapter(navigationAdapter);
            vp_show_navigation.setVisibility(View.VISIBLE);
            vp_show_navigation.setOnPageChangeListener(this);
        }
    }

    /**
     * Gives other code the display options built in dataInit.
     */
    public DisplayImageOptions getOptions() {
        return options;
    }

    /**
     * 设置所有的监听接口
     */
    @Override
    public void listenerInit() {

    }

    @Override
    public void data_viewInit() {
        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so hiding views and starting an activity are
        // posted to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // On first launch it only hides the splash and stays on the guide pages;
                        // leaving this screen is not handled in this branch.
                        if (CustomApp.isFirst()) {
                            // 如果开始显示viewpager
                            ViewUtils.setViewVisable(iv_start_navi, View.GONE);
                        } else {
                            // 跳转到主页
                            Intent intent = new Intent(NavigationActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        if (CustomApp.isFirst()) {
            // Saving false means later launches skip the guide and go straight to HomeActivity
            // after the splash.
            CustomApp.sp.putObject("isFirst", false, "b");
        }
        // A splash closed within the 3000 ms opens no HomeActivity, and the timer's thread ends.
        timer.cancel();
        // Only asks the VM for a collection; it is not guaranteed to run.
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        //vp滑动过程中调用

    }

    @Override
    public void onPageSelected(int position) {
        page = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Asks the server about the app version. Only on flag 0 is the response passed to AppUtils'
     * upApp; other flags are ignored here.
     */
    private void checkUpApp() {
        UserHttp.checkAppId(new ReListener(this) {
            @Override
            public void result(int flag, Object object) {
                if (flag == 0) {
                    AppUtils.Singleton(NavigationActivity.this).upApp((JSONObject) object, false);
                }
            }
        });
    }
}
