// Stand-in for the scale maker's SDK: the base of a device worker, over android.bluetooth. It runs
// on the main thread: GATT and scan callbacks are handed to it there.
package cn.galvilio.icdevicemanager.manager.worker.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class ICBaseWorker {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /** This worker, under the name the maker's workers use. */
    public final ICBaseWorker self = this;
    public ICDevice device;
    public ICScanDeviceInfo scanInfo;
    public ICUserInfo userInfo;
    public boolean bStop;
    private Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private boolean connected;
    private ScanCallback scanCallback;
    /** GATT writes ({target, bytes}), one at a time: the next goes when the last one is answered. */
    private final List<Object[]> writes = new ArrayList<>();

    /** Called by the manager: sets the worker up for a device and starts it. */
    public void start(Context context, ICDevice device, ICScanDeviceInfo scanInfo, ICUserInfo userInfo) {
        this.context = context;
        this.device = device;
        this.scanInfo = scanInfo;
        this.userInfo = userInfo;
        initWorker();
    }

    public abstract void initWorker();

    /** Releases the link and the scan; the manager calls it when the worker is over. */
    public void dealloc() {
        stopScan();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        writes.clear();
    }

    /** Ends the worker: disconnects (the worker then posts that it is over), or is over at once. */
    public void stop() {
        bStop = true;
        if (gatt != null && connected) {
            gatt.disconnect();
        } else {
            postWorkerOver();
        }
    }

    public void postWorkerEvent(ICWUploadEvent.ICWUploadEventType type, Object data) {
        ICDeviceManager.shared().onWorkerEvent(this, type, data);
    }

    public void postWorkerOver() {
        ICDeviceManager.shared().onWorkerOver(this);
    }

    /** The answer to a setting command; the app sends none, so it is only logged. */
    public void postFeedBackSettingEvent(Integer sequenceNumber, ICConstant.ICSettingCallBackCode code) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "setting %d: %s", sequenceNumber, code);
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Broadcast mode: listens to the device's advertisements (onScanDevice). */
    public void startScan() {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner == null || scanCallback != null) {
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Also checked here: a scan filter is only a hint to the controller.
                if (scanCallback != this || result.getScanRecord() == null
                        || !result.getDevice().getAddress().equalsIgnoreCase(device.getMacAddr())) {
                    return;
                }
                SparseArray<byte[]> data = result.getScanRecord().getManufacturerSpecificData();
                ICBleUScanDeviceModel model = new ICBleUScanDeviceModel();
                model.manfactureData = data == null || data.size() == 0 ? null : data.valueAt(0);
                onScanDevice(model);
            }
        };
        scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(device.getMacAddr().toUpperCase()).build()),
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
    }

    public void stopScan() {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanCallback != null && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
    }

    public void connect() {
        BluetoothDevice remote = adapter().getRemoteDevice(device.getMacAddr().toUpperCase());
        gatt = remote.connectGatt(context, false, callback);
    }

    public void discoverServices() {
        gatt.discoverServices();
    }

    /** Answers onDiscoverCharacteristics with the characteristics of a discovered service. */
    public void discoverCharacteristics(final String service) {
        BluetoothGattService found = gatt.getService(UUID.fromString(service));
        final List<ICBleCharacteristicModel> list = new ArrayList<>();
        if (found != null) {
            for (BluetoothGattCharacteristic c : found.getCharacteristics()) {
                list.add(new ICBleCharacteristicModel(c.getUuid().toString().toUpperCase()));
            }
        }
        final Exception e = found == null ? new Exception("no service " + service) : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                onDiscoverCharacteristics(service, list, e);
            }
        });
    }

    /** Turns notifications on or off, with the write to the characteristic's CCCD. */
    public void setNotify(boolean enable, String service, String characteristic) {
        BluetoothGattCharacteristic c = gatt.getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(characteristic));
        gatt.setCharacteristicNotification(c, enable);
        write(c.getDescriptor(CCCD), enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    /** Writes with response (the only type the SDK's workers use). */
    public void writeData(byte[] data, String service, String characteristic, ICBlePWriteDataModel.ICBlePWriteDataType type) {
        write(gatt.getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(characteristic)), data);
    }

    private void write(Object target, byte[] data) {
        writes.add(new Object[]{target, data});
        if (writes.size() == 1) {
            writeNext();
        }
    }

    // The calls deprecated in Android 13 are the ones the older Androids the app runs on have.
    @SuppressWarnings("deprecation")
    private void writeNext() {
        while (!writes.isEmpty()) {
            Object target = writes.get(0)[0];
            byte[] data = (byte[]) writes.get(0)[1];
            boolean started;
            if (target instanceof BluetoothGattDescriptor) {
                ((BluetoothGattDescriptor) target).setValue(data);
                started = gatt.writeDescriptor((BluetoothGattDescriptor) target);
            } else {
                ((BluetoothGattCharacteristic) target).setValue(data);
                ((BluetoothGattCharacteristic) target).setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                started = gatt.writeCharacteristic((BluetoothGattCharacteristic) target);
            }
            if (started) {
                return;
            }
            ICLoggerHandler.logWarn(device.getMacAddr(), "write failed");
            writes.remove(0);
        }
    }

    /** Runs a GATT event on the main thread, unless the link has been released meanwhile. */
    private void onGatt(final BluetoothGatt g, final Runnable event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (g == gatt) {
                    event.run();
                }
            }
        });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            onGatt(g, new Runnable() {
                @Override
                public void run() {
                    connected = newState == BluetoothProfile.STATE_CONNECTED;
                    onConnectState(connected ? ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected
                            : ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected,
                            status == BluetoothGatt.GATT_SUCCESS ? null : new Exception("GATT status " + status));
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            onGatt(g, new Runnable() {
                @Override
                public void run() {
                    List<String> uuids = new ArrayList<>();
                    for (BluetoothGattService s : g.getServices()) {
                        uuids.add(s.getUuid().toString().toUpperCase());
                    }
                    onDiscoverServices(uuids, status == BluetoothGatt.GATT_SUCCESS ? null : new Exception("GATT status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic c, final byte[] value) {
            onGatt(g, new Runnable() {
                @Override
                public void run() {
                    onUploadData(value, c.getService().getUuid().toString(), new ICBleCharacteristicModel(c.getUuid().toString().toUpperCase()), null);
                }
            });
        }

        // Android before 13 calls this one.
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, c.getValue().clone());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written(g);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            written(g);
        }

        private void written(BluetoothGatt g) {
            onGatt(g, new Runnable() {
                @Override
                public void run() {
                    if (!writes.isEmpty()) {
                        writes.remove(0);
                    }
                    writeNext();
                }
            });
        }
    };

    public void onUpdateUserInfo(ICUserInfo newInfo, ICUserInfo oldInfo) {
        this.userInfo = newInfo;
    }

    public abstract void onBleStateChange(ICConstant.ICBleState state);

    public abstract void onConnectState(ICConstant.ICDeviceConnectState state, Exception e);

    public abstract void onDiscoverServices(List<String> services, Exception e);

    public abstract void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception e);

    public abstract void onUploadData(byte[] data, String service, ICBleCharacteristicModel characteristic, Exception e);

    public abstract void onSettingCmdEvent(Integer sequenceNumber, ICSettingPublishEvent.ICSettingPublishCode code, Object dict);

    public abstract void onScanDevice(ICBleUScanDeviceModel model);
}
