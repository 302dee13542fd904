// Stand-in for the scale maker's SDK: an advertisement of a broadcast-mode device.
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleUScanDeviceModel {
    /** The manufacturer-specific data, without its company id. */
    public byte[] manfactureData;
}
