// Stand-in for the scale maker's SDK: named by the delegate only (no kitchen scale is handled here).
package cn.galvilio.icdevicemanager.model.data;

public class ICKitchenScaleData {
}
