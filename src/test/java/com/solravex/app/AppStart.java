package com.solravex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The start: launches the app under Robolectric and plays the Dart side from the file named by
 * -Dcalls, one line each: `CHANNEL METHOD {json args}` is a Dart call; the other line forms act as
 * the phone (see act). Prints every reply, every native-to-Dart call and what the app opens.
 * Not a test: the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private Harness h;
    /** The app's activities, the one in front last. */
    private final List<Activity> screens = new ArrayList<>();
    private AlertDialog dialog;

    @Test
    public void run() throws Exception {
        h = new Harness();
        h.out = System.out;
        screens.add(h.start().activity);
        System.out.println("started MainActivity");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split(" ", 3);
            if (w[0].contains(".")) {
                Object reply = h.callOn(w[0], w[1], w.length > 2 ? JSON.parseObject(w[2]) : new HashMap<>());
                if (reply != null) {
                    System.out.println("  reply: " + JSON.toJSONString(reply));
                }
            } else {
                act(line.split(" "));
            }
            opened();
        }
    }

    private void act(String[] w) {
        switch (w[0]) {
            case "bluetooth": // bluetooth on|off
                h.bluetooth(w[1].equals("on"));
                break;
            case "gps": // gps on|off
                h.gps(w[1].equals("on"));
                break;
            case "tap": // tap BUTTON-TEXT: a button of the dialog in front
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    if (dialog != null && w[1].contentEquals(dialog.getButton(which).getText())) {
                        dialog.getButton(which).performClick();
                    }
                }
                Harness.idle();
                break;
            case "back": // the back key
                h.back(screens.get(screens.size() - 1));
                break;
            case "return": // coming back from the settings screen the app opened last
                Intent screen = h.comeBack();
                System.out.println("  back from " + (screen == null ? "nothing" : screen.getAction()));
                break;
            case "steps": // steps COUNT: the step-counter sensor's count since boot
                h.steps(Integer.parseInt(w[1]));
                break;
            case "band": // band ADDRESS NAME: the stand-in band advertises once
                new FakeBand(h.adapter, w[1], w[2]).advertise();
                System.out.println("  band " + w[2] + " advertises");
                break;
            case "scale": // scale ADDRESS: the stand-in scale (service FFB0) advertises once; it accepts connections
                new FakeScale(h, w[1]).advertise(null);
                System.out.println("  scale " + w[1] + " advertises");
                break;
            case "scale-weigh": // scale-weigh ADDRESS KG OHM: a weighing (moving, stable, then the impedance; 0 = none)
                boolean sent = new FakeScale(h, w[1]).weigh(Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                System.out.println(sent ? "  scale weighs " + w[2] + " kg, " + w[3] + " ohm" : "  scale has no link");
                break;
            case "scale-broadcast": // scale-broadcast ADDRESS KG OHM: a broadcast-mode scale advertises this reading
                new FakeScale(h, w[1]).broadcast(Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                System.out.println("  scale " + w[1] + " broadcasts " + w[2] + " kg, " + w[3] + " ohm");
                break;
            case "wait": // wait MS
                Harness.idleFor(Long.parseLong(w[1]));
                break;
            default:
                System.out.println("  unknown line form");
        }
    }

    /** Prints what the app opened; its own activities start as Android would start them. */
    private void opened() throws ClassNotFoundException {
        // Robolectric hands out the newest first.
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(h.app).getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        for (Intent intent : started) {
            if (intent.getComponent() == null) {
                System.out.println("  opened: " + intent.getAction());
                continue;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            screens.add(activity);
            StringBuilder extras = new StringBuilder();
            for (String key : intent.getExtras() == null ? new HashSet<String>() : intent.getExtras().keySet()) {
                extras.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
            System.out.println("  opened activity: " + cls.getSimpleName() + extras);
            View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (content instanceof WebView) {
                System.out.println("  page: " + shadowOf((WebView) content).getLastLoadedUrl());
            }
        }
        for (int i = screens.size() - 1; i > 0; i--) {
            if (screens.get(i).isFinishing()) {
                System.out.println("  closed activity: " + screens.remove(i).getClass().getSimpleName());
            }
        }
        if (h.activity.isFinishing() && screens.remove(h.activity)) {
            System.out.println("  closed activity: MainActivity");
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            System.out.println("  dialog: " + shadowOf(latest).getMessage() + " [" + latest.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + "] [" + latest.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
    }
}
