// Stand-in for the scale maker's SDK: how the weight splits between the left and the right foot.
package cn.galvilio.icdevicemanager.model.data;

public class ICWeightCenterData implements Cloneable {
    public boolean isStabilized;
    public long time;
    public int precision_kg, precision_lb, precision_st_lb, kg_scale_division, lb_scale_division;
    public int leftPercent, rightPercent;
    public int left_weight_g, right_weight_g, left_weight_st, right_weight_st;
    public double left_weight_kg, right_weight_kg, left_weight_lb, right_weight_lb, left_weight_st_lb, right_weight_st_lb;

    @Override
    public ICWeightCenterData clone() {
        try {
            return (ICWeightCenterData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
