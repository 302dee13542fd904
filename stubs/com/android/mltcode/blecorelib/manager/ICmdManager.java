// Stand-in for the band SDK's command-set interface, implemented by CmdManager.
package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.decode.Decoder;

public interface ICmdManager {
    void initCommands();

    void setDecoder(Decoder decoder);

    void setDecoder2(Decoder decoder);

    void setSystemTime();
}
