/*
 * Receives Bluetooth state updates as string maps and scale readings as object maps.
 */
package com.solravex.app;

import java.util.Map;

public interface OnBleDataListener {
    void onConectListener(Map<String, String> arguments);
    void onDataCallback(Map<String, Object> arguments);
}
