// Stand-in for the scale maker's SDK: a GATT characteristic, by its UUID.
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleCharacteristicModel {
    public String characteristic;

    public ICBleCharacteristicModel(String characteristic) {
        this.characteristic = characteristic;
    }
}
