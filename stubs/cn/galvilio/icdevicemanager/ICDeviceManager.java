// Stand-in for the scale maker's SDK: the shared manager. It scans for scales, runs a worker for
// each added device and reports to the delegate on the main thread.
package cn.galvilio.icdevicemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import cn.galvilio.icdevicemanager.callback.ICScanDeviceDelegate;
import cn.galvilio.icdevicemanager.manager.algorithms.ICBodyFatAlgorithmsImpl;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICWeightScaleNewWorker;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ICDeviceManager {
    /** A scale advertises this service (it connects), or manufacturer data under this company id (it broadcasts). */
    public static final ParcelUuid SCALE_SERVICE = ParcelUuid.fromString("0000FFB0-0000-1000-8000-00805F9B34FB");
    public static final int SCALE_COMPANY_ID = 0xFFB0;
    private static ICDeviceManager instance;
    private ICDeviceManagerDelegate delegate;
    private ICUserInfo userInfo = new ICUserInfo();
    private Context context;
    /** Added devices and their running workers, by MAC. */
    private final Map<String, ICDevice> devices = new HashMap<>();
    private final Map<String, ICBaseWorker> workers = new HashMap<>();
    /** The last scan's view of each scale, by MAC. */
    private final Map<String, ICScanDeviceInfo> scanned = new HashMap<>();
    private ICScanDeviceDelegate scanDelegate;

    public static synchronized ICDeviceManager shared() {
        if (instance == null) {
            instance = new ICDeviceManager();
        }
        return instance;
    }

    public void setDelegate(ICDeviceManagerDelegate delegate) {
        this.delegate = delegate;
    }

    public void updateUserInfo(ICUserInfo info) {
        ICUserInfo old = userInfo;
        userInfo = info;
        for (ICBaseWorker worker : new ArrayList<>(workers.values())) {
            worker.onUpdateUserInfo(info, old);
        }
    }

    public ICBodyFatAlgorithmsManager getBodyFatAlgorithmsManager() {
        return ICBodyFatAlgorithmsImpl.shared();
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Keeps the context, answers onInitFinish and onBleState, and follows the adapter's state from then on. */
    public void initMgrWithConfig(ICDeviceManagerConfig config) {
        if (config.context != context) {
            context = config.context;
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        delegate.onInitFinish(true);
        delegate.onBleState(adapter() == null ? ICConstant.ICBleState.ICBleStateUnsupported
                : adapter().isEnabled() ? ICConstant.ICBleState.ICBleStatePoweredOn : ICConstant.ICBleState.ICBleStatePoweredOff);
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // The steps between (turning on/off) are not reported.
            if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
                return;
            }
            ICConstant.ICBleState bleState = state == BluetoothAdapter.STATE_ON
                    ? ICConstant.ICBleState.ICBleStatePoweredOn : ICConstant.ICBleState.ICBleStatePoweredOff;
            delegate.onBleState(bleState);
            for (ICBaseWorker worker : new ArrayList<>(workers.values())) {
                worker.onBleStateChange(bleState);
            }
            for (String mac : new ArrayList<>(devices.keySet())) {
                startWorker(mac);
            }
        }
    };

    /** Reports every advertisement of a scale to the delegate until stopScan or the next scanDevice. */
    public void scanDevice(ICScanDeviceDelegate scanDelegate) {
        stopScan();
        BluetoothLeScanner scanner = adapter() == null ? null : adapter().getBluetoothLeScanner();
        if (scanner != null) {
            this.scanDelegate = scanDelegate;
            scanner.startScan(scanCallback);
        }
    }

    public void stopScan() {
        BluetoothLeScanner scanner = adapter() == null ? null : adapter().getBluetoothLeScanner();
        if (scanDelegate != null && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanDelegate = null;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            if (scanDelegate == null || record == null) {
                return;
            }
            boolean connects = record.getServiceUuids() != null && record.getServiceUuids().contains(SCALE_SERVICE);
            if (!connects && record.getManufacturerSpecificData(SCALE_COMPANY_ID) == null) {
                return;
            }
            ICScanDeviceInfo info = new ICScanDeviceInfo();
            info.macAddr = result.getDevice().getAddress();
            info.communication_type = connects ? ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect
                    : ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
            scanned.put(info.macAddr.toUpperCase(), info);
            scanDelegate.onScanResult(info);
        }
    };

    /** The device stays added until removeDevice: a worker runs for it whenever Bluetooth is on. */
    public void addDevice(ICDevice device, ICConstant.ICAddDeviceCallBack callBack) {
        String mac = device.getMacAddr().toUpperCase();
        if (context == null) {
            callBack.onCallBack(device, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndSDKNotInit);
        } else if (devices.containsKey(mac)) {
            callBack.onCallBack(device, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndExist);
        } else {
            devices.put(mac, device);
            startWorker(mac);
            callBack.onCallBack(device, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess);
        }
    }

    public void removeDevice(ICDevice device, ICConstant.ICRemoveDeviceCallBack callBack) {
        String mac = device.getMacAddr().toUpperCase();
        if (devices.remove(mac) == null) {
            callBack.onCallBack(device, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndNotExist);
            return;
        }
        ICBaseWorker worker = workers.get(mac);
        if (worker != null) {
            worker.stop();
        }
        callBack.onCallBack(device, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeSuccess);
    }

    private void startWorker(String mac) {
        if (workers.containsKey(mac) || !devices.containsKey(mac) || adapter() == null || !adapter().isEnabled()) {
            return;
        }
        ICScanDeviceInfo info = scanned.get(mac);
        if (info == null) {
            info = new ICScanDeviceInfo();
            info.macAddr = mac;
            info.communication_type = ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
        }
        ICBaseWorker worker = new ICWeightScaleNewWorker();
        workers.put(mac, worker);
        worker.start(context, devices.get(mac), info, userInfo);
    }

    /** From a worker that is done: it is released, and a new one takes its place while the device stays added. */
    public void onWorkerOver(ICBaseWorker worker) {
        final String mac = worker.device.getMacAddr().toUpperCase();
        if (workers.get(mac) == worker) {
            workers.remove(mac);
        }
        worker.dealloc();
        post(new Runnable() {
            @Override
            public void run() {
                startWorker(mac);
            }
        });
    }

    /** From a worker: its event reaches the delegate on the main thread. */
    public void onWorkerEvent(ICBaseWorker worker, final ICWUploadEvent.ICWUploadEventType type, final Object data) {
        final ICDevice device = worker.device;
        post(new Runnable() {
            @Override
            public void run() {
                if (type == ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected) {
                    delegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected);
                } else if (type == ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected) {
                    delegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected);
                } else if (data instanceof ICWeightData) {
                    delegate.onReceiveWeightData(device, (ICWeightData) data);
                } else if (data instanceof ICWeightCenterData) {
                    delegate.onReceiveWeightCenterData(device, (ICWeightCenterData) data);
                } else if (data instanceof ICWeightHistoryData) {
                    delegate.onReceiveWeightHistoryData(device, (ICWeightHistoryData) data);
                } else if (data instanceof Map) {
                    // {unit, type 1}: the scale's weight unit changed.
                    delegate.onReceiveWeightUnitChanged(device, ICConstant.ICWeightUnit.valueOf((Integer) ((Map) data).get("unit")));
                }
            }
        });
    }
}
