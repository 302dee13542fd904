// Stand-in for the scale maker's SDK: a scale found by a scan.
package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

public class ICScanDeviceInfo {
    public String macAddr;
    /** Connect: it serves FFB0; Broadcast: its readings come in advertisements. */
    public ICConstant.ICDeviceCommunicationType communication_type;

    public String getMacAddr() {
        return macAddr;
    }
}
