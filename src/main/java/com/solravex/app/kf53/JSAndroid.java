/*
 * Exposes three methods to JavaScript in a WebView. One finishes the host activity, and the other
 * two store and read back a single string under the preference key "js" through ConfigManager.
 */
package com.solravex.app.kf53;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JSAndroid {

    private Activity activity;

    //构造函数
    public JSAndroid(Activity activity) {
        this.activity = activity;
    }

    //用于处理android和JS的交互
    @JavascriptInterface
    public void openAndroid(String data) {

        if (activity != null) {
            //关闭自己
            activity.finish();
        }
    }

    @JavascriptInterface
    public void writeData(String data) {
        if ( activity != null) {
            ConfigManager.getInstance(activity).saveData("js", data);
        }

    }

    @JavascriptInterface
    public String giveInformation(String data) {
        if ( activity != null) {
            // The data argument is ignored. This returns "" if nothing was stored, and null only
            // when there is no activity.
            return ConfigManager.getInstance(activity).getData("js");
        }
        return null;
    }

}
