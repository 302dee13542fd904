// Stand-in for the step-counter library's binder interface: what TodayStepService hands to the
// activity that binds it, the service running in the app's own process.
package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISportStepInterface extends IInterface {

    /** Today's steps. */
    int getCurrentTimeSportStep();

    abstract class Stub extends Binder implements ISportStepInterface {
        private static final String DESCRIPTOR = "com.today.step.lib.ISportStepInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISportStepInterface asInterface(IBinder binder) {
            return binder == null ? null : (ISportStepInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
