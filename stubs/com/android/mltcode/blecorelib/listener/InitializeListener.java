// Stand-in for the band SDK's listener of BluetoothWristManager.initialize.
package com.android.mltcode.blecorelib.listener;

public interface InitializeListener {
    void onInitializeSuccess();

    void onInitializeFailure(String error);
}
