// Stand-in for the band SDK's scan filter: decides which found devices the scanner reports.
package com.android.mltcode.blecorelib.scanner;

public interface BluetoothDeviceFilter {
    boolean accept(ExtendedBluetoothDevice device);
}
