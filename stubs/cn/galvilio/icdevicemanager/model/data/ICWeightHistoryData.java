// Stand-in for the scale maker's SDK: a reading the scale stored while no phone was connected.
package cn.galvilio.icdevicemanager.model.data;

public class ICWeightHistoryData {
    public double weight_kg, weight_lb, weight_st_lb;
    public int weight_st, weight_g, hr, electrode;
    /** The scale's own Unix seconds. */
    public long time;
    public int precision_kg, precision_lb, precision_st_lb, kg_scale_division, lb_scale_division;
    /** Left/right split, when the scale stored one. */
    public ICWeightCenterData centerData;
}
