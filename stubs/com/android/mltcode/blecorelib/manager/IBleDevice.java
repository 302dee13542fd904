// Stand-in for the band SDK's band device as the app sees it.
package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.listener.BleDataListener;
import com.android.mltcode.blecorelib.listener.IConnectListener;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;

public interface IBleDevice {

    enum DeviceStatus {
        CONNECTING, CONNECTED, DISCOVERSERVICES_COMPLETED, DISCONNECT
    }

    /** What the band reported about itself. */
    class DeviceInfo {
        String version = "";

        public String getVersion() {
            return version;
        }
    }

    void registerConnectListener(IConnectListener listener);

    void registerDataListenr(BleDataListener listener);

    void connect(String address);

    void disconnect();

    void writeData(Command command);

    void writeData(OnReplyCallback callback, Command command);

    DeviceStatus getStatus();

    DeviceInfo getDeviceInfo();
}
