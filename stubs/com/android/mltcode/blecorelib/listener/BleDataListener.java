// Stand-in for the band SDK's listener of the data the band sends.
package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.manager.Callback;

public interface BleDataListener {
    void onDataCallback(Callback callback);

    void onCallbackFailure(String error);
}
