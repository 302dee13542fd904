/*
 * Formats a Date as a "yyyy-MM-dd" string using the default time zone.
 */
package com.solravex.app;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String getTime(Date date) {
        //date 转 String
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
}
