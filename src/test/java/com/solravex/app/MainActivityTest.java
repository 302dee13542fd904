/*
 * Checks MainActivity's calls apart from the scale: the Bluetooth and GPS check with its requests
 * for a result, the GPS-settings result sent back to Dart, the back key handed to Dart, and
 * today's step count. Each test builds its own Harness and drives it through Dart-side calls,
 * looper idles and Robolectric shadows.
 */
package com.solravex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** MainActivity's own calls, with the phone played by Harness. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void checkAsksToEnableBluetoothAndGpsOnlyWhenOff() {
        // Bluetooth is off in a fresh harness, so with GPS off too the check asks for both: a
        // Bluetooth enable request at once and, after the dialog's positive button, the location
        // settings, each with request code 800.
        Harness h = new Harness().start();
        h.gps(false);
        h.call("f2n_checkBluetoothLocationIsOpen");
        ShadowActivity shadow = shadowOf(h.activity);
        ShadowActivity.IntentForResult bluetooth = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, bluetooth.intent.getAction());
        assertEquals(800, bluetooth.requestCode);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        ShadowActivity.IntentForResult gps = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.intent.getAction());
        assertEquals(800, gps.requestCode);

        // With both on nothing new is started, and the shown-dialog count stays at the one from
        // the first round.
        h.bluetooth(true);
        h.gps(true);
        h.call("f2n_checkBluetoothLocationIsOpen");
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void gpsSettingResultReachesDartOnlyWithGpsOn() {
        Harness h = new Harness().start();
        h.gps(false);
        h.call("f2n_open_gps_setting");
        // peek leaves the request queued so comeBack can still take it; 801 tells it apart from
        // the check's 800.
        assertEquals(801, shadowOf(h.activity).peekNextStartedActivityForResult().requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, h.comeBack().getAction());
        // GPS was still off when the user came back, so nothing reached Dart.
        assertTrue(h.heard("f2n_open_gps_setting_result").isEmpty());

        h.call("f2n_open_gps_setting");
        h.gps(true);
        h.comeBack();
        assertEquals(true, h.last("f2n_open_gps_setting_result").get("result"));
    }

    @Test
    public void backGoesToDartWhichClosesTheActivity() {
        Harness h = new Harness().start();
        // The back key is handed to Dart with an empty string, and the activity keeps running
        // until Dart answers on the BACK channel.
        h.back(h.activity);
        assertEquals(List.of(""), h.heard("n2f_on_back_pressed"));
        assertFalse(h.activity.isFinishing());
        h.callOn(Harness.BACK, "f2n_activity_finish", new HashMap<>());
        assertTrue(h.activity.isFinishing());
    }

    @Test
    public void stepNumGivesTodaysStepsFromTheSensor() {
        Harness h = new Harness().start();
        // Two readings of the cumulative counter: 5120 - 5000 gives 120 steps; the reply key is
        // spelt setpNum.
        h.steps(5000);
        h.steps(5120);
        Map<?, ?> reply = (Map<?, ?>) h.callOn(Harness.STEP, "f2n_step_num", new HashMap<>());
        assertEquals(120, reply.get("setpNum"));
    }
}
