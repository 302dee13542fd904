package com.solravex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateUtils;

import com.android.mltcode.blecorelib.listener.InitializeListener;
import com.android.mltcode.blecorelib.manager.BluetoothWristManager;
import com.android.mltcode.blecorelib.utils.SPUtils;

import cn.galvilio.icdevicemanager.common.ICCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The wristband through MainActivity's channel, with the stand-in band. */
@RunWith(RobolectricTestRunner.class)
public class BandTest {
    static final String ADDRESS = "C0:FF:EE:00:00:01";

    /**
     * The cache entries are written before start(), so the app's initialisation finds them;
     * without them initialisation fails, as withoutTheDayCacheInitFailsAndConnectDoesNothing
     * shows.
     */
    static Harness licensed() {
        Harness h = new Harness();
        // Stands for a passed licence check: the day's cache entries BluetoothWristManager keeps after one.
        SPUtils.put(h.app, "auth_date", DateUtil.getTime(new Date()));
        SPUtils.put(h.app, "auth_companyid", "YAOHEALTH");
        SPUtils.put(h.app, "auth_devicetype", "BLUETOOTH");
        h.start().bluetooth(true);
        return h;
    }

    /**
     * The two pressure readings fall on yesterday and today, and only today's 121/79 reaches Dart.
     * Sleep spans 27,000,000 ms, which is 7 h 30 min, reported as sleepH=7, sleepm=30.
     */
    static FakeBand band(Harness h) {
        FakeBand b = new FakeBand(h.adapter, ADDRESS, "YJK-B1");
        b.battery = 87;
        b.steps = 4321;
        b.distance = 3100;
        b.calorie = 210;
        b.heartRate = 72;
        b.sleepStart = 1700000000000L;
        b.sleepEnd = b.sleepStart + 27000000L;
        long now = System.currentTimeMillis();
        b.pressures = new long[][]{{now - DateUtils.DAY_IN_MILLIS, 140, 90}, {now, 121, 79}};
        b.version = "YJK 1.0.7";
        return b;
    }

    /**
     * userId is optional; with none the call carries a null userId and the app makes up a 13-digit
     * one. Idling the looper for 1500 ms lets the work that connecting and binding post or delay
     * finish before the caller asserts.
     */
    static void connect(Harness h, Object... userId) {
        h.call("f2n_watch_connect", "address", ADDRESS, "userId", userId.length > 0 ? userId[0] : null);
        Harness.idleFor(1500);
    }

    /** What Dart heard of a method, one sorted map a line. */
    @SuppressWarnings("unchecked")
    static String heard(Harness h, String method) {
        // TreeMap sorts the keys, so the text does not depend on the map order the app used; each
        // heard call becomes one line ending in a newline.
        StringBuilder s = new StringBuilder();
        for (Object m : h.heard(method)) {
            s.append(new TreeMap<>((Map<String, Object>) m)).append('\n');
        }
        return s.toString();
    }

    @Test
    public void scanReportsYjkBandsOncePerScan() {
        // MI-7 is not a YJK name and is never reported, and the band's second advertisement within
        // the same scan is dropped. After stopScanner nothing is reported; a fresh scan reports
        // the band again, taking the count from 1 to 2.
        Harness h = new Harness().start();
        h.bluetooth(true);
        FakeBand band = new FakeBand(h.adapter, ADDRESS, "YJK-B1");
        FakeBand other = new FakeBand(h.adapter, "C0:FF:EE:00:00:02", "MI-7");
        h.call("f2n_watch_scanner");
        band.advertise();
        other.advertise();
        band.advertise();
        assertEquals("{address=" + ADDRESS + ", name=YJK-B1}\n", heard(h, "n2f_result_watchDevice"));
        h.call("f2n_watch_stopScanner");
        new FakeBand(h.adapter, "C0:FF:EE:00:00:03", "YJK-B2").advertise();
        assertEquals(1, h.heard("n2f_result_watchDevice").size());
        h.call("f2n_watch_scanner");
        band.advertise();
        assertEquals(2, h.heard("n2f_result_watchDevice").size());
    }

