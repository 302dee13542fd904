// Stand-in for the band SDK's Bluetooth check: the phone has BLE and a Bluetooth adapter.
package com.android.mltcode.blecorelib.utils;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BluetoothUtil {
    public static boolean ensureBLESupported(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && manager != null && manager.getAdapter() != null;
    }
}
