// Stand-in for the band SDK's logger, over android.util.Log.
package com.android.mltcode.blecorelib.utils;

import android.util.Log;

public class DebugLogger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
