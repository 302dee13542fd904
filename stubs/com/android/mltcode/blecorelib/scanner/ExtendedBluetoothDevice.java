// Stand-in for the band SDK's found device: the advertised name (else the device's name) and address.
package com.android.mltcode.blecorelib.scanner;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

public class ExtendedBluetoothDevice {
    public final String name;
    public final String address;

    public ExtendedBluetoothDevice(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        String advertised = record == null ? null : record.getDeviceName();
        name = advertised != null ? advertised : result.getDevice().getName();
        address = result.getDevice().getAddress();
    }
}
