// Stand-in for the step-counter library's service: it counts today's steps from the step-counter
// sensor, whose value is the number of steps since the phone booted, and gives them out through
// ISportStepInterface.
package com.jianfei.todaystepcounter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.today.step.lib.ISportStepInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TodayStepService extends Service implements SensorEventListener {

    private SensorManager sensorManager;
    private String day = "";
    private int todaySteps;
    /** The sensor's last value, -1 before the first. */
    private int lastCounter = -1;

    private final ISportStepInterface.Stub binder = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            synchronized (TodayStepService.this) {
                rollDay();
                return todaySteps;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        int counter = (int) event.values[0];
        rollDay();
        if (lastCounter >= 0) {
            // The counter starts again from 0 after a reboot: then all of its value is new steps.
            todaySteps += counter >= lastCounter ? counter - lastCounter : counter;
        }
        lastCounter = counter;
    }

    /** A new day starts again from 0. */
    private void rollDay() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!today.equals(day)) {
            day = today;
            todaySteps = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The step count does not depend on the accuracy.
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }
}
