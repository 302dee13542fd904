/*
 * Singleton entry point that gates BLE startup behind a daily authorization. initialize checks the
 * context and BLE support. It then starts BLEService at once if SPUtils holds today's date
 * together with the same company id and device type. Otherwise it calls
 * NetWorkManager.deviceVerify, and on retCode 0 deviceVerifySucc saves those three values and
 * starts the service. The stored listener gets onInitializeSuccess or onInitializeFailure.
 * Scanning goes to the Scanner singleton and device access to BleDevice. release shuts the service
 * down and clears the singleton.
 */
package com.android.mltcode.blecorelib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.android.mltcode.blecorelib.imp.BLEService;
import com.android.mltcode.blecorelib.listener.InitializeListener;
import com.android.mltcode.blecorelib.listener.WristScannerListener;
import com.android.mltcode.blecorelib.network.NetWorkManager;
import com.android.mltcode.blecorelib.network.RequestCallback;
import com.android.mltcode.blecorelib.scanner.BluetoothDeviceFilter;
import com.android.mltcode.blecorelib.scanner.Scanner;
import com.android.mltcode.blecorelib.utils.BluetoothUtil;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.blecorelib.utils.SPUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothWristManager implements IBluetoothWristManager {

    public static final String TAG = "BluetoothWristManager";

    /**
     * Created lazily by getInstance and set back to null by release; mService is static and shared
     * across instances.
     */
    private static BluetoothWristManager instance = null;
    private static BLEService mService = null;
    private String companyid;
    private String devicetype;

    /**
     * SPUtils key for the day of the last successful verification, compared with today's formatted
     * date.
     */
    private final String auth_date = "auth_date";

    final String errorMsg_Context_Null = "Context is Null";
    final String errorMsg_Not_Support_BLE = "Not Support Ble";
    final String errorMsg_auth_error = "auth error";

    InitializeListener listener;

    public void setDevelopmentEnvironment(boolean iskaifa) {
        NetWorkManager.getInstance().setDevelopmentEnvironment(iskaifa);
    }


    /**
     * Returns the cached instance, or builds a new one on the first call or after release.
     */
    public static BluetoothWristManager getInstance() {

        if (instance == null)
            instance = new BluetoothWristManager();

        return instance;
    }

    private BluetoothWristManager() {

    }

    @Override
    public void initialize(final Context mContext, final String companyid, final String devicetype, InitializeListener listener) {

        // Stored in a field because the asynchronous verification path reads it later in
        // deviceVerifySucc, so a newer initialize call replaces the listener used there.
        this.listener = listener;

        DebugLogger.d(TAG, "START INITIALIZE, companyid=" + companyid + ",devicetype=" + devicetype);

        // A null context is reported to the listener if one exists, otherwise it is logged, and
        // initialization stops in both cases.
        if (mContext == null)
            if (listener != null) {
                listener.onInitializeFailure(errorMsg_Context_Null);
                return;
            } else {
                DebugLogger.e(TAG, errorMsg_Context_Null);
                return;
            }

        if (BluetoothUtil.ensureBLESupported(mContext) == false) {

            if (listener != null)
                listener.onInitializeFailure(errorMsg_Not_Support_BLE);
            else
                DebugLogger.e(TAG, errorMsg_Not_Support_BLE);
            return;
        }

        this.companyid = companyid;
        this.devicetype = devicetype;

        final Calendar mCalendar = Calendar.getInstance();

        final int mYear = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1 before formatting.
        final int mMonth = mCalendar.get(Calendar.MONTH) + 1;
        final int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        // %02d pads month and day to two digits, so month 3 and day 5 become -03-05 and match the
        // string saved earlier.
        final String today = String.format("%d-%02d-%02d", mYear, mMonth, mDay);
        // All three saved values must match, so the first initialize on a new day, or with a
        // different company id or device type, goes to the network.
        if (today.equals(SPUtils.getStringValue(mContext, auth_date)) && companyid.equals(SPUtils.getStringValue(mContext, "auth_companyid"))
                && devicetype.equals(SPUtils.getStringValue(mContext, "auth_devicetype"))) {
            DebugLogger.d(TAG, "author ok initService");
            intitServie(mContext, listener);
        } else {
            DebugLogger.d(TAG, "start author");
            // The verification is asynchronous, so initialize returns before the listener is
            // called on this path.
            NetWorkManager.getInstance().deviceVerify(companyid, "", devicetype, mContext.getPackageName(), new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            int iscontinue = json.optInt("retCode");
                            // Only retCode 0 counts as authorized; any other code, unparseable
                            // JSON or an empty reply gives the same auth error.
                            if (iscontinue == 0) {
                                deviceVerifySucc(mContext, today);
                                DebugLogger.d(TAG, "deviceVerify successfully!");
                            } else {
                                if (listener != null)
                                    listener.onInitializeFailure(errorMsg_auth_error);
                                else
                                    DebugLogger.e(TAG, errorMsg_auth_error);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onInitializeFailure(errorMsg_auth_error);
                            else
                                DebugLogger.e(TAG, errorMsg_auth_error);
                        }
                    } else {
                        if (listener != null)
                            listener.onInitializeFailure(errorMsg_auth_error);
                        else
                            DebugLogger.e(TAG, errorMsg_auth_error);
                    }


                }

                @Override
                public void onFail() {
                    DebugLogger.e("deviceVerify", "deviceVerify onFail");
                }
            });
        }
    }

    /**
     * Saves the values before starting the service, so a later initialize on the same day with the
     * same ids skips the network.
     */
    private void deviceVerifySucc(Context mContext, String today) {
        SPUtils.put(mContext, "auth_companyid", companyid);//authorization
        SPUtils.put(mContext, "auth_devicetype", devicetype);//authorization
        SPUtils.put(mContext, auth_date, today);
        intitServie(mContext, listener);

    }

    /**
     * Gets the BLEService singleton, initializes it with the context, then reports success.
     */
    private void intitServie(Context mContext, InitializeListener listener) {
        mService = BLEService.getInstance();
        mService.init(mContext);
        if (listener != null) {
            listener.onInitializeSuccess();
        }
    }

    public String getCompanyid() {
        return companyid;
    }

    public String getDevicetype() {
        return devicetype;
    }

    @Override
    public void startWristScanner(WristScannerListener listener) {
        // Delegates with a null filter.
        startWristScanner(null, listener);
    }

    @Override
    public void startWristScanner(BluetoothDeviceFilter filter, WristScannerListener listener) {
        Scanner.getInstance().startScan(filter, listener);
    }

    @Override
    public void stopWristScanner() {
        Scanner.getInstance().stopScan();
    }

    @Override
    public IBleDevice getBleDevice() {

        return BleDevice.getBleDevice();

    }


    /**
     * Returns without releasing anything when the context is null, although the context is not
     * used otherwise. The saved authorization in SPUtils is kept, so re-initializing on the same
     * day skips verification.
     */
    @Override
    public void release(Context mContext) {

        if (mContext == null)
            return;

        if (mService != null) {
            mService.release();
            mService = null;
        }
        // Clearing the singleton makes the next getInstance build a fresh manager with no company
        // id, device type or listener.
        instance = null;
    }


}
