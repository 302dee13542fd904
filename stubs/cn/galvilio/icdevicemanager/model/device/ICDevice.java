// Stand-in for the scale maker's SDK: a device, known by its MAC address.
package cn.galvilio.icdevicemanager.model.device;

public class ICDevice {
    public String macAddr;

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }
}
