/*
 * Returns a new BeansCode on each call, as the CodeInterface in use.
 */
package com.privorix.tll.utils.code;

public class CodeFactory {
    public static CodeInterface getCodeBoolean(String name) {
        return new BeansCode();
    }
}
