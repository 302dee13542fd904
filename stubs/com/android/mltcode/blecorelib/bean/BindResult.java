// Stand-in for the band SDK's answer to the bind request.
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.ResultMode;

public class BindResult {
    public ResultMode result;

    public BindResult(ResultMode result) {
        this.result = result;
    }
}
