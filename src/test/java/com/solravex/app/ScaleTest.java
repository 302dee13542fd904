/*
 * Drives the body-fat scale feature end to end: Dart-side calls go through Harness, FakeScale
 * plays the scale over Robolectric's Bluetooth shadows, and the readings MainActivity posts back
 * are checked from the recorded calls. Most tests first bring a scale to the added state through
 * added, which turns Bluetooth on and sets the profile before scanning; the last test calls the
 * body-fat algorithms directly.
 */
package com.solravex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.galvilio.icdevicemanager.manager.algorithms.ICBodyFatAlgorithmsImpl;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;

/** The body-fat scale, through MainActivity's channel and the stand-in scale. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
    /**
     * Method names of the native-to-Dart calls for the Bluetooth state, a found scale and a
     * reading.
     */
    static final String STATE = "n2f_result_bodyFatScaleConnect", FOUND = "n2f_result_bodyfatscaleDevice",
            DATA = "n2f_result_bodyFatScaleDataCallback";
    /** 30 years old today. */
    static final String BIRTHDAY = (Calendar.getInstance().get(Calendar.YEAR) - 30) + "-01-01";
    /**
     * Assigned anew by each test, so tests share no state.
     */
    Harness h;
    FakeScale scale;

    void init() {
        // A complete profile; with BIRTHDAY on January 1 thirty years back, the age is 30 on any
        // day of the year.
        h.call("f2n_bodyfatscale_init", "birthday", BIRTHDAY, "height", "175", "sex", "男", "weight", "70");
    }

    /** Bluetooth on, the profile set, the scale found by a scan and added. */
    void added(String mac, boolean broadcasts) {
        // The scan must be running when the scale advertises, since advertise reaches only scan
        // callbacks registered at that moment. A broadcasting scale shows itself through an
        // unstable zero-weight frame in manufacturer data, the others through the FFB0 service
        // alone.
        h = new Harness().start();
        h.bluetooth(true);
        init();
        scale = new FakeScale(h, mac);
        h.call("f2n_bodyfatscale_scanner");
        scale.advertise(broadcasts ? FakeScale.frame(FakeScale.weight(false, 0)) : null);
        h.call("f2n_bodyfatscale_addDevice", "address", mac);
    }

    /**
     * The bodyData map of the newest reading; throws NullPointerException when no reading has been
     * posted yet.
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> reading() {
        return (Map<String, Object>) h.last(DATA).get("bodyData");
    }

    @Test
    public void initReportsBluetoothStateAndIgnoresAnIncompleteProfile() {
        h = new Harness().start();
        // Without sex and weight no state is reported; the full init then reports powered off
        // because the harness starts with Bluetooth off.
        h.call("f2n_bodyfatscale_init", "birthday", BIRTHDAY, "height", "175");
        assertTrue(h.heard(STATE).isEmpty());
        init();
        assertEquals("ICBleStatePoweredOff", h.last(STATE).get("bleState"));
        h.bluetooth(true);
        assertEquals("ICBleStatePoweredOn", h.last(STATE).get("bleState"));
    }

    @Test
    public void scanReportsEachScaleOncePerScan() {
        h = new Harness().start();
        h.bluetooth(true);
        init();
        FakeScale a = new FakeScale(h, "AA:BB:CC:00:00:01"), b = new FakeScale(h, "AA:BB:CC:00:00:02"),
                c = new FakeScale(h, "AA:BB:CC:00:00:09");
        h.call("f2n_bodyfatscale_scanner");
        // a's repeat and b's broadcast give two finds, not three, since each address is reported
        // once per scan; after the stop c reaches no scan, and a new scan reports a again.
        a.advertise(null);
        a.advertise(null);
        b.broadcast(70, 0);
        assertEquals(2, h.heard(FOUND).size());
        assertEquals("AA:BB:CC:00:00:02", h.last(FOUND).get("address"));
        h.call("f2n_bodyfatscale_stopScanner");
        c.advertise(null);
        assertEquals(2, h.heard(FOUND).size());
        h.call("f2n_bodyfatscale_scanner");
        a.advertise(null);
        assertEquals(3, h.heard(FOUND).size());
    }

    @Test
    public void addDeviceConnectsAndSetsTheScalesClock() {
        added("AA:BB:CC:00:00:03", false);
        assertEquals("AA:BB:CC:00:00:03", h.last("n2f_result_addDeviceSuccess").get("address"));
        // The last write after the notification set-up: the time command (record 0x06).
        byte[] time = shadowOf(scale.link()).getLatestWrittenBytes();
        // Byte 0 starts the frame and byte 1 is its length, so byte 2 is the first record's type.
        assertEquals(0xAC, time[0] & 0xFF);
        assertEquals(6, time[2]);
    }

    @Test
    public void weighingReachesDartWithBodyComposition() {
        added("AA:BB:CC:00:00:04", false);
        // weigh sends 69.2 kg moving, 70 kg stable, then 500 ohms; the impedance ends the
        // weighing, so the last reading is final.
        assertTrue(scale.weigh(70, 500));
        Map<String, Object> r = reading();
        assertEquals(true, r.get("isStabilized"));
        assertEquals("70.0", r.get("weight"));
        assertEquals("30", r.get("age"));
        // BodyFatScale computes without impedance: Deurenberg fat, Mifflin-St Jeor BMR, Lee muscle.
        assertEquals("22.9", r.get("bmi"));
        // Deurenberg with sex 1: 1.2 × 22.86 + 0.23 × 30 − 10.8 − 5.4 = 18.13, shown as 18.1.
        assertEquals("18.1", r.get("fatRate"));
        assertEquals("12.6", r.get("fat"));
        // Mifflin-St Jeor: 10 × 70 + 6.25 × 175 − 5 × 30 + 5 = 1648.75, rounded to 1649.0.
        assertEquals("1649.0", r.get("basicMetabolism"));
        assertEquals("44.4", r.get("skeletalMuscleRate"));
        assertEquals("4", r.get("bodyType"));
        assertEquals("AA:BB:CC:00:00:04", r.get("serialNo"));
    }

    @Test
    public void droppedLinkReconnectsAndRemoveEndsTheReadings() {
        added("AA:BB:CC:00:00:05", false);
        // The link drops without the app asking; weigh succeeding afterwards shows the app
        // connected again, since send uses the newest link and needs it connected.
        shadowOf(scale.link()).notifyDisconnection("AA:BB:CC:00:00:05");
        Harness.idle();
        assertTrue(scale.weigh(72, 500));
        assertEquals("72.0", reading().get("weight"));
        h.call("f2n_bodyfatscale_removeDevice", "address", "AA:BB:CC:00:00:05");
        int before = h.heard(DATA).size();
        // After removal no link is connected, so weigh returns false; idling past five seconds
        // shows no timer posts a late reading either.
        assertFalse(scale.weigh(71, 500));
        Harness.idleFor(6000);
        assertEquals(before, h.heard(DATA).size());
    }

    @Test
    public void readingsTurnFinalOnImpedanceOrAfterFiveSeconds() {
        added("AA:BB:CC:00:00:06", false);
        // A temperature record (0xA9, 25.0 C) before any weight.
        scale.send(FakeScale.frame(new byte[]{(byte) 0xA9, 3, 0, 0, (byte) 250}));
        // A moving weight is posted at once but without body composition, so bmi is absent.
        scale.send(FakeScale.frame(FakeScale.weight(false, 50)));
        assertEquals("50.0", reading().get("weight"));
        assertNull(reading().get("bmi"));
        // Stable but no impedance yet: shown at once, final only after 5 s.
        scale.send(FakeScale.frame(FakeScale.weight(true, 60)));
        assertEquals(false, reading().get("isStabilized"));
        // 4900 ms falls short of the 5-second timer; the next 200 ms passes it.
        Harness.idleFor(4900);
        assertEquals(false, reading().get("isStabilized"));
        Harness.idleFor(200);
        assertEquals(true, reading().get("isStabilized"));
        assertEquals("60.0", reading().get("weight"));
        // An impedance after the timer's final reading posts nothing more.
        int before = h.heard(DATA).size();
        scale.send(FakeScale.frame(FakeScale.impedance(500)));
        assertEquals(before, h.heard(DATA).size());
        // An impedance of 0 (none measured) ends the weighing at once.
        scale.send(FakeScale.frame(FakeScale.weight(false, 10)), FakeScale.frame(FakeScale.weight(true, 65)),
                FakeScale.frame(FakeScale.impedance(0)));
        // The weighing restarts with a moving weight, and the zero impedance finishes it within
        // the same send.
        assertEquals(true, reading().get("isStabilized"));
        assertEquals("65.0", reading().get("weight"));
    }

    @Test
    public void broadcastScaleReadingsComeFromAdvertisements() {
        added("AA:BB:CC:00:00:08", true);
        // One advertisement carries a stable weight and its impedance, enough for a final reading
        // without a link.
        scale.broadcast(68.5, 480);
        assertEquals(true, reading().get("isStabilized"));
        assertEquals("68.5", reading().get("weight"));
        h.call("f2n_bodyfatscale_removeDevice", "address", "AA:BB:CC:00:00:08");
        int before = h.heard(DATA).size();
        // After removal neither a moving nor a stable broadcast is posted.
        scale.advertise(FakeScale.frame(FakeScale.weight(false, 20)));
        scale.broadcast(66, 480);
        assertEquals(before, h.heard(DATA).size());
    }

    @Test
    public void algorithmsRecalculateFourAndEightElectrodeReadings() {
        ICUserInfo man = new ICUserInfo();
        man.age = 30;
        man.height = 175;
        ICWeightData four = new ICWeightData();
        four.weight_kg = 70;
        four.imp = 500;
        four.electrode = 4;
        // Calls the library with no channel or scale involved; the results are written back into
        // the ICWeightData passed in.
        ICBodyFatAlgorithmsImpl.shared().reCalcBodyFatWithWeightData(four, man);
        // Sun et al. 2003: fat-free mass 55.1 kg; Katch-McArdle BMR; Janssen et al. 2000 skeletal muscle.
        assertEquals(21.3, four.bodyFatPercent, 1e-9);
        assertEquals(1560, four.bmr);
        assertEquals(57.6, four.moisturePercent, 1e-9);
        assertEquals(44.8, four.smPercent, 1e-9);
        ICWeightData eight = four.clone();
        eight.electrode = 8;
        eight.imp2 = eight.imp3 = 300;
        eight.imp4 = eight.imp5 = 250;
        // Zeroing fat and water makes the asserts check values recomputed from the eight-electrode
        // impedances rather than values copied by clone.
        eight.bodyFatPercent = eight.moisturePercent = 0;
        ICBodyFatAlgorithmsImpl.shared().reCalcBodyFatWithWeightData(eight, man);
        assertEquals(21.3, eight.bodyFatPercent, 1e-9);
        assertEquals(57.6, eight.moisturePercent, 1e-9);
        assertEquals(54.1, eight.smPercent, 0.01);
        assertEquals(25.3, eight.extData.left_arm, 1e-9);
        assertEquals(23.4, eight.extData.right_leg, 1e-9);
        assertEquals(17.5, eight.extData.all_body, 1e-9);
        assertEquals(2.5, eight.extData.left_arm_muscle, 1e-9);
        // A limb without impedance: the library refuses and only the BMI is renewed.
        ICWeightData broken = new ICWeightData();
        broken.weight_kg = 70;
        broken.imp = 500;
        // imp4 is left at 0, the limb without impedance.
        broken.imp2 = broken.imp3 = broken.imp5 = 300;
        broken.electrode = 8;
        ICBodyFatAlgorithmsImpl.shared().reCalcBodyFatWithWeightData(broken, man);
        assertEquals(22.9, broken.bmi, 1e-9);
        assertEquals(0, broken.bodyFatPercent, 1e-9);
    }
}
