// Stand-in for the band SDK's battery reading.
package com.android.mltcode.blecorelib.bean;

public class BatteryBean {
    public int percent;

    public BatteryBean(int percent) {
        this.percent = percent;
    }
}
