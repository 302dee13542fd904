// Stand-in for the band SDK's front-end interface, implemented by BluetoothWristManager.
package com.android.mltcode.blecorelib.manager;

import android.content.Context;

import com.android.mltcode.blecorelib.listener.InitializeListener;
import com.android.mltcode.blecorelib.listener.WristScannerListener;
import com.android.mltcode.blecorelib.scanner.BluetoothDeviceFilter;

public interface IBluetoothWristManager {
    void initialize(Context context, String companyid, String devicetype, InitializeListener listener);

    void startWristScanner(WristScannerListener listener);

    void startWristScanner(BluetoothDeviceFilter filter, WristScannerListener listener);

    void stopWristScanner();

    IBleDevice getBleDevice();

    void release(Context context);
}
