// Stand-in for the band SDK's command: one GATT operation on a characteristic of the band.
// A command without UUIDs is a write on CmdManager's write characteristic.
package com.android.mltcode.blecorelib.cmd;

import java.util.UUID;

public class Command {

    public enum CommandType {
        /** Enables the characteristic's notifications (and writes its CCCD). */
        ENABLE_NOTIFY,
        /** Writes data to the characteristic. */
        WRITE
    }

    public UUID serviceUUID;
    public UUID characteristicUUID;
    public CommandType type = CommandType.WRITE;
    public byte[] data;
    public String tag;
    /** Milliseconds to wait before the command is sent, after the one before it is done. */
    public int delay;

    public static Command newInstance() {
        return new Command();
    }
}
