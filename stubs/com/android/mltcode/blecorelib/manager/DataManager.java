// Stand-in for the band SDK's frame codec. The band maker's protocol is not known here: the frames
// below are this stand-in's own, and the stand-in band of the tests speaks them.
package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.BatteryBean;
import com.android.mltcode.blecorelib.bean.BindResult;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.HeartrateBean;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.SportsBean;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SwithMode;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Frames. Every frame, both ways: [0] id, [1] flags (bit 0: answer wanted), [2] n = payload length,
 * [3..3+n) payload. Numbers are unsigned big-endian, 1 byte unless a width is given. A switch is
 * 1 (ON) or 0 (OFF). "days" is a repeat mask: bit i set when repeat[i] != 0. The trailing boolean of
 * each encoder is the answer flag. The app writes on FBA2; the band sends on FBA1, with flags 0.
 * <pre>
 * app -> band              payload
 * 0x01 bind                userId length, userId (UTF-8), address (6 bytes)
 * 0x02 unbind              clear the band's data (switch)
 * 0x03 message switch      switch
 * 0x04 data request        mask: bit i asks for band frame 0x90 + i (bit 4 is not used)
 * 0x05 system time         year (2), month, day, hour, minute, second
 * 0x06 alarm               index, count, type, hour, minute, switch, days, vibration
 *                          (one frame per alarm; no alarms: one frame "0, 0")
 * 0x07 long sit            minutes (2), start hour, start minute, end hour, end minute, switch, days
 * 0x08 sport target        steps (4)
 * 0x09 not remind          start hour, start minute, end hour, end minute, switch
 * 0x0A wrist screen        wrist switch, bright screen switch
 * 0x0B heart rate all day  switch, interval minutes
 * 0x0C blood pressure      switch, interval minutes (all-day measuring)
 * band -> app
 * 0x81 bind result         0 bound, else refused
 * 0x86..0x8C               answer to a setting frame 0x06..0x0C with the flag: the band's setting,
 *                          laid out as that frame (decoded: 0x86, 0x87, 0x89, 0x8A)
 * 0x90 battery             percent
 * 0x91 sports              steps (4), distance in metres (4), calories in kcal (4)
 * 0x92 heart rate          beats per minute
 * 0x93 sleep               start, end (epoch seconds, 4 each)
 * 0x95 blood pressure      per reading: year (2), month, day, high, low
 * 0x96 version             text (UTF-8)
 * </pre>
 */
public class DataManager {

