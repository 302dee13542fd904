// Stand-in for the band SDK's sports reading: steps, distance in metres, calories in kcal.
package com.android.mltcode.blecorelib.bean;

public class SportsBean {
    private final int step;
    private final int distance;
    private final int calorie;

    public SportsBean(int step, int distance, int calorie) {
        this.step = step;
        this.distance = distance;
        this.calorie = calorie;
    }

    public int getStep() {
        return step;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }
}
