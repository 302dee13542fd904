// Stand-in for the scale maker's SDK: how a worker's write goes out.
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

public class ICBlePWriteDataModel {
    public enum ICBlePWriteDataType { ICBlePWriteDataTypeWriteWithResponse }
}
