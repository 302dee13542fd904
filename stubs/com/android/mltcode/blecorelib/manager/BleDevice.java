// Stand-in for the band SDK's band device: one GATT link to the band over android.bluetooth, driving
// CmdManager; its GATT operations run one at a time through a CmdHandler.
package com.android.mltcode.blecorelib.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.decode.Decoder;
import com.android.mltcode.blecorelib.encode.CmdManager;
import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.imp.Device;
import com.android.mltcode.blecorelib.listener.BleDataListener;
import com.android.mltcode.blecorelib.listener.IConnectListener;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleDevice implements IBleDevice, Device {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int CONNECTED = 0, LOST = 1, DISCOVERED = 2, WRITTEN = 3, CHANGED = 4;

    private static BleDevice bleDevice;

    private final Context context;
    private final CmdManager cmdManager = new CmdManager(this);
    /** Per notifying characteristic: {the command that enabled it, its callback}. */
    private final Map<UUID, Object[]> notifying = new HashMap<UUID, Object[]>();
    private IConnectListener connectListener;
    private BleDataListener dataListener;
    private BluetoothGatt gatt;
    private boolean closing;
    private DeviceStatus status = DeviceStatus.DISCONNECT;
    private DeviceInfo deviceInfo = new DeviceInfo();

    private final CmdHandler handler = new CmdHandler() {
        @Override
        protected boolean execute(Command command, OnReplyCallback callback) {
            UUID service = command.serviceUUID != null ? command.serviceUUID : CmdManager.serviceUuid;
            UUID uuid = command.characteristicUUID != null ? command.characteristicUUID : CmdManager.writeCharacteristicUuid;
            BluetoothGattService s = gatt == null ? null : gatt.getService(service);
            BluetoothGattCharacteristic characteristic = s == null ? null : s.getCharacteristic(uuid);
            if (characteristic == null) {
                return false;
            }
            if (command.type == Command.CommandType.ENABLE_NOTIFY) {
                BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
                if (cccd == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                notifying.put(uuid, new Object[]{command, callback});
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(cccd);
            }
            characteristic.setValue(command.data);
            return gatt.writeCharacteristic(characteristic);
        }

        @Override
        protected void idle() {
            if (closing) {
                drop();
            }
        }
    };

    /** Turns the band's frames into data callbacks; a version frame updates the device info. */
    private final Decoder decoder = new Decoder() {
        @Override
        public void decode(int length, byte[] data) {
            String version = DataManager.getVersion(data);
            if (version != null) {
                deviceInfo.version = version;
                return;
            }
            Callback callback = DataManager.decode(data);
            if (callback != null && dataListener != null) {
                dataListener.onDataCallback(callback);
            }
        }
    };

    /** A GATT callback, handled on the main looper in arrival order. */
    private final class Event implements Runnable {
        final BluetoothGatt eventGatt;
        final int kind;
        final Object object;
        final int gattStatus;

        Event(BluetoothGatt eventGatt, int kind, Object object, int gattStatus) {
            this.eventGatt = eventGatt;
            this.kind = kind;
            this.object = object;
            this.gattStatus = gattStatus;
        }

        @Override
        public void run() {
            if (eventGatt != gatt) {
                return; // an event of a link already dropped
            }
            switch (kind) {
                case CONNECTED:
                    setStatus(DeviceStatus.CONNECTED);
                    gatt.discoverServices();
                    break;
                case LOST:
                    drop();
                    break;
                case DISCOVERED:
                    cmdManager.initCommands();
                    cmdManager.setDecoder(decoder);
                    cmdManager.setSystemTime();
                    setStatus(DeviceStatus.DISCOVERSERVICES_COMPLETED);
                    break;
                case WRITTEN:
                    handler.done(object, gattStatus == BluetoothGatt.GATT_SUCCESS ? null : "GATT status " + gattStatus);
                    break;
                default: // CHANGED: a notification goes to the callback of the command that enabled it
                    Object[] enabled = notifying.get(((BluetoothGattCharacteristic) object).getUuid());
                    if (enabled != null && enabled[1] != null) {
                        ((OnReplyCallback) enabled[1]).success(handler, (Command) enabled[0], object);
                    }
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
            handler.post(new Event(g, newState == BluetoothProfile.STATE_CONNECTED ? CONNECTED : LOST, null, gattStatus));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int gattStatus) {
            handler.post(new Event(g, DISCOVERED, null, gattStatus));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int gattStatus) {
            handler.post(new Event(g, WRITTEN, characteristic, gattStatus));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int gattStatus) {
            handler.post(new Event(g, WRITTEN, descriptor, gattStatus));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Copied now: the next notification overwrites the characteristic's value before the event runs.
            BluetoothGattCharacteristic frame = new BluetoothGattCharacteristic(characteristic.getUuid(),
                    characteristic.getProperties(), characteristic.getPermissions());
            frame.setValue(characteristic.getValue());
            handler.post(new Event(g, CHANGED, frame, BluetoothGatt.GATT_SUCCESS));
        }
    };

    public BleDevice(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BleDevice getBleDevice() {
        return bleDevice;
    }

    /** BLEService's init and release: the app's band device, or null; the one before is disconnected. */
    public static void setBleDevice(BleDevice device) {
        if (bleDevice != null) {
            bleDevice.disconnect();
        }
        bleDevice = device;
    }

    @Override
    public void registerConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    @Override
    public void registerDataListenr(BleDataListener listener) {
        dataListener = listener;
    }

    @Override
    public void connect(String address) {
        if (gatt != null) {
            drop();
        }
        BluetoothDevice device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(address);
        deviceInfo = new DeviceInfo();
        setStatus(DeviceStatus.CONNECTING);
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /** Drops the link once the commands already queued (an unbind frame, say) are written. */
    @Override
    public void disconnect() {
        if (gatt == null) {
            return;
        }
        closing = true;
        if (handler.isIdle()) {
            drop();
        }
    }

    private void drop() {
        gatt.disconnect();
        gatt.close();
        gatt = null;
        closing = false;
        handler.clear();
        notifying.clear();
        setStatus(DeviceStatus.DISCONNECT);
    }

    private void setStatus(DeviceStatus status) {
        this.status = status;
        if (connectListener != null) {
            connectListener.onConectListener(status);
        }
    }

    @Override
    public void writeData(Command command) {
        handler.add(null, command);
    }

    @Override
    public void writeData(OnReplyCallback callback, Command command) {
        handler.add(callback, command);
    }

    @Override
    public void writeCmd(OnReplyCallback callback, Command command) {
        handler.add(callback, command);
    }

    @Override
    public void writeCmd(Command command) {
        handler.add(null, command);
    }

    @Override
    public DeviceStatus getStatus() {
        return status;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
