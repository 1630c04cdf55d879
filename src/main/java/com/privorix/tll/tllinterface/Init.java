/*
 * Splits screen setup into data, views, listeners, then binding data to views.
 */
package com.privorix.tll.tllinterface;

/**
 * 界面初始化的四个步骤，由实现者在 onCreate 中按顺序调用
 */
public interface Init {
    public void dataInit();

    public void viewInit();

    public void listenerInit();

    public void data_viewInit();
}
