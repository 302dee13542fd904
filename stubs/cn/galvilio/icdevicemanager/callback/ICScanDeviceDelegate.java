// Stand-in for the scale maker's SDK: receives the scales a scan finds.
package cn.galvilio.icdevicemanager.callback;

import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;

public interface ICScanDeviceDelegate {
    /** Called for every advertisement of a scale. */
    void onScanResult(ICScanDeviceInfo deviceInfo);
}
