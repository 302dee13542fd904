// Stand-in for the band SDK's heart-rate reading.
package com.android.mltcode.blecorelib.bean;

public class HeartrateBean {
    private final int heartrate;

    public HeartrateBean(int heartrate) {
        this.heartrate = heartrate;
    }

    public int getHeartrate() {
        return heartrate;
    }
}
