// Stand-in for the scale maker's SDK: named by the delegate only (no coordinate device is handled here).
package cn.galvilio.icdevicemanager.model.data;

public class ICCoordData {
}
