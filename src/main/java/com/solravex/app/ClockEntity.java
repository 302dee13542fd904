package com.solravex.app;

import java.util.List;

/**
 * One alarm of the clock list Flutter sends to Watch.clock, parsed by fastjson:
 * {"hour":"8","munite":"0","opened":true,"repeat":[1,1,1,1,1,0,0]}
 */
public class ClockEntity {
    private int hour;
    private int munite;
    public boolean opened;
    private List<Integer> repeat;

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

    public List<Integer> getRepeat() {
        return repeat;
    }

    public void setRepeat(List<Integer> repeat) {
        this.repeat = repeat;
    }
}
