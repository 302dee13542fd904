// Stand-in for the band SDK's scanner: a BLE scan over BluetoothLeScanner reporting each result as
// an ExtendedBluetoothDevice, through the filter when one is given.
package com.android.mltcode.blecorelib.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.android.mltcode.blecorelib.listener.WristScannerListener;

public class Scanner {

    private static Scanner instance;
    private BluetoothLeScanner scanner;
    private BluetoothDeviceFilter filter;
    private WristScannerListener listener;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ExtendedBluetoothDevice device = new ExtendedBluetoothDevice(result);
            if (filter == null || filter.accept(device)) {
                listener.onScanSuccess(device);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanner = null;
            listener.onScanFailure("scan failed, error " + errorCode);
            listener.onScannerStatus(WristScannerListener.ScannerStatus.STOPPED);
        }
    };

    public static Scanner getInstance() {
        if (instance == null) {
            instance = new Scanner();
        }
        return instance;
    }

    public void startScan(BluetoothDeviceFilter filter, WristScannerListener listener) {
        stopScan();
        this.filter = filter;
        this.listener = listener;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            listener.onScanFailure("no Bluetooth LE scanner");
            return;
        }
        scanner.startScan(callback);
        listener.onScannerStatus(WristScannerListener.ScannerStatus.SCANNING);
    }

    public void stopScan() {
        if (scanner == null) {
            return;
        }
        scanner.stopScan(callback);
        scanner = null;
        listener.onScannerStatus(WristScannerListener.ScannerStatus.STOPPED);
    }
}
