/*
 * Runs a rotate animation loaded from an anim resource on a given view and tracks whether it is
 * playing. The listener's start and end callbacks keep isAnimRun current, showLoaderAnim will not
 * start it while that flag is true, and hidleLoaderAnim clears whatever animation the view holds.
 */
package com.privorix.tll.customview;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privorix.tll.R;
import com.privorix.tll.utils.TestUtils;

/**
 * 加载动画
 */

public class LoaderAnim {

    private Context context;
    private Animation animation;
    //当前动画状态 true为正在执行动画 false 为未执行动画
    private boolean isAnimRun;

    public LoaderAnim(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        // One Animation instance is loaded here and reused for every view, so its listener and the
        // single running flag are shared by all of them.
        animation = AnimationUtils.loadAnimation(context, R.anim.set_rotate);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TestUtils.sys("-------------->结束执行动画");
                isAnimRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public boolean isAnimRun() {
        return isAnimRun;
    }

    /**
     * Overrides the listener-driven flag, and showLoaderAnim's guard uses this value. Setting
     * false lets the next show call start the animation again, even if the end callback has not
     * fired.
     */
    public void setAnimRun(boolean animRun) {
        isAnimRun = animRun;
    }

    /**
     * 展示动画
     * @param vs
     */
    public void showLoaderAnim(View vs){
       // The flag is not per view, so a second view passed in while the animation is still running
       // on another is ignored.
       if(vs!=null&&!isAnimRun){
           vs.startAnimation(animation);
       }
    }

    /**
     * 隐藏动画
     * @param vs
     */
    public void hidleLoaderAnim(View vs){
        if(vs!=null){
            vs.clearAnimation();
        }
    }

}
