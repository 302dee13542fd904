// Stand-in for the band SDK's service: holds the band device once the SDK is initialized.
package com.android.mltcode.blecorelib.imp;

import android.content.Context;

import com.android.mltcode.blecorelib.manager.BleDevice;

public class BLEService {

    private static BLEService instance;

    public static BLEService getInstance() {
        if (instance == null) {
            instance = new BLEService();
        }
        return instance;
    }

    /** Creates the band device with the context; a device made before is dropped. */
    public void init(Context context) {
        BleDevice.setBleDevice(new BleDevice(context));
    }

    public void release() {
        BleDevice.setBleDevice(null);
    }
}
