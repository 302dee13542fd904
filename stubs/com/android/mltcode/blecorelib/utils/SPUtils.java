// Stand-in for the band SDK's preferences store (the licence day cache), over SharedPreferences.
package com.android.mltcode.blecorelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("blecorelib", Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
