// Stand-in for the band maker's licence server. There is no licence server here: every
// verification is refused with a non-zero retCode, which BluetoothWristManager reports as "auth error".
package com.android.mltcode.blecorelib.network;

import org.json.JSONObject;

public class NetWorkManager {

    private static NetWorkManager instance;
    private boolean development;

    public static NetWorkManager getInstance() {
        if (instance == null) {
            instance = new NetWorkManager();
        }
        return instance;
    }

    /** Chooses the maker's test server instead of the production one; both refuse. */
    public void setDevelopmentEnvironment(boolean development) {
        this.development = development;
    }

    public void deviceVerify(String companyId, String deviceId, String deviceType, String packageName, RequestCallback callback) {
        String message = (development ? "test" : "production") + " server: no licence for " + companyId + "/"
                + deviceType + " in " + packageName;
        callback.onSuccess("{\"retCode\":1,\"retMsg\":" + JSONObject.quote(message) + "}");
    }
}
