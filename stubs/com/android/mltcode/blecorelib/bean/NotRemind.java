// Stand-in for the band SDK's do-not-disturb window.
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

public class NotRemind {
    private byte startHour;
    private byte startMin;
    private byte endHour;
    private byte endMin;
    private SwithMode opened;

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

    public SwithMode getOpened() {
        return opened;
    }

    public void setOpened(SwithMode opened) {
        this.opened = opened;
    }
}
