// Stand-in for the scale maker's SDK: a one-shot timer on the main looper.
package cn.galvilio.icdevicemanager.common;

import android.os.Handler;
import android.os.Looper;

public class ICTimer {
    public interface ICTimerCallBack {
        void onCallBack();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int ms;
    private final Runnable fire;

    private ICTimer(int ms, final ICTimerCallBack callBack) {
        this.ms = ms;
        this.fire = new Runnable() {
            @Override
            public void run() {
                callBack.onCallBack();
            }
        };
    }

    public static ICTimer create(int ms, ICTimerCallBack callBack) {
        return new ICTimer(ms, callBack);
    }

    public void start() {
        handler.postDelayed(fire, ms);
    }

    public void stop() {
        handler.removeCallbacks(fire);
    }
}
