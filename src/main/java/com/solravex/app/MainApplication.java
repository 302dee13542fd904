/*
 * On creation, the application stores itself in the static context field and starts the
 * TodayStepManager step-counter service.
 */
package com.solravex.app;

import android.app.Application;

import com.jianfei.todaystepcounter.TodayStepManager;

import io.flutter.app.FlutterApplication;

public class MainApplication extends FlutterApplication {
    /**
     * 全局应用上下文
     */
    public static Application context;
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        TodayStepManager.startTodayStepService(this);
    }
}
