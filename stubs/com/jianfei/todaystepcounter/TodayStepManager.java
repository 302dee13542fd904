// Stand-in for the step-counter library's entry point: it starts the counting service.
package com.jianfei.todaystepcounter;

import android.app.Application;
import android.content.Intent;

public class TodayStepManager {

    public static void startTodayStepService(Application application) {
        application.startService(new Intent(application, TodayStepService.class));
    }
}
