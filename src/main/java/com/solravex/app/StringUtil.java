/*
 * Formats numeric strings for display by truncating them to one or two decimals. isNumericflot
 * guards each formatter with a regex that accepts only unsigned plain decimals such as "12", ".5"
 * or "3.14". Signs, exponents, a trailing point and empty input are rejected. keepDeci2 and
 * keepDeci1 return "" for rejected input and keepDeci1Result0 returns "0". Rounding is ROUND_DOWN,
 * so "2.39" becomes "2.3" and "5" becomes "5.0".
 */
package com.solravex.app;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static boolean isNumericflot(String str) {
        Pattern pattern = Pattern.compile("[0-9]*\\.?[0-9]+");
        Matcher matcher = pattern.matcher(str);
        if (!matcher.matches()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 保留两位小数
     */
    public static String keepDeci2(String str) {
        if (!isNumericflot(str)) {
            return "";
        }
        BigDecimal bigDecimal = new BigDecimal(str);
        return bigDecimal.setScale(2, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * 保留一位小数
     */
    public static String keepDeci1(String str) {
        if (!isNumericflot(str)) {
            return "";
        }
        BigDecimal bigDecimal = new BigDecimal(str);
        return bigDecimal.setScale(1, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * 保留一位小数
     */
    public static String keepDeci1Result0(String str) {
        if (!isNumericflot(str)) {
            return "0";
        }
        BigDecimal bigDecimal = new BigDecimal(str);
        return bigDecimal.setScale(1, BigDecimal.ROUND_DOWN).toString();
    }
}
