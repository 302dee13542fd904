// Stand-in for the band SDK's switch value of a band setting.
package com.android.mltcode.blecorelib.mode;

public enum SwithMode {
    ON, OFF
}
