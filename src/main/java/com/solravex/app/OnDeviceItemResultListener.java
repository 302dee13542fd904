/*
 * Receives a device's display name and MAC address from scan and add-device results.
 */
package com.solravex.app;

public interface OnDeviceItemResultListener {
    void onResult(String deviceName, String deviceMac);
}
