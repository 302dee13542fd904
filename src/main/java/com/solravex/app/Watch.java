/*
 * Wraps the wristband library's singleton manager in static calls for an app to initialise, scan,
 * connect and bind, read data and push settings. scanner reports each matching device address once
 * per scan. connect stops scanning, drops any link, registers a status listener and a data
 * listener, and then connects; once services are discovered it writes a bind command and calls
 * refreshData. Both listeners post onto the shared handler and turn library beans into flat
 * key/value maps for the caller's listener. The setting methods share the static command field,
 * and each writes only when its bytes and the device object are non-null.
 */
package com.solravex.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.BatteryBean;
import com.android.mltcode.blecorelib.bean.BindResult;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.HeartrateBean;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.SportsBean;
import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.listener.BleDataListener;
import com.android.mltcode.blecorelib.listener.IConnectListener;
import com.android.mltcode.blecorelib.listener.InitializeListener;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;
import com.android.mltcode.blecorelib.listener.WristScannerListener;
import com.android.mltcode.blecorelib.manager.BluetoothWristManager;
import com.android.mltcode.blecorelib.manager.Callback;
import com.android.mltcode.blecorelib.manager.DataManager;
import com.android.mltcode.blecorelib.manager.IBleDevice;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.scanner.ExtendedBluetoothDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 手环集成
 */
public class Watch {

    /**
     * Created once, on the looper of the thread that first loads this class; every library
     * callback is posted here, so caller listeners run on that thread and not on the library's
     * callback thread.
     */
    private static Handler handler = new Handler(Looper.myLooper());
    /**
     * Addresses already reported during the current scan; scanner clears it, so each address
     * reaches the listener at most once per scan.
     */
    private static List<String> deviceList = new ArrayList<String>();
    /**
     * Shared scratch slot written by initCommand and the setting methods and read by
     * bleDeviceWriteData; each writer replaces the previous command, so initCommand must be
     * followed by bleDeviceWriteData before another writer runs.
     */
    private static Command command = null;


    /**
     * 初始化
     */
    public static void init(Context context) {
        // Both listener bodies are empty, so init gives the caller no sign of success or failure;
        // the two string arguments are passed to the library as given.
        BluetoothWristManager.getInstance().initialize(context, "YAOHEALTH", "BLUETOOTH", new InitializeListener() {
            @Override
            public void onInitializeSuccess() {

            }

            @Override
            public void onInitializeFailure(String error) {

            }
        });
    }

    /**
     * 扫描手环
     */
    public static void scanner(final OnDeviceItemResultListener resultListener) {
        // Clearing first lets a new scan report devices that were already seen in an earlier scan.
        deviceList.clear();
        // Any running scan is stopped before the new one starts, with this new listener.
        BluetoothWristManager.getInstance().stopWristScanner();
        BluetoothWristManager.getInstance().startWristScanner(new WristScannerListener() {
            @Override
            public void onScanSuccess(ExtendedBluetoothDevice extendedBluetoothDevice) {
                // Only devices with a non-null name containing "YJK" pass; all other results are
                // dropped without notice.
                if (extendedBluetoothDevice != null && extendedBluetoothDevice.name != null
                        && extendedBluetoothDevice.name.contains("YJK")) {
                    // A device that advertises repeatedly is reported once; the address is
                    // recorded even when resultListener is null.
                    if(!deviceList.contains(extendedBluetoothDevice.address)){
                        deviceList.add(extendedBluetoothDevice.address);
                        if(resultListener != null){
                            resultListener.onResult(extendedBluetoothDevice.name, extendedBluetoothDevice.address);
                        }

                    }
                }
            }

            // Scan failures and status changes are ignored, so the caller learns nothing until a
            // device matches; the scan runs until stopScanner, the next scanner call or connect.
            @Override
            public void onScanFailure(String s) {

            }

            @Override
            public void onScannerStatus(ScannerStatus scannerStatus) {

            }
        });
    }

