/*
 * Holds one user's profile fields, activity counters and a link token, with a plain getter and
 * setter for each. Every value is a String and no setter checks its input, so numeric, timestamp
 * and code fields go in and come out as text, null included. toString prints every field.
 */
package com.privorix.tll.dataBean;

import org.json.JSONObject;

/**
 * 用户信息
 */

public class UserMsg {

    //临时的token，拼接在链接后面用
    private String token;

    //用户id
    private String uid;
    //邮箱
    private String uname;
    //用户昵称
    private String unickname;
    //  用户密码密文
    private String upwd;
    //  注册时间,时间戳
    private String uregtime;
    //  用户状态  未知
    private String ustate;
    //  手机号
    private String umobile;
    //  信用等级，红包资格   信用等级
    private String ucredit;
    //  手机平台  安卓1 ios2 未知0
    private String umobiletype;
    //  用户邮箱
    private String uemail;
    //  用户头像地址  绝对路径
    private String uheadimg;
    //  生日  生日时间戳
    private String ubirthday;
    //  个性签名 用户自定义签名
    private String usay;
    //  用户性别   已知0 男性1 女性2
    private String usex;
    //  会员结束时间 未知
    private String uendtime;
    //  菜单版本 未知
    private String umenu;
    //  余额 单位:元
    private String ubalance;

    //  关注我的统计
    private String psn_follow;
    //  @我的统计
    private String clk_lick;
    //  预约相关的统计
    private String clk_cancel;
    //  账户类型 是否是品牌商 0普通用户1品牌商
    private String utype;
    //  用户累计吉豆
    private String ujdou;
    //  错过累计
    private String umiss;
    //  被我关注的品牌商
    private String bsn_follow;

    /**
     * Like every getter here, this returns the stored value unchanged, null until its setter runs.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUnickname() {
        return unickname;
    }

    public void setUnickname(String unickname) {
        this.unickname = unickname;
    }

    public String getUpwd() {
        return upwd;
    }

    public void setUpwd(String upwd) {
        this.upwd = upwd;
    }

    /**
     * The registration timestamp comes back as text, so it must be parsed before comparing or
     * formatting as a date.
     */
    public String getUregtime() {
        return uregtime;
    }

    public void setUregtime(String uregtime) {
        this.uregtime = uregtime;
    }

    public String getUstate() {
        return ustate;
    }

    public void setUstate(String ustate) {
        this.ustate = ustate;
    }

    public String getUmobile() {
        return umobile;
    }

    public void setUmobile(String umobile) {
        this.umobile = umobile;
    }

    public String getUcredit() {
        return ucredit;
    }

    public void setUcredit(String ucredit) {
        this.ucredit = ucredit;
    }

    /**
     * The platform code is text, so a check must compare with "1" or "2" rather than the numbers 1
     * or 2.
     */
    public String getUmobiletype() {
        return umobiletype;
    }

    public void setUmobiletype(String umobiletype) {
        this.umobiletype = umobiletype;
    }

    public String getUemail() {
        return uemail;
    }

    public void setUemail(String uemail) {
        this.uemail = uemail;
    }

    public String getUheadimg() {
        return uheadimg;
    }

    public void setUheadimg(String uheadimg) {
        this.uheadimg = uheadimg;
    }

    /**
     * The birthday timestamp is text as well and needs parsing before any date arithmetic.
     */
    public String getUbirthday() {
        return ubirthday;
    }

    public void setUbirthday(String ubirthday) {
        this.ubirthday = ubirthday;
    }

    public String getUsay() {
        return usay;
    }

    public void setUsay(String usay) {
        this.usay = usay;
    }

    /**
     * The sex code is a String, so a test must compare with "1" or "2", not with int values.
     */
    public String getUsex() {
        return usex;
    }

    public void setUsex(String usex) {
        this.usex = usex;
    }

    public String getUendtime() {
        return uendtime;
    }

    public void setUendtime(String uendtime) {
        this.uendtime = uendtime;
    }

    public String getUmenu() {
        return umenu;
    }

    public void setUmenu(String umenu) {
        this.umenu = umenu;
    }

    /**
     * The balance in yuan is text; converting it to a number is needed before any arithmetic or
     * formatting.
     */
    public String getUbalance() {
        return ubalance;
    }

    public void setUbalance(String ubalance) {
        this.ubalance = ubalance;
    }

    public String getPsn_follow() {
        return psn_follow;
    }

    public void setPsn_follow(String psn_follow) {
        this.psn_follow = psn_follow;
    }

    public String getClk_lick() {
        return clk_lick;
    }

    public void setClk_lick(String clk_lick) {
        this.clk_lick = clk_lick;
    }

    public String getClk_cancel() {
        return clk_cancel;
    }

    public void setClk_cancel(String clk_cancel) {
        this.clk_cancel = clk_cancel;
    }

    /**
     * The account type is the text "0" or "1", so a brand check compares with the string "1".
     */
    public String getUtype() {
        return utype;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }

    public String getUjdou() {
        return ujdou;
    }

    public void setUjdou(String ujdou) {
        this.ujdou = ujdou;
    }

    public String getUmiss() {
        return umiss;
    }

    public void setUmiss(String umiss) {
        this.umiss = umiss;
    }

    public String getBsn_follow() {
        return bsn_follow;
    }

    public void setBsn_follow(String bsn_follow) {
        this.bsn_follow = bsn_follow;
    }

    /**
     * The token is held apart from the profile fields and changes only through setToken.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order on one line, each value in single quotes. A null
        // field prints as 'null' inside the quotes.
        return "UserMsg{" +
                "token='" + token + '\'' +
                ", uid='" + uid + '\'' +
                ", uname='" + uname + '\'' +
                ", unickname='" + unickname + '\'' +
                ", upwd='" + upwd + '\'' +
                ", uregtime='" + uregtime + '\'' +
                ", ustate='" + ustate + '\'' +
                ", umobile='" + umobile + '\'' +
                ", ucredit='" + ucredit + '\'' +
                ", umobiletype='" + umobiletype + '\'' +
                ", uemail='" + uemail + '\'' +
                ", uheadimg='" + uheadimg + '\'' +
                ", ubirthday='" + ubirthday + '\'' +
                ", usay='" + usay + '\'' +
                ", usex='" + usex + '\'' +
                ", uendtime='" + uendtime + '\'' +
                ", umenu='" + umenu + '\'' +
                ", ubalance='" + ubalance + '\'' +
                ", psn_follow='" + psn_follow + '\'' +
                ", clk_lick='" + clk_lick + '\'' +
                ", clk_cancel='" + clk_cancel + '\'' +
                ", utype='" + utype + '\'' +
                ", ujdou='" + ujdou + '\'' +
                ", umiss='" + umiss + '\'' +
                ", bsn_follow='" + bsn_follow + '\'' +
                '}';
    }

    public void setAllmsg(JSONObject object) {

    }
}
