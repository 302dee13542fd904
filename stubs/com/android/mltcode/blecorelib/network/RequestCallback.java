// Stand-in for the band SDK's callback of a licence-server request.
package com.android.mltcode.blecorelib.network;

public interface RequestCallback {
    void onSuccess(String result);

    void onFail();
}
