/*
 * Plays a wristband over Robolectric's Bluetooth shadows for the band tests. The constructor hooks
 * the device so each GATT connection the app opens goes to accept, which builds the band service,
 * wraps the app's callback and reports the connection. Each frame written is recorded in written;
 * frames whose second byte has its low bit set get replies from answer, which send delivers on
 * FBA1 only after the app has enabled notifications there. Tests set the public readings before
 * the app asks and may change them between requests.
 */
package com.solravex.app;

import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import com.android.mltcode.blecorelib.encode.CmdManager;

import cn.galvilio.icdevicemanager.common.ICCommon;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Test helper: a stand-in wristband over Robolectric's BLE shadows. It advertises its name, accepts
 * a connection, serves the band service (FBA1 notify, FBA2 write, FBA3 notify), records the frames
 * the app writes and answers them in the frame layouts of DataManager, from the values set here.
 */
public class FakeBand {
    /**
     * The standard Client Characteristic Configuration descriptor, which the app writes to switch
     * notifications on or off.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BluetoothDevice device;
    /** Each frame the app wrote on FBA2, in hex, in order. */
    public final List<String> written = new ArrayList<>();
    /**
     * When false, the bind answer carries 1 instead of 0.
     */
    public boolean bind = true;
    public int battery, steps, distance, calorie, heartRate;
    /** Epoch ms, whole seconds. */
    public long sleepStart, sleepEnd;
    /** Readings: {a time of their day in epoch ms, high, low}. */
    public long[][] pressures = {};
    public String version = "";
    /**
     * The connection of the latest accept, which tests inspect for its connected and closed state.
     */
    public BluetoothGatt gatt;
    private final BluetoothAdapter adapter;
    private final String name;
    private BluetoothGattCharacteristic notify;
    /**
     * The app's own callback, kept so the wrapper can forward each event to it.
     */
    private BluetoothGattCallback app;
    /**
     * Whether the app last enabled notifications on FBA1; reset for each new connection.
     */
    private boolean notifying;

    public FakeBand(BluetoothAdapter adapter, String address, String name) {
        this.adapter = adapter;
        this.name = name;
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Each connectGatt to this address reaches accept with the new gatt.
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt g) {
                accept(g);
            }
        });
    }

    /** One advertisement of its name, heard by every scan running. */
    public void advertise() {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        // A single advertising structure: its length byte counts the type and the name, and type
        // 0x09 is the complete local name, so "YJK-B1" gives 8 bytes: 07 09 and the six name
        // bytes.
        byte[] adv = ByteBuffer.allocate(text.length + 2).put((byte) (text.length + 1)).put((byte) 0x09).put(text).array();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -60, SystemClock.elapsedRealtimeNanos());
        // Loops over a copy of the scan callbacks, so a callback that starts or stops a scan does
        // not change the list being walked; with no scan running nothing is heard.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public String since(int first) {
        // Frames from index first to the end; first equal to the size gives an empty string.
        return String.join(", ", written.subList(first, written.size()));
    }

    private BluetoothGattCharacteristic add(ShadowBluetoothGatt sg, BluetoothGattService service, UUID uuid, int property) {
        // Write characteristics get write permission and the others read; each notify
        // characteristic gets a CCCD and is allowed to notify, so the app can enable notifications
        // on it.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property, property == PROPERTY_WRITE ? PERMISSION_WRITE : PERMISSION_READ);
        if (property == PROPERTY_NOTIFY) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            sg.allowCharacteristicNotification(c);
        }
        service.addCharacteristic(c);
        return c;
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        // A new connection starts with notifications off, so nothing is sent until the app writes
        // the descriptor again.
        notifying = false;
        final ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(CmdManager.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = add(sg, service, CmdManager.notifyCharacteristicUuid, PROPERTY_NOTIFY);
        // FBA3 is served too, but nothing is ever sent on it.
        add(sg, service, CmdManager.wrnNotifyCharacteristicUuid, PROPERTY_NOTIFY);
        add(sg, service, CmdManager.writeCharacteristicUuid, PROPERTY_WRITE);
        sg.addDiscoverableService(service);
        // The app's callback is taken before the wrapper replaces it.
        app = sg.getGattCallback();
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // Only FBA1 counts: enabling FBA3 does not let send deliver, and writing any value
                // other than the enable value turns notifications off.
                if (d.getCharacteristic().getUuid().equals(CmdManager.notifyCharacteristicUuid)) {
                    notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, sg.getLatestWrittenBytes());
                }
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The frame is recorded before the app hears its write completed and answered
                // after, so the app sees the write finish before the reply.
                byte[] frame = sg.getLatestWrittenBytes();
                written.add(ICCommon.byte2hex(frame));
                app.onCharacteristicWrite(g, c, status);
                // The low bit of byte 1 asks for an answer: 04 01 01 6F gets replies, 03 00 01 00
                // none.
                if ((frame[1] & 1) != 0) {
                    answer(frame);
                }
            }
        });
        sg.notifyConnection(device.getAddress());
    }

    private void answer(byte[] frame) {
        if (frame[0] == 0x01) {
            // The bind answer is 0x81 with 0 when bound and 1 when refused.
            send(0x81, new byte[]{(byte) (bind ? 0 : 1)});
        } else if (frame[0] != 0x04) {
            // a setting: the band keeps it and answers with what it now holds
            send(frame[0] | 0x80, Arrays.copyOfRange(frame, 3, frame.length));
        } else {
            // A data request: byte 3 is a mask and each set bit sends one reply, from 0x01 battery
            // as 0x90 up to 0x40 version as 0x96.
            int mask = frame[3];
            if ((mask & 0x01) != 0) send(0x90, new byte[]{(byte) battery});
            // Steps, distance and calorie go as three big-endian four-byte ints.
            if ((mask & 0x02) != 0) send(0x91, ByteBuffer.allocate(12).putInt(steps).putInt(distance).putInt(calorie).array());
            if ((mask & 0x04) != 0) send(0x92, new byte[]{(byte) heartRate});
            // Sleep start and end go as epoch seconds in four-byte ints.
            if ((mask & 0x08) != 0) send(0x93, ByteBuffer.allocate(8).putInt((int) (sleepStart / 1000)).putInt((int) (sleepEnd / 1000)).array());
            if ((mask & 0x20) != 0) {
                // Six bytes per reading: a two-byte year, month, day, high and low; Calendar
                // counts months from 0, hence the +1, so a March reading is sent as 3.
                ByteBuffer b = ByteBuffer.allocate(6 * pressures.length);
                for (long[] p : pressures) {
                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(p[0]);
                    b.putShort((short) day.get(Calendar.YEAR)).put((byte) (day.get(Calendar.MONTH) + 1))
                            .put((byte) day.get(Calendar.DAY_OF_MONTH)).put((byte) p[1]).put((byte) p[2]);
                }
                send(0x95, b.array());
            }
            // The version goes as its UTF-8 bytes.
            if ((mask & 0x40) != 0) send(0x96, version.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A frame on FBA1, once the app has enabled its notifications. */
    private void send(int id, byte[] payload) {
        // Frames sent before notifications are enabled are dropped, not queued.
        if (notifying) {
            // Layout: id, a zero flag byte, the payload length, then the payload; battery 87 gives
            // 90 00 01 57.
            byte[] frame = ByteBuffer.allocate(payload.length + 3).put((byte) id).put((byte) 0).put((byte) payload.length).put(payload).array();
            notify.setValue(frame);
            // The change goes straight to the app's own callback, not through the wrapper.
            app.onCharacteristicChanged(gatt, notify, frame);
        }
    }
}