    @Test
    public void connectBindsAndBandDataReachesDart() {
        Harness h = licensed();
        FakeBand b = band(h);
        connect(h, "u7");
        assertEquals("{address=" + ADDRESS + ", statusName=DISCOVERSERVICES_COMPLETED, userId=u7}\n", heard(h, "n2f_result_watchConect"));
        // The first written frame starts 05 00 07; its flag byte is 00, so the band sends no
        // answer to it.
        assertTrue(b.written.get(0).startsWith("05 00 07 "));
        // The bind frame's length byte 09 covers the id length 02, the two bytes of "u7" and the
        // six bytes of ADDRESS. The 03 frame has flag 00 and gets no answer; the 04 frame is the
        // data request.
        assertEquals("01 01 09 02 75 37 C0 FF EE 00 00 01, 03 00 01 00, 04 01 01 6F", b.since(1));
        // Request mask 0x6F sets bits 0x01, 0x02, 0x04, 0x08, 0x20 and 0x40, so FakeBand answers
        // battery, sports, heart rate, sleep, pressure and version; the version answer is not
        // among these callbacks.
        assertEquals("{isBindSuccess=true, modeName=BIND_RESULT}\n{modeName=BATTERY, percent=87}\n"
                + "{calorie=210, distance=3100, modeName=SPORTS_DATA, setp=4321}\n{heartrate=72, modeName=HEART_RATE}\n"
                + "{modeName=SLEEP_DATA, sleepH=7, sleepm=30}\n{high=121, low=79, modeName=BLOOD_PRESSURE}\n",
                heard(h, "n2f_result_watchDataCallback"));
    }

    @Test
    public void refreshUnbindAndDisconnect() {
        Harness h = licensed();
        FakeBand b = band(h);
        connect(h, "u7");
        // n marks where this step's frames begin, so since(n) returns only what refresh wrote: the
        // unanswered 03 frame and the full data request again.
        int n = b.written.size();
        b.battery = 55;
        h.call("f2n_watch_refresh");
        assertEquals("03 00 01 00, 04 01 01 6F", b.since(n));
        assertTrue(heard(h, "n2f_result_watchDataCallback").contains("{modeName=BATTERY, percent=55}"));

        // Disconnect reports DISCONNECT without an address and leaves the band's gatt
        // disconnected; unbind below writes the 02 frame first and then closes the gatt.
        h.call("f2n_watch_disconnect");
        assertEquals("{statusName=DISCONNECT}", h.last("n2f_result_watchConect").toString());
        assertFalse(shadowOf(b.gatt).isConnected());

        connect(h, "u7");
        n = b.written.size();
        h.call("f2n_watch_unbind");
        assertEquals("02 01 01 00", b.since(n));
        assertTrue(shadowOf(b.gatt).isClosed());
        assertEquals("{statusName=DISCONNECT}", h.last("n2f_result_watchConect").toString());
    }

    @Test
    public void statusAndVersionReplies() {
        Harness h = licensed();
        // Before any connection the status is DISCONNECT and the version an empty string; after
        // connecting both come from the band.
        assertEquals("{status=DISCONNECT}", h.call("f2n_watch_connect_status").toString());
        assertEquals("{version=}", h.call("f2n_watch_version").toString());
        band(h);
        connect(h, "u7");
        assertEquals("{status=DISCOVERSERVICES_COMPLETED}", h.call("f2n_watch_connect_status").toString());
        assertEquals("{version=YJK 1.0.7}", h.call("f2n_watch_version").toString());
    }

    /**
     * Returns only the frames written during this one call, joined by commas.
     */
    static String set(Harness h, FakeBand b, String method, Object... keyValues) {
        int n = b.written.size();
        h.call(method, keyValues);
        return b.since(n);
    }

