package com.solravex.app;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Test helper: the stand-in body-fat scale over Robolectric's BLE shadows. It accepts every
 * connection and serves FFB0 (FFB1 write, FFB2 notify with its CCCD), advertises to the running
 * scans, and sends frames it builds in the layout written at the top of ICBleProtocol.
 */
public class FakeScale {
    static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    final Harness h;
    final BluetoothDevice dev;

    public FakeScale(Harness h, String mac) {
        this.h = h;
        dev = h.adapter.getRemoteDevice(mac);
        shadowOf(dev).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            n.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(n);
            s.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(s);
            shadowOf(gatt).allowCharacteristicNotification(n);
            shadowOf(gatt).notifyConnection(mac);
        });
    }

    /** The app's newest link to the scale, or null. */
    BluetoothGatt link() {
        List<BluetoothGatt> gatts = shadowOf(dev).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    /** One advertisement to every running scan: service FFB0, or with a frame, broadcast-mode manufacturer data (company 0xFFB0). */
    public void advertise(byte[] frame) {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 1, 6}, 0, 3);
        if (frame == null) {
            adv.write(new byte[]{3, 3, (byte) 0xB0, (byte) 0xFF}, 0, 4);
        } else {
            adv.write(new byte[]{(byte) (frame.length + 3), (byte) 0xFF, (byte) 0xB0, (byte) 0xFF}, 0, 4);
            adv.write(frame, 0, frame.length);
        }
        ScanResult r = new ScanResult(dev, ScanRecord.parseFromBytes(adv.toByteArray()), -50, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback cb : new ArrayList<>(shadowOf(h.adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
        }
        Harness.idle();
    }

    /** Notifies each chunk on FFB2 over the open link; false when there is none. */
    public boolean send(byte[]... chunks) {
        BluetoothGatt g = link();
        if (g == null || !shadowOf(g).isConnected()) {
            return false;
        }
        for (byte[] chunk : chunks) {
            shadowOf(g).getGattCallback().onCharacteristicChanged(g, g.getService(SERVICE).getCharacteristic(NOTIFY), chunk);
        }
        Harness.idle();
        return true;
    }

    /** A weighing: the weight still moving, then stable, then the impedance (none sent for 0). */
    public boolean weigh(double kg, double ohm) {
        return send(frame(weight(false, kg - 0.8)), frame(weight(true, kg))) && (ohm <= 0 || send(frame(impedance(ohm))));
    }

    /** Broadcast mode: a stable weight and its impedance in one advertisement. */
    public void broadcast(double kg, double ohm) {
        advertise(frame(weight(true, kg), impedance(ohm)));
    }

    /** Weight record 0xA5: kg and lb with 1 decimal, 4 electrodes. */
    static byte[] weight(boolean stable, double kg) {
        int g = (int) Math.round(kg * 1000);
        return new byte[]{(byte) 0xA5, 7, (byte) (stable ? 1 : 0), 0, 0x11, 0x11, (byte) (g >> 16), (byte) (g >> 8), (byte) g};
    }

    /** Impedance record 0xA6, in tenths of an ohm. */
    static byte[] impedance(double ohm) {
        int v = (int) Math.round(ohm * 10);
        return new byte[]{(byte) 0xA6, 3, 0, (byte) (v >> 8), (byte) v};
    }

    /** 0xAC, length, the records, XOR check. */
    static byte[] frame(byte[]... records) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0xAC);
        f.write(0);
        for (byte[] r : records) {
            f.write(r, 0, r.length);
        }
        f.write(0);
        byte[] b = f.toByteArray();
        b[1] = (byte) (b.length - 3);
        for (int i = 1; i < b.length - 1; i++) {
            b[b.length - 1] ^= b[i];
        }
        return b;
    }
}
