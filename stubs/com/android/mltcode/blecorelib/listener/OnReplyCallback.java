// Stand-in for the band SDK's reply callback of a command: its GATT operation's result and, for
// a command that enabled notifications, each notification of that characteristic.
package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.imp.CmdHandler;

public interface OnReplyCallback {
    void success(CmdHandler handler, Command command, Object object);

    void error(CmdHandler handler, Command command, String message);

    boolean timeout(CmdHandler handler, Command command);
}
