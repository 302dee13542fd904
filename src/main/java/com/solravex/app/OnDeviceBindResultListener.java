/*
 * Callback that reports a device binding outcome as a single success flag.
 */
package com.solravex.app;

public interface OnDeviceBindResultListener {
    void onResult(boolean isSuccess);
}
