// Stand-in for the band SDK's device seen by CmdManager: takes its commands.
package com.android.mltcode.blecorelib.imp;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;

public interface Device {
    void writeCmd(OnReplyCallback callback, Command command);

    void writeCmd(Command command);
}