    private static byte[] frame(int id, boolean answer, byte... payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) id;
        frame[1] = (byte) (answer ? 1 : 0);
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        return frame;
    }

    private static byte on(SwithMode mode) {
        return (byte) (mode == SwithMode.ON ? 1 : 0);
    }

    private static byte days(byte[] repeat) {
        int days = 0;
        for (int i = 0; i < repeat.length; i++) {
            if (repeat[i] != 0) {
                days |= 1 << i;
            }
        }
        return (byte) days;
    }

    private static byte[] repeat(int days) {
        byte[] repeat = new byte[7];
        for (int i = 0; i < 7; i++) {
            repeat[i] = (byte) ((days >> i) & 1);
        }
        return repeat;
    }

    private static SwithMode mode(ByteBuffer payload) {
        return payload.get() != 0 ? SwithMode.ON : SwithMode.OFF;
    }

    private static int u8(ByteBuffer payload) {
        return payload.get() & 0xFF;
    }

    public static byte[] getBindDeviceBytes(String userId, String address, boolean answer) {
        byte[] id = userId.getBytes(StandardCharsets.UTF_8);
        ByteBuffer payload = ByteBuffer.allocate(id.length + 7).put((byte) id.length).put(id);
        for (String part : address.split(":")) {
            payload.put((byte) Integer.parseInt(part, 16));
        }
        return frame(0x01, answer, payload.array());
    }

    public static byte[] getUnBindDeviceBytes(boolean clearData, boolean answer) {
        return frame(0x02, answer, (byte) (clearData ? 1 : 0));
    }

    public static byte[] getMsgSwitchStateBytes(boolean on) {
        return frame(0x03, false, (byte) (on ? 1 : 0));
    }

    public static byte[] getCombinationDataBytes(int mask, boolean answer) {
        return frame(0x04, answer, (byte) mask);
    }

    public static byte[] getWriteSysTimeBytes(boolean answer) {
        Calendar now = Calendar.getInstance();
        return frame(0x05, answer, ByteBuffer.allocate(7).putShort((short) now.get(Calendar.YEAR))
                .put((byte) (now.get(Calendar.MONTH) + 1)).put((byte) now.get(Calendar.DAY_OF_MONTH))
                .put((byte) now.get(Calendar.HOUR_OF_DAY)).put((byte) now.get(Calendar.MINUTE))
                .put((byte) now.get(Calendar.SECOND)).array());
    }

    public static ArrayList<byte[]> getWriteAlarmInfoSetVibrationBytes(List<Alarm> alarms, boolean answer) {
        ArrayList<byte[]> frames = new ArrayList<byte[]>();
        if (alarms.isEmpty()) {
            frames.add(frame(0x06, answer, (byte) 0, (byte) 0));
        }
        for (int i = 0; i < alarms.size(); i++) {
            Alarm alarm = alarms.get(i);
            frames.add(frame(0x06, answer, (byte) i, (byte) alarms.size(), (byte) alarm.getType(),
                    (byte) alarm.getHour(), (byte) alarm.getMunite(), on(alarm.getOpened()),
                    days(alarm.getRepeat()), alarm.getVibrationTime()));
        }
        return frames;
    }

    public static byte[] getSettingLongsitBytes(Longsit longsit, boolean answer) {
        return frame(0x07, answer, (byte) (longsit.getDuration() >> 8), (byte) longsit.getDuration(),
                longsit.getStartHour(), longsit.getStartMin(), longsit.getEndHour(), longsit.getEndMin(),
                on(longsit.getMode()), days(longsit.getRepeat()));
    }

    public static byte[] getWriteSportTargetBytes(int steps, boolean answer) {
        return frame(0x08, answer, ByteBuffer.allocate(4).putInt(steps).array());
    }

    public static byte[] getNotremindBytes(NotRemind notRemind, boolean answer) {
        return frame(0x09, answer, notRemind.getStartHour(), notRemind.getStartMin(), notRemind.getEndHour(),
                notRemind.getEndMin(), on(notRemind.getOpened()));
    }

    public static byte[] getWristBytes(SwithMode wrist, SwithMode brightScreen, boolean answer) {
        return frame(0x0A, answer, on(wrist), on(brightScreen));
    }

    public static byte[] getHeartRateAllDayBytes(SwithMode mode, int interval, boolean answer) {
        return frame(0x0B, answer, on(mode), (byte) interval);
    }

    public static byte[] getBloodPressureAllDayBytes(SwithMode mode, int interval, boolean answer) {
        return frame(0x0C, answer, on(mode), (byte) interval);
    }

    private static boolean whole(byte[] frame) {
        return frame.length >= 3 && (frame[2] & 0xFF) == frame.length - 3;
    }

    /** The version text of a version frame, else null. */
    public static String getVersion(byte[] frame) {
        if (!whole(frame) || (frame[0] & 0xFF) != 0x96) {
            return null;
        }
        return new String(frame, 3, frame.length - 3, StandardCharsets.UTF_8);
    }

    /** What a band frame carries, or null for a frame of another kind or a cut one. */
    public static Callback decode(byte[] frame) {
        if (!whole(frame)) {
            return null;
        }
        ByteBuffer payload = ByteBuffer.wrap(frame, 3, frame.length - 3);
        switch (frame[0] & 0xFF) {
            case 0x81:
                return new Callback(Callback.Mode.BIND_RESULT,
                        new BindResult(payload.get() == 0 ? ResultMode.SUCCESS : ResultMode.FAILURE));
            case 0x86:
                ArrayList<Alarm> alarms = new ArrayList<Alarm>();
                payload.position(payload.position() + 2);
                if (payload.remaining() >= 6) {
                    Alarm alarm = new Alarm();
                    alarm.setType(u8(payload));
                    alarm.setHour(u8(payload));
                    alarm.setMunite(u8(payload));
                    alarm.setOpened(mode(payload));
                    alarm.setRepeat(repeat(payload.get()));
                    alarm.setVibrationTime(payload.get());
                    alarms.add(alarm);
                }
                return new Callback(Callback.Mode.CLOCK, alarms);
            case 0x87:
                Longsit longsit = new Longsit();
                longsit.setDuration(payload.getShort() & 0xFFFF);
                longsit.setStartHour(payload.get());
                longsit.setStartMin(payload.get());
                longsit.setEndHour(payload.get());
                longsit.setEndMin(payload.get());
                longsit.setMode(mode(payload));
                longsit.setRepeat(repeat(payload.get()));
                return new Callback(Callback.Mode.LONG_SIT, longsit);
            case 0x89:
                NotRemind notRemind = new NotRemind();
                notRemind.setStartHour(payload.get());
                notRemind.setStartMin(payload.get());
                notRemind.setEndHour(payload.get());
                notRemind.setEndMin(payload.get());
                notRemind.setOpened(mode(payload));
                return new Callback(Callback.Mode.NOT_REMIND, notRemind);
            case 0x8A:
                return new Callback(Callback.Mode.LIGHT_SCREEN_SWITCH, new SwithMode[]{mode(payload), mode(payload)});
            case 0x90:
                return new Callback(Callback.Mode.BATTERY, new BatteryBean(u8(payload)));
            case 0x91:
                return new Callback(Callback.Mode.SPORTS_DATA,
                        new SportsBean(payload.getInt(), payload.getInt(), payload.getInt()));
            case 0x92:
                return new Callback(Callback.Mode.HEART_RATE, new HeartrateBean(u8(payload)));
            case 0x93:
                return new Callback(Callback.Mode.SLEEP_DATA, new SleepBean((payload.getInt() & 0xFFFFFFFFL) * 1000,
                        (payload.getInt() & 0xFFFFFFFFL) * 1000));
            case 0x95:
                ArrayList<BloodPressure> readings = new ArrayList<BloodPressure>();
                while (payload.remaining() >= 6) {
                    String date = String.format("%04d-%02d-%02d", payload.getShort() & 0xFFFF,
                            u8(payload), u8(payload));
                    readings.add(new BloodPressure(date, u8(payload), u8(payload)));
                }
                return new Callback(Callback.Mode.BLOOD_PRESSURE, readings);
            default:
                return null;
        }
    }
}
