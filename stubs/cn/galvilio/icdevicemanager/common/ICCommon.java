// Stand-in for the scale maker's SDK: unit conversion and log formatting.
package cn.galvilio.icdevicemanager.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ICCommon {
    /** Kilograms to pounds, rounded half up to the given number of decimals. */
    public static double kg2lb(double kg, int precision) {
        return new BigDecimal(kg * 2.20462262).setScale(precision, RoundingMode.HALF_UP).doubleValue();
    }

    /** "A5 07 01" style. */
    public static String byte2hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte b : data) {
            s.append(s.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return s.toString();
    }

    public static String convertArrayToString(List<?> list) {
        StringBuilder s = new StringBuilder("[");
        for (Object o : list) {
            s.append(s.length() == 1 ? "" : ", ").append(o);
        }
        return s.append("]").toString();
    }
}
