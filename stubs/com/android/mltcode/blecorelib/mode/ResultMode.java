// Stand-in for the band SDK's result of a band request (bind).
package com.android.mltcode.blecorelib.mode;

public enum ResultMode {
    SUCCESS, FAILURE
}
