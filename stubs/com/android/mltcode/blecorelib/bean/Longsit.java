// Stand-in for the band SDK's long-sit reminder setting (duration in minutes, a daily window).
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.util.Arrays;

public class Longsit {
    private int duration;
    private byte startHour;
    private byte startMin;
    private byte endHour;
    private byte endMin;
    private SwithMode mode;
    private byte[] repeat;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public byte getStartHour() {
        return startHour;
    }

    public void setStartHour(byte startHour) {
        this.startHour = startHour;
    }

    public byte getStartMin() {
        return startMin;
    }

    public void setStartMin(byte startMin) {
        this.startMin = startMin;
    }

    public byte getEndHour() {
        return endHour;
    }

    public void setEndHour(byte endHour) {
        this.endHour = endHour;
    }

    public byte getEndMin() {
        return endMin;
    }

    public void setEndMin(byte endMin) {
        this.endMin = endMin;
    }

    public SwithMode getMode() {
        return mode;
    }

    public void setMode(SwithMode mode) {
        this.mode = mode;
    }

    public byte[] getRepeat() {
        return repeat;
    }

    public void setRepeat(byte[] repeat) {
        this.repeat = repeat;
    }

    @Override
    public String toString() {
        return "Longsit{" + duration + " min, " + startHour + ":" + startMin + "-" + endHour + ":" + endMin
                + ", " + mode + ", repeat=" + Arrays.toString(repeat) + "}";
    }
}
