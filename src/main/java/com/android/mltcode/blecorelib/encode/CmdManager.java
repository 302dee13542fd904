/*
 * Sets up a wrist device over one GATT service and passes its notification bytes to decoders.
 * initCommands sends two ENABLE_NOTIFY commands on separate characteristics, and both use the same
 * NotifyCallback. When a reply arrives on either characteristic, that callback picks decoder or
 * secondDecoder by the command's characteristic UUID and hands it the raw value. Set the decoders
 * with setDecoder and setDecoder2 before notifications arrive, or the data is dropped.
 * setSystemTime writes encoded time bytes to the write characteristic with no callback.
 */
package com.android.mltcode.blecorelib.encode;

import android.bluetooth.BluetoothGattCharacteristic;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.decode.Decoder;
import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.imp.Device;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;
import com.android.mltcode.blecorelib.manager.DataManager;
import com.android.mltcode.blecorelib.manager.ICmdManager;

import java.util.UUID;

/**
 * 设置手环指令集
 */
public class CmdManager implements ICmdManager {

    public static final UUID serviceUuid = UUID.fromString("C2E6FBA0-E966-1000-8000-BEF9C223DF6A");
    public static final UUID notifyCharacteristicUuid = UUID.fromString("C2E6FBA1-E966-1000-8000-BEF9C223DF6A");
    public static final UUID writeCharacteristicUuid = UUID.fromString("C2E6FBA2-E966-1000-8000-BEF9C223DF6A");
    public static final UUID wrnNotifyCharacteristicUuid = UUID.fromString("C2E6FBA3-E966-1000-8000-BEF9C223DF6A");

    /**
     * Shared by both notify commands, so success is the single path by which notification payloads
     * reach the decoders.
     */
    private final class NotifyCallback implements OnReplyCallback {

        @Override
        public void success(CmdHandler handler, Command cmd, Object object) {

            // Only a characteristic result is decoded; a null command or any other result type is
            // ignored.
            if (cmd != null && object!=null && object instanceof BluetoothGattCharacteristic) {
                // The branch is chosen from the command's characteristic UUID, not from the
                // characteristic object received.
                if (cmd.characteristicUUID.equals(notifyCharacteristicUuid)) {

                    if (decoder != null) {
                        byte[] bdata = ((BluetoothGattCharacteristic) object).getValue();
                        // The decoder receives the whole characteristic value, with its length as
                        // the first argument.
                        decoder.decode(bdata.length, bdata);
                    }

                } else if (wrnNotifyCharacteristicUuid.equals(cmd.characteristicUUID)) {
                    if (secondDecoder != null) {
                        byte[] bdata = ((BluetoothGattCharacteristic) object).getValue();
                        secondDecoder.decode(bdata.length, bdata);
                    }
                }
            }

        }

        @Override
        public void error(CmdHandler handler, Command cmd, String message) {

        }

        @Override
        public boolean timeout(CmdHandler handler, Command cmd) {
            return false;
        }
    }

    private NotifyCallback notifyCallback = new NotifyCallback();
    /**
     * Both fields start as null and are read by NotifyCallback on each reply, so notifications
     * that arrive before a setter call are discarded.
     */
    Decoder decoder = null;
    Decoder secondDecoder = null;
    private Device device;

    public CmdManager(Device device) {
        this.device = device;
    }

    @Override
    public void initCommands() {

        // This first command carries a delay of 1000, while the second leaves delay unset.
        Command setD3EnableNotify = Command.newInstance();
        setD3EnableNotify.serviceUUID = serviceUuid;
        setD3EnableNotify.characteristicUUID = notifyCharacteristicUuid;
        setD3EnableNotify.type = Command.CommandType.ENABLE_NOTIFY;
        setD3EnableNotify.tag = "D3 enable notify";
        setD3EnableNotify.delay = 1000;

        // Both enable commands pass notifyCallback, so replies from either characteristic go to
        // NotifyCallback.success.
        device.writeCmd(notifyCallback, setD3EnableNotify);

        Command setEnableD3WrnNotify = Command.newInstance();
        setEnableD3WrnNotify.serviceUUID = serviceUuid;
        setEnableD3WrnNotify.characteristicUUID = wrnNotifyCharacteristicUuid;
        setEnableD3WrnNotify.type = Command.CommandType.ENABLE_NOTIFY;
        setEnableD3WrnNotify.tag = "D3 enable wrn notify";

        device.writeCmd(notifyCallback, setEnableD3WrnNotify);

    }


    @Override
    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void setDecoder2(Decoder secondDecoder) {
        this.secondDecoder = secondDecoder;
    }


    @Override
    public void setSystemTime() {

        Command setSysTime = Command.newInstance();
        setSysTime.serviceUUID = serviceUuid;
        setSysTime.characteristicUUID = writeCharacteristicUuid;
        setSysTime.type = Command.CommandType.WRITE;
        setSysTime.data = DataManager.getWriteSysTimeBytes(false);//编码
        setSysTime.tag = "setSystemTime";

        // This write has no callback, so its result is not seen here.
        device.writeCmd(setSysTime);

    }

}