    /**
     * 停止扫描
     */
    public static void stopScanner() {
        BluetoothWristManager.getInstance().stopWristScanner();
    }


    /**
     * 连接设备
     */
    public static void connect(final String address, final String mUserid, final OnBleDataListener bleDataListener) {
        // Scanning is stopped and any current link dropped before the new listeners are registered
        // and the new address is connected.
        stopScanner();
        disconnect();
        // With no device object, neither listener is registered and bleDataListener is never
        // called.
        if (BluetoothWristManager.getInstance().getBleDevice() == null) {
            return;
        }

        //连接监听
        BluetoothWristManager.getInstance().getBleDevice().registerConnectListener(new IConnectListener() {
            @Override
            public void onConectListener(final IBleDevice.DeviceStatus status) {
                Log.i("test123", "onConectListener " + status.name());
                // The status is handled on the handler's thread, not inline on the library
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only DISCOVERSERVICES_COMPLETED and DISCONNECT reach the caller; every
                        // other status is only logged.
                        if (status == IBleDevice.DeviceStatus.DISCOVERSERVICES_COMPLETED) {
                            if (address != null) {
                                String userid = mUserid;
                                // With no user id, a string of the current millisecond count is
                                // used, and that value is also what the map reports as userId.
                                if (mUserid == null) {
                                    userid = String.valueOf(System.currentTimeMillis());
                                }
                                // This local Command hides the static field, so the bind write
                                // leaves the shared command untouched until refreshData overwrites
                                // it.
                                Command command = Command.newInstance();
                                command.data = DataManager.getBindDeviceBytes(userid, address, true);
                                BluetoothWristManager.getInstance().getBleDevice().writeData(command);

                                // The bind bytes are queued before the caller is notified, and the
                                // map carries address, userId and statusName, all as strings.
                                if (bleDataListener != null) {
                                    Map<String, String> map = new ArrayMap<String, String>();
                                    map.put("address", address);
                                    map.put("userId", userid);
                                    map.put("statusName", status.name());
                                    bleDataListener.onConectListener(map);
                                }
                                // Reads start on the handler thread right after the bind write;
                                // results come back later through the data listener as separate
                                // modes.
                                refreshData();
                            }

                        } else if (status == IBleDevice.DeviceStatus.DISCONNECT) {
                            // On disconnect the map holds only statusName, so callers must not
                            // expect address or userId there.
                            if (bleDataListener != null) {
                                Map<String, String> map = new ArrayMap<String, String>();
                                map.put("statusName", status.name());
                                bleDataListener.onConectListener(map);
                            }
                        }
                    }
                });

            }

