// Stand-in for the band SDK's data callback: what a band frame carried (DataManager.decode).
package com.android.mltcode.blecorelib.manager;

public class Callback {

    public enum Mode {
        BIND_RESULT, BATTERY, SPORTS_DATA, HEART_RATE, SLEEP_DATA, BLOOD_PRESSURE,
        CLOCK, LONG_SIT, LIGHT_SCREEN_SWITCH, NOT_REMIND
    }

    public final Mode mode;
    public final Object data;

    public Callback(Mode mode, Object data) {
        this.mode = mode;
        this.data = data;
    }
}
