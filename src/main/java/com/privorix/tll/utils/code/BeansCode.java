/*
 * Decides from a response code whether a call counts as handled. Codes 1, 505 and 1000 go to the
 * NoLoginCallBack, or give true when none is given; codes 0, 34 and 52 give true; all other codes
 * give false.
 */
package com.privorix.tll.utils.code;

public class BeansCode implements CodeInterface {
    @Override
    public boolean getCodeBoolean(NoLoginCallBack inf, int code) {
        boolean b = false;
        switch (code) {
            case 1:
            case 505:
            case 1000:
                if (inf == null) {
                    b = true;
                } else {
                    b = inf.noLoginOperation();
                }
                break;
            //0  正常返回    34  没有任何关注人
            case 34:
            case 0:
            case 52:
                b = true;
                break;
            default:
                b = false;
        }
        return b;
    }
}
