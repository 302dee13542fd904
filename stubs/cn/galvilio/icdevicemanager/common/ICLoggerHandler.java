// Stand-in for the scale maker's SDK: its log, written to android.util.Log.
package cn.galvilio.icdevicemanager.common;

import android.util.Log;

public class ICLoggerHandler {
    private static final String TAG = "ICDeviceManager";

    public static void logInfo(String mac, String format, Object... args) {
        Log.i(TAG, mac + " " + String.format(format, args));
    }

    public static void logWarn(String mac, String format, Object... args) {
        Log.w(TAG, mac + " " + String.format(format, args));
    }
}
