// Stand-in for the scale maker's SDK: the manager's start-up settings.
package cn.galvilio.icdevicemanager.model.other;

import android.content.Context;

public class ICDeviceManagerConfig {
    public Context context;
}
