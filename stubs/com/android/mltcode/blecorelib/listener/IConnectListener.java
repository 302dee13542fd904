// Stand-in for the band SDK's listener of the band link's status.
package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.manager.IBleDevice;

public interface IConnectListener {
    void onConectListener(IBleDevice.DeviceStatus status);

    void onConnectFailure(String error);
}
