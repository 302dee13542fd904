// Stand-in for the band SDK's listener of a band scan.
package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.scanner.ExtendedBluetoothDevice;

public interface WristScannerListener {

    enum ScannerStatus {
        SCANNING, STOPPED
    }

    void onScanSuccess(ExtendedBluetoothDevice device);

    void onScanFailure(String error);

    void onScannerStatus(ScannerStatus status);
}
