/*
 * Plays the phone and the Dart side of MainActivity under Robolectric: start builds the activity
 * and registers this object as its Dart side, so native-to-Dart calls land in onMethodCall and are
 * kept in arrival order for heard and last, while call and callOn send Dart-to-native calls and
 * return the reply. The other methods change phone state through Robolectric shadows: Bluetooth,
 * GPS, the step sensor, the back key and results of screens opened for a result. Most of them idle
 * the main looper afterwards so posted work is done before a test checks anything, and start must
 * come before any method that uses activity.
 */
package com.solravex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.jianfei.todaystepcounter.TodayStepService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

/**
 * Test helper: plays the phone and the Dart side of MainActivity's three channels under
 * Robolectric.
 */
public class Harness implements DartExecutor.DartSide {
    /**
     * Channel names used with MainActivity: call always sends on NATIVE, while tests use BACK for
     * the activity-finish call and STEP for the step count reply.
     */
    public static final String NATIVE = "com.yaohealth.native", BACK = "com.yaohealth.native_back",
            STEP = "com.yaohealth.native_step_num";
    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public MainActivity activity;
    /** Where the start prints each native-to-Dart call; null in tests. */
    public PrintStream out;
    /**
     * Native-to-Dart calls from all channels in arrival order; never cleared, so counts taken from
     * it grow over the whole test.
     */
    private final List<MethodCall> heard = new ArrayList<>();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Registered with the sensor manager in the constructor; steps sends its events from this
     * sensor.
     */
    private final Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
    /** Screens the app opened for a result, the newest last. */
    private final Deque<ShadowActivity.IntentForResult> forResult = new ArrayDeque<>();

    public Harness() {
        // Reports BLE support to the package manager, so checks for FEATURE_BLUETOOTH_LE pass.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(sensors).addSensor(stepCounter);
        // Android's own part: it creates the service the app starts and binds.
        TodayStepService service = Robolectric.buildService(TodayStepService.class).create().get();
        // A bind to the TodayStepService component then gets the binder of the service created
        // just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TodayStepService.class), service.onBind(null));
    }

    /**
     * The Dart side is attached only after setup has run the activity's lifecycle, then the looper
     * is idled; returning this lets a test write new Harness().start().
     */
    public Harness start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getFlutterEngine().getDartExecutor().setDartSide(this);
        idle();
        return this;
    }

    @Override
    public void onMethodCall(String channel, MethodCall call) {
        // Recorded before printing, so heard sees the call whether or not out is set.
        heard.add(call);
        if (out != null) {
            out.println("  native -> dart: " + channel + " " + call.method + " " + JSON.toJSONString(call.arguments));
        }
    }

    /**
     * keyValues alternates keys and values, e.g. call("m", "a", 1, "b", 2) sends {a=1, b=2}; keys
     * must be Strings or the cast throws, and an odd last element is dropped by the i + 1 bound.
     */
    public Object call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        return callOn(NATIVE, method, args);
    }

    public Object callOn(String channel, String method, Map<String, Object> args) {
        Object reply = activity.getFlutterEngine().getDartExecutor().callFromDart(channel, method, args);
        // Idling here lets replies the call posted to the main looper reach heard before the test
        // goes on.
        idle();
        return reply;
    }

    /**
     * Arguments of every recorded call with this method name, oldest first; empty when there is
     * none, so its size counts the calls.
     */
    public List<Object> heard(String method) {
        List<Object> args = new ArrayList<>();
        for (MethodCall call : heard) {
            if (call.method.equals(method)) {
                args.add(call.arguments);
            }
        }
        return args;
    }

    /**
     * Null when the method was never called; arguments that are not a Map make the cast throw
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> last(String method) {
        List<Object> args = heard(method);
        return args.isEmpty() ? null : (Map<String, Object>) args.get(args.size() - 1);
    }

    /**
     * Sets both the shadow adapter and the broadcast, so code reading the adapter and code
     * listening for ACTION_STATE_CHANGED agree; the previous state is always the opposite one.
     */
    public void bluetooth(boolean on) {
        shadowOf(adapter).setEnabled(on);
        shadowOf(adapter).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON));
        idle();
    }

    /**
     * Neither a broadcast nor an idle: code sees the change only when it next asks the
     * LocationManager.
     */
    public void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** The back key, pressed on the activity in front. */
    public void back(Activity front) {
        // Both key events are sent because the framework's default back handling acts on the
        // key-up.
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The user comes back from the newest screen MainActivity opened for a result; returns its intent. */
    public Intent comeBack() {
        // Robolectric hands out the newest first.
        ShadowActivity.IntentForResult next;
        // The loop drains all new requests and adds each at the front, turning newest-first into
        // oldest-first; appended to forResult, the deque stays oldest-first and pollLast takes the
        // newest. Example: the app opens A then B, so the first call returns B and the next
        // returns A.
        List<ShadowActivity.IntentForResult> opened = new ArrayList<>();
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            opened.add(0, next);
        }
        forResult.addAll(opened);
        ShadowActivity.IntentForResult screen = forResult.pollLast();
        if (screen == null) {
            return null;
        }
        // Always a cancelled result with no data, as when the user presses back on that screen.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        idle();
        return screen.intent;
    }

    /** The step-counter sensor reports its count since boot. */
    public void steps(int counter) {
        // The value is the cumulative count since boot and the timestamp is fixed at 1.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(stepCounter).setValues(new float[]{counter}).setTimestamp(1L).build());
        idle();
    }

    public static void idle() {
        // Runs the tasks due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        // Moves the looper clock ahead by ms and runs what falls due, which is how tests reach
        // timers such as the scale's 5-second final reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
