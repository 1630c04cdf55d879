/*
 * Receives POpenHapply's project name result together with its status.
 */
package com.privorix.tll.tllinterface;

/**
 * POpenHapply 的结果回调
 */
public interface IOpenhapply {
    public void upProjectName(int statu, String projectname);
}
