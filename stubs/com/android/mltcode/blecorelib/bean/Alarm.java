// Stand-in for the band SDK's alarm setting (repeat: one slot per weekday, non-zero = on).
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.util.Arrays;

public class Alarm {
    private int type;
    private int hour;
    private int munite;
    private SwithMode opened;
    private byte[] repeat;
    private byte vibrationTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMunite() {
        return munite;
    }

    public void setMunite(int munite) {
        this.munite = munite;
    }

    public SwithMode getOpened() {
        return opened;
    }

    public void setOpened(SwithMode opened) {
        this.opened = opened;
    }

    public byte[] getRepeat() {
        return repeat;
    }

    public void setRepeat(byte[] repeat) {
        this.repeat = repeat;
    }

    public byte getVibrationTime() {
        return vibrationTime;
    }

    public void setVibrationTime(byte vibrationTime) {
        this.vibrationTime = vibrationTime;
    }

    @Override
    public String toString() {
        return "Alarm{type=" + type + ", " + hour + ":" + munite + ", " + opened + ", repeat="
                + Arrays.toString(repeat) + ", vibration=" + vibrationTime + "}";
    }
}
