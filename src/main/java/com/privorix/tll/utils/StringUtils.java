/*
 * Null-tolerant string checks and conversions: the checks return false for null instead of
 * throwing, and the parsers fall back to 0.
 */
package com.privorix.tll.utils;

import java.util.Locale;

/**
 * 字符串判断与转换
 */
public class StringUtils {

    /** null、空白或文字 "null"(JSON 的 null 经 optString 后的样子) */
    public static boolean strIsNull(CharSequence str) {
        if (str == null) {
            return true;
        }
        String s = str.toString().trim();
        // "  " and " null " both count as empty, but "NULL" does not, because the comparison is
        // case-sensitive.
        return s.length() == 0 || s.equals("null");
    }

    /** 全是数字 */
    public static boolean isNumeric(String str) {
        // \d+ needs at least one digit, so "" is false, and String.matches requires the whole
        // string to match.
        return str != null && str.matches("\\d+");
    }

    /** 大陆手机号：1 开头的 11 位数字 */
    public static boolean isMobileNO(String str) {
        return str != null && str.matches("1\\d{10}");
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isStringIsDouble(String str) {
        if (str == null) {
            return false;
        }
        try {
            // parseDouble also accepts forms such as "NaN", "1e3" and text with surrounding
            // whitespace, so these pass too.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** "纬度,经度" */
    public static boolean isLatlng(String str) {
        // Whitespace is allowed around the comma, but both numbers must be plain decimals: "30.5,
        // 104" passes, while "+30,104" and "1e2,3" fail.
        return str != null && str.trim().matches("-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?");
    }

    /** 价格，格式错误为 0 */
    public static double getPriceByStringZero(String str) {
        return isStringIsDouble(str) ? Double.parseDouble(str) : 0;
    }

    /** 两位小数，如 "30.00" */
    public static String getTwoPriceByDouble(double price) {
        // Locale.US keeps '.' as the decimal separator whatever the device locale is.
        return String.format(Locale.US, "%.2f", price);
    }

    /** 整数，格式错误为 0 */
    public static int getIntByString(String str) {
        try {
            // Surrounding spaces are allowed. Null input, decimals such as "1.5" and values beyond
            // the int range all give 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
