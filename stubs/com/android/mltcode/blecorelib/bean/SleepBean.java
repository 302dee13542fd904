// Stand-in for the band SDK's sleep record: start and end in epoch milliseconds.
package com.android.mltcode.blecorelib.bean;

public class SleepBean {
    private final long startTime;
    private final long endTime;

    public SleepBean(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