            @Override
            public void onConnectFailure(String s) {

            }
        });

        //数据回调
        BluetoothWristManager.getInstance().getBleDevice().registerDataListenr(new BleDataListener() {
            @Override
            public void onDataCallback(final Callback callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        Log.i("test123", "onDataCallback " + callback.mode.name() + " " + String.valueOf(callback.data));
                        // A callback with null data produces no map and no call to the listener
                        // for any mode.
                        if (callback.data != null) {
                            if (bleDataListener != null) {
                                switch (callback.mode) {
                                    case BIND_RESULT:
                                        // isBindSuccess is stored as the string "true" or "false",
                                        // unlike the sports and heart rate values, which are
                                        // stored as returned by their getters.
                                        boolean isBindSuccess = ((BindResult) callback.data).result == ResultMode.SUCCESS;
                                        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
                                        map.put("isBindSuccess", String.valueOf(isBindSuccess));
                                        map.put("modeName", callback.mode.name());
                                        bleDataListener.onDataCallback(map);
                                        break;
                                    case BATTERY:
                                        BatteryBean bean = (BatteryBean) callback.data;
                                        if (bean != null) {
                                            ArrayMap<String, Object> arrayMap = new ArrayMap<String, Object>();
                                            arrayMap.put("modeName", callback.mode.name());
                                            arrayMap.put("percent", String.valueOf(bean.percent));
                                            bleDataListener.onDataCallback(arrayMap);
                                        }
                                        break;
                                    case SPORTS_DATA:
                                        SportsBean s = (SportsBean) callback.data;
                                        if (s != null) {
                                            ArrayMap<String, Object> arrayMap = new ArrayMap<String, Object>();
                                            arrayMap.put("modeName", callback.mode.name());
                                            // The step count goes under the key "setp" as written;
                                            // callers must read that exact key.
                                            arrayMap.put("setp", s.getStep());
                                            arrayMap.put("distance", s.getDistance());
                                            arrayMap.put("calorie", s.getCalorie());
                                            bleDataListener.onDataCallback(arrayMap);
                                        }
                                        break;
                                    case HEART_RATE:
                                        HeartrateBean h = (HeartrateBean) callback.data;
                                        if (h != null) {
                                            ArrayMap<String, Object> arrayMap = new ArrayMap<String, Object>();
                                            arrayMap.put("modeName", callback.mode.name());
                                            arrayMap.put("heartrate", h.getHeartrate());
                                            bleDataListener.onDataCallback(arrayMap);
                                        }
                                        break;
                                    case SLEEP_DATA:
                                        SleepBean sleepBean = (SleepBean) callback.data;
                                        if (sleepBean != null) {
                                            // The end-minus-start difference is treated as
                                            // milliseconds and split into hours and leftover
                                            // minutes; for example 27,000,000 gives 450 minutes,
                                            // so sleepH is 7 and sleepm is 30.
                                            long time = sleepBean.getEndTime() - sleepBean.getStartTime();
                                            long timeMinute = time / 1000 / 60;
                                            ArrayMap<String, Object> arrayMap = new ArrayMap<String, Object>();
                                            arrayMap.put("modeName", callback.mode.name());
                                            arrayMap.put("sleepH", timeMinute / 60);
                                            arrayMap.put("sleepm", timeMinute % 60);
                                            bleDataListener.onDataCallback(arrayMap);
                                        }
                                        break;
                                    case BLOOD_PRESSURE:
                                        // The values stay 0 when the list is null, empty or has no
                                        // entry for the current date, and the map is still sent
                                        // with 0/0.
                                        int high = 0;
                                        int low = 0;
                                        ArrayList<BloodPressure> bloodPressures = (ArrayList<BloodPressure>) callback.data;
                                        if (bloodPressures != null) {
                                            for (BloodPressure bloodPressure : bloodPressures) {
                                                if (bloodPressure != null) {
                                                    // The first reading whose date string equals
                                                    // DateUtil.getTime for now wins; later entries for
                                                    // the same date are skipped by the break.
                                                    if (bloodPressure.getDate().equals(DateUtil.getTime(new Date()))) {
                                                        high = bloodPressure.getHigh();
                                                        low = bloodPressure.getLow();
                                                        break;
                                                    }

                                                }
                                            }
                                        }

                                        ArrayMap<String, Object> arrayMap = new ArrayMap<String, Object>();
                                        arrayMap.put("modeName", callback.mode.name());
                                        arrayMap.put("high", high);
                                        arrayMap.put("low", low);
                                        bleDataListener.onDataCallback(arrayMap);
                                        break;
                                    case CLOCK:
                                        // Alarm, long-sit, screen-lift and do-not-disturb replies
                                        // are only logged; the caller's listener is never called
                                        // for these modes.
                                        ArrayList<Alarm> alarms = (ArrayList<Alarm>) callback.data;
                                        Log.i("test", "同步时钟 " + alarms.size() + " " + alarms.toString());
                                        break;
                                    case LONG_SIT:
                                        Longsit longsit = (Longsit) callback.data;
                                        Log.i("test", "同步久坐 " + longsit.toString());
                                        break;
                                    case LIGHT_SCREEN_SWITCH:
                                        Log.i("test", "抬腕亮屏 ");
                                        break;
                                    case NOT_REMIND:
                                        Log.i("test", "勿扰模式 ");
                                        break;

                                    default:
                                        break;
                                }
                            }

                        }
                    }
                });


            }

            @Override
            public void onCallbackFailure(String s) {

            }
        });
        // The connect call comes after both listeners are registered, so the first status changes
        // already reach them.
        BluetoothWristManager.getInstance().getBleDevice().connect(address);

    }

    /**
     * 刷新获取数据
     */
    public static void refreshData() {

        // The two commands are written in order, each built into the shared field by initCommand
        // and then written by bleDeviceWriteData; with no device object, nothing is written.
        initCommand(DataManager.getMsgSwitchStateBytes(false));
        bleDeviceWriteData();

        // The arguments 111 and true are passed to the library as given.
        initCommand(DataManager.getCombinationDataBytes(111, true));
        bleDeviceWriteData();

    }

    /**
     * 断开链接
     */
    public static void disconnect() {
        // Does nothing when there is no device object, so it can be called before any connect.
        if(BluetoothWristManager.getInstance().getBleDevice() != null){
            BluetoothWristManager.getInstance().getBleDevice().disconnect();
        }

    }

    /**
     * 解绑设备
     */
    public static void unBind() {
        // The unbind bytes are written only if both the payload and the device object are
        // non-null. The link is dropped after them, so they still reach the band.
        final Command command = Command.newInstance();
        command.data = DataManager.getUnBindDeviceBytes(false, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }
        }
        disconnect();
    }


    /**
     * 初始化数据
     */
    private static void initCommand(byte[] bytes) {
        // With no device, the shared command keeps its previous value; bleDeviceWriteData
        // re-checks the device itself, so nothing is written in that case.
        if (!hasDevice()) {
            return;
        }
        command = Command.newInstance();
        command.data = bytes;
    }

    private static boolean hasDevice() {
        IBleDevice bleDevice = BluetoothWristManager.getInstance().getBleDevice();
        if (bleDevice == null) {
            return false;
        }
        return true;
    }

    private static void bleDeviceWriteData() {
        // This is the only path that writes with a reply callback; the setting methods use the
        // plain writeData overload.
        if (command != null && command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(new OnReplyCallback() {
                    // Success and error replies are ignored, so a caller has no way to learn
                    // whether a refresh command was accepted.
                    @Override
                    public void success(CmdHandler cmdHandler, Command command, Object o) {

                    }

                    @Override
                    public void error(CmdHandler cmdHandler, Command command, String s) {

                    }

                    @Override
                    public boolean timeout(CmdHandler cmdHandler, Command command) {
                        // The timeout hook returns false and does nothing else.
                        return false;
                    }
                },command);
            }

        }
    }


    /**
     * 连接状态
     */
    public static String connectStatus() {
        // Returns the status enum's name, or "" when there is no device object.
        if(BluetoothWristManager.getInstance().getBleDevice() != null){
            return BluetoothWristManager.getInstance().getBleDevice().getStatus().name();
        }
        return "";
    }

    /**
     * 版本
     */
    public static String version() {
        // Returns "" when there is no device object; otherwise the version comes from the
        // library's device info as-is.
        if(BluetoothWristManager.getInstance().getBleDevice() != null){
            return BluetoothWristManager.getInstance().getBleDevice().getDeviceInfo().getVersion();
        }
        return "";

    }


    /**
     * Writes a fixed set of settings one after another: one alarm, long-sit, step target,
     * do-not-disturb, screen lift, all-day heart rate and all-day blood pressure. It returns at
     * once when there is no device object, and each write also checks that its bytes and the
     * device are non-null.
     */
    public static void defaultSetting() {
        if (!hasDevice()) {
            return;
        }

        //闹钟
        List<Alarm> alarmList = new ArrayList<Alarm>();
        Alarm alarm = new Alarm();
        alarm.setType(0);
        alarm.setHour(8);
        alarm.setMunite(0);
        alarm.setOpened(SwithMode.ON);
        // One alarm at 8:00, switched on, with the first five of the seven repeat slots set and
        // the last two clear, and vibration value 0x03.
        alarm.setRepeat(new byte[]{0x01, 0x01, 0x01, 0x01, 0x01, 0x00, 0x00});
        alarm.setVibrationTime((byte) 0x03);
        alarmList.add(alarm);
        // The library may split the alarm list into several byte arrays; each one goes out as its
        // own Command, in list order.
        ArrayList<byte[]> arrayList = DataManager.getWriteAlarmInfoSetVibrationBytes(alarmList, true);
        if (arrayList != null) {
            for (byte[] bytes : arrayList) {
                command = Command.newInstance();
                command.data = bytes;
                if (command.data != null) {
                    if(BluetoothWristManager.getInstance().getBleDevice() != null){
                        BluetoothWristManager.getInstance().getBleDevice().writeData(command);
                    }

                }
            }
        }

        //久坐
        Longsit longsit = new Longsit();
        // A 60-value duration over 9:00 to 18:00 on all seven repeat slots, but the mode is OFF,
        // so it is written in the off state.
        longsit.setDuration(60);
        longsit.setStartHour((byte) 9);
        longsit.setStartMin((byte) 0);
        longsit.setEndHour((byte) 18);
        longsit.setEndMin((byte) 0);
        longsit.setMode(SwithMode.OFF);
        longsit.setRepeat(new byte[]{0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01});
        command = Command.newInstance();
        command.data = DataManager.getSettingLongsitBytes(longsit, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }

        //目标
        command = Command.newInstance();
        // The default step target is 5000; setTragetMontion writes the same command with a caller
        // value.
        command.data = DataManager.getWriteSportTargetBytes(5000, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }

        //勿扰
        NotRemind notRemind = new NotRemind();
        // The window is 0:00 to 7:00, stored switched off.
        notRemind.setStartHour((byte) 0);
        notRemind.setStartMin((byte) 0);
        notRemind.setEndHour((byte) 7);
        notRemind.setEndMin((byte) 0);
        notRemind.setOpened(SwithMode.OFF);
        command = Command.newInstance();
        command.data = DataManager.getNotremindBytes(notRemind, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }

        //抬腕
        command = Command.newInstance();
        // Both screen-lift switches are written as OFF.
        command.data = DataManager.getWristBytes(SwithMode.OFF, SwithMode.OFF, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }
        //心率
        command = Command.newInstance();
        // All-day heart rate is written OFF with the value 30; bloodPressure below uses the same
        // 30.
        command.data = DataManager.getHeartRateAllDayBytes(SwithMode.OFF, 30, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }
        //血压
        command = Command.newInstance();
        command.data = DataManager.getBloodPressureAllDayBytes(SwithMode.OFF, 30, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }

    }


    /**
     * 运动目标
     */
    public static void setTragetMontion(int value) {
        // Unlike defaultSetting there is no hasDevice guard up front; the bytes are built and only
        // the write is skipped when there is no device object.
        command = Command.newInstance();
        command.data = DataManager.getWriteSportTargetBytes(value, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }
    }

    /**
     * 勿扰
     */
    public static void notRemind(boolean on, int startH, int startM, int endH, int endM) {
        NotRemind notRemind = new NotRemind();
        // Each int is narrowed to byte, so hour 23 and minute 59 pass unchanged while values above
        // 127 would wrap.
        notRemind.setStartHour((byte) startH);
        notRemind.setStartMin((byte) startM);
        notRemind.setEndHour((byte) endH);
        notRemind.setEndMin((byte) endM);
        notRemind.setOpened(on ? SwithMode.ON : SwithMode.OFF);
        command = Command.newInstance();
        command.data = DataManager.getNotremindBytes(notRemind, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }
    }

    /**
     * 亮屏
     */
    public static void brightScreen(boolean on) {
        command = Command.newInstance();
        // One flag drives both switch arguments, so both are ON or both are OFF.
        command.data = DataManager.getWristBytes(on ? SwithMode.ON : SwithMode.OFF, on ? SwithMode.ON : SwithMode.OFF, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }
    }

    /**
     * 心率
     */
    public static void heartRate(boolean on) {
        command = Command.newInstance();
        // Only the switch varies; the value 30 is fixed.
        command.data = DataManager.getHeartRateAllDayBytes(on ? SwithMode.ON : SwithMode.OFF, 30, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }
    }

    /**
     * 血压
     */
    public static void bloodPressure(boolean on) {

        //血压
        command = Command.newInstance();
        // Only the switch varies; the value 30 is fixed, matching defaultSetting.
        command.data = DataManager.getBloodPressureAllDayBytes(on ? SwithMode.ON : SwithMode.OFF, 30, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }
    }

    /**
     * 久坐
     */
    public static void sedentary(boolean on) {
        //久坐
        Longsit longsit = new Longsit();
        // The window, 60-value duration and seven-slot repeat are the same as in defaultSetting;
        // only the mode follows the flag.
        longsit.setDuration(60);
        longsit.setStartHour((byte) 9);
        longsit.setStartMin((byte) 0);
        longsit.setEndHour((byte) 18);
        longsit.setEndMin((byte) 0);
        longsit.setMode(on ? SwithMode.ON : SwithMode.OFF);
        longsit.setRepeat(new byte[]{0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01});
        command = Command.newInstance();
        command.data = DataManager.getSettingLongsitBytes(longsit, true);
        if (command.data != null) {
            if(BluetoothWristManager.getInstance().getBleDevice() != null){
                BluetoothWristManager.getInstance().getBleDevice().writeData(command);
            }

        }
    }


    /**
     * 手环提醒
     *
     * @param str
     * "[{"hour":"8","munite":"0","opened":true,"repeat":[1,1,1,1,1,0,0]}]"
     */
    public static void clock(String str) {

        // fastjson maps each JSON object to a ClockEntity, as in the sample in the doc comment;
        // each entity becomes one alarm with type 0 and vibration 0x03.
        List<ClockEntity> list = JSON.parseArray(str, ClockEntity.class);
        List<Alarm> alarmList = new ArrayList<Alarm>();
        for (int i = 0; i < list.size(); i++) {
            ClockEntity clockEntity = list.get(i);
            Alarm alarm = new Alarm();
            alarm.setType(0);
            alarm.setHour(clockEntity.getHour());
            alarm.setMunite(clockEntity.getMunite());
            alarm.setOpened(clockEntity.opened ? SwithMode.ON : SwithMode.OFF);

            // The repeat list needs at most seven entries: missing trailing slots stay 0, and an
            // eighth entry would fall outside the array. For example [1,1,1,1,1,0,0] becomes the
            // bytes 1,1,1,1,1,0,0.
            byte[] repeat = new byte[7];
            for (int j = 0; j < clockEntity.getRepeat().size(); j++) {
                // Values above 127 wrap when narrowed to byte.
                repeat[j] = (byte) clockEntity.getRepeat().get(j).intValue();
            }

            alarm.setRepeat(repeat);
            alarm.setVibrationTime((byte) 0x03);
            alarmList.add(alarm);
        }
        // Every alarm is sent together in one library call, which returns byte arrays written one
        // Command each, as in defaultSetting.
        ArrayList<byte[]> arrayList = DataManager.getWriteAlarmInfoSetVibrationBytes(alarmList, true);
        if (arrayList != null) {
            for (byte[] bytes : arrayList) {
                command = Command.newInstance();
                command.data = bytes;
                if (command.data != null) {
                    if(BluetoothWristManager.getInstance().getBleDevice() != null){
                        BluetoothWristManager.getInstance().getBleDevice().writeData(command);
                    }

                }
            }
        }
    }


}