    @Test
    public void settingsWriteTheirFrames() {
        Harness h = licensed();
        FakeBand b = band(h);
        connect(h, "u7");
        // 8000 is 0x1F40, the last two bytes of the four-byte payload.
        assertEquals("08 01 04 00 00 1F 40", set(h, b, "f2n_watch_setTragetMontion", "tragetMontion", 8000));
        // The payload carries 22:30 and 7:00 as 16 1E 07 00, then 01 for isOpen true.
        assertEquals("09 01 05 16 1E 07 00 01", set(h, b, "f2n_watch_notRemind", "isOpen", true, "startHour", 22,
                "startMin", 30, "endHour", 7, "endMin", 0));
        assertEquals("0A 01 02 01 01", set(h, b, "f2n_watch_brightScreen", "brightScreen", true));
        assertEquals("0B 01 02 01 1E", set(h, b, "f2n_watch_heartRate", "heartRate", true));
        assertEquals("0C 01 02 00 1E", set(h, b, "f2n_watch_bloodPressure", "bloodPressure", false));
        assertEquals("07 01 08 00 3C 09 00 12 00 01 7F", set(h, b, "f2n_watch_sedentary", "sedentary", true));
        // Each alarm of the list gets its own 06 frame; the second alarm omits opened and has an
        // empty repeat list.
        assertEquals("06 01 08 00 02 00 07 0F 01 15 03, 06 01 08 01 02 00 15 00 00 00 03", set(h, b, "f2n_watch_clock_list",
                "clockList", "[{\"hour\":7,\"munite\":15,\"opened\":true,\"repeat\":[1,0,1,0,1]},{\"hour\":21,\"munite\":0,\"repeat\":[]}]"));
        // default_setting writes seven frames in one call, one per setting id from 06 to 0C.
        assertEquals("06 01 08 00 01 00 08 00 01 1F 03, 07 01 08 00 3C 09 00 12 00 00 7F, 08 01 04 00 00 13 88, "
                + "09 01 05 00 00 07 00 00, 0A 01 02 00 00, 0B 01 02 00 1E, 0C 01 02 00 1E", set(h, b, "f2n_watch_default_setting"));
    }

    @Test
    public void withoutTheDayCacheInitFailsAndConnectDoesNothing() {
        Harness h = new Harness();
        // The band manager is a singleton that can still hold a device from an earlier test in the
        // same process, so it is released before the app starts.
        BluetoothWristManager.getInstance().release(h.app); // drops a band device an earlier test left
        h.start().bluetooth(true);
        final List<String> results = new ArrayList<>();
        // With no day cache the check fails before initialize returns: the listener has already
        // recorded "auth error" by the assertion.
        BluetoothWristManager.getInstance().initialize(h.app, "YAOHEALTH", "BLUETOOTH", new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                results.add("success");
            }

            @Override
            public void onInitializeFailure(String error) {
                results.add(error);
            }
        });
        assertEquals("[auth error]", results.toString());
        FakeBand b = band(h);
        connect(h, "u7");
        // Connect opens no GATT connection to the band, no connection state reaches Dart, and the
        // status is an empty string rather than DISCONNECT.
        assertTrue(shadowOf(b.device).getBluetoothGatts().isEmpty());
        assertNull(h.last("n2f_result_watchConect"));
        assertEquals("{status=}", h.call("f2n_watch_connect_status").toString());
    }

    @Test
    public void bindWithoutUserIdRefusedAndNoPressureToday() {
        Harness h = licensed();
        FakeBand b = band(h);
        // bind=false makes the band answer the bind frame with 1, which the app reports as
        // isBindSuccess=false.
        b.bind = false;
        // Only yesterday's reading exists, so the pressure reported for today is high=0, low=0.
        b.pressures = new long[][]{{System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS, 140, 90}};
        // With no userId the app sends a 13-digit one: 0D in the bind frame is its length, and 14
        // (20) is 1 + 13 + 6.
        connect(h);
        String id = (String) h.last("n2f_result_watchConect").get("userId");
        assertTrue(id, id.matches("\\d{13}"));
        assertTrue(b.written.get(1).startsWith("01 01 14 0D " + ICCommon.byte2hex(id.getBytes())));
        String data = heard(h, "n2f_result_watchDataCallback");
        assertTrue(data, data.contains("{isBindSuccess=false, modeName=BIND_RESULT}"));
        assertTrue(data, data.contains("{high=0, low=0, modeName=BLOOD_PRESSURE}"));
    }
}
