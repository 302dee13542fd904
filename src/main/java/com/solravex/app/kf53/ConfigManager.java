/*
 * Keeps one process-wide instance holding the application context and stores string values in the
 * app's default shared preferences. getInstance must be called with a Context before saveData or
 * getData can reach them.
 */
package com.solravex.app.kf53;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConfigManager {
    private static ConfigManager configManger;
    private static Context mContext;

    public static ConfigManager getInstance(Context context) {
        if (configManger == null) {
            configManger = new ConfigManager(context);
        }
        return configManger;
    }

    private ConfigManager(Context context) {
        mContext = context.getApplicationContext();
    }

    private SharedPreferences getMySharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }


    public boolean saveData(String key, String value) {
        // commit() writes synchronously and returns whether the write succeeded.
        return getMySharedPreferences().edit().putString(key, value).commit();
    }


    public String getData(String key) {
        // A key that was never saved reads back as an empty string rather than null.
        return getMySharedPreferences().getString(key, "");
    }



}
