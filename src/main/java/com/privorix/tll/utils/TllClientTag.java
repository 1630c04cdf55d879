/*
 * Maps a page tag to its path and to its title through two parallel switches, so a new tag must be
 * added to both. Unknown tags give "" from each.
 */
package com.privorix.tll.utils;

/**
 * Static pages shown by TllClient: the tag gives the page path (appended to
 * https://server.example) and the title.
 */
public class TllClientTag {

    public static String getUrlByTag(String tag) {
        // A switch on a null String throws NullPointerException, so tag must not be null.
        switch (tag) {
            case "appRule":
                return "/myapp/info/appRule.html";
            case "commonProblem":
                return "/myapp/info/commonProblem.html";
            case "rulesBeans":
                return "/myapp/info/rulesBeans.html";
            case "vipRule":
                return "/myapp/info/vipRule.html";
            case "appProduce":
                return "/myapp/info/appProduce.html";
            default:
                return "";
        }
    }

    public static String getNameByTag(String tag) {
        switch (tag) {
            case "appRule":
                return "用户协议";
            case "commonProblem":
                return "常见问题";
            case "rulesBeans":
                return "金豆规则";
            case "vipRule":
                return "VIP会员规则";
            case "appProduce":
                return "产品介绍";
            default:
                return "";
        }
    }
}
