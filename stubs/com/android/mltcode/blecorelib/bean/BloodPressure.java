// Stand-in for the band SDK's blood-pressure reading of a day (date as yyyy-MM-dd).
package com.android.mltcode.blecorelib.bean;

public class BloodPressure {
    private final String date;
    private final int high;
    private final int low;

    public BloodPressure(String date, int high, int low) {
        this.date = date;
        this.high = high;
        this.low = low;
    }

    public String getDate() {
        return date;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }
}
