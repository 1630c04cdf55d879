/*
 * Maps a numeric result code to the Chinese message shown to the user, such as 1 for a login
 * prompt or 5001 for a network error.
 */
package com.privorix.tll.utils.code;

public class CodeMsg {
    public static String getCodeMsg(int code) {
        // Codes with no case, 0 included, leave the message empty rather than null.
        String msg = "";
        switch (code) {
            case 1://未登陆
                msg = "请登录";
                break;
            case 34://没有关注人
                msg = "还没有关注任何人";
                break;
            case 5001://网络异常
                msg = "网络错误，请检查网络";
                break;
            case 1007:
                msg = "请检查预约是否在今天";
                break;
            case 1016://不是本乐园的预约
                msg = "不是本乐园的预约";
                break;
            case 1022:
                msg = "扫码验证失败";
                break;
            case 1025:
                msg = "验证失败，宝宝需要完整体验一个项目，请在上一个项目三小时后再进行本次扫码.";
                break;
            case 1052:
                msg = "没有在项目玩耍时间内";
                break;

        }
        return msg;
    }
}
