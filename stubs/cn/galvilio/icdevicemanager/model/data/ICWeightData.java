// Stand-in for the scale maker's SDK: one weight reading, with the body composition once it is final.
package cn.galvilio.icdevicemanager.model.data;

public class ICWeightData implements Cloneable {
    public boolean isStabilized;
    public double weight_kg, weight_lb, weight_st_lb;
    public int weight_st, weight_g;
    public int precision_kg, precision_lb, precision_st_lb, kg_scale_division, lb_scale_division;
    /** 4 or 8 electrodes. */
    public int electrode;
    public boolean isSupportHR;
    /** Unix seconds. */
    public long time;
    public double temperature;
    /** Whole-body impedance (ohm); imp2..imp5: left arm, right arm, left leg, right leg. */
    public double imp, imp2, imp3, imp4, imp5;
    public double bmi, bodyFatPercent, subcutaneousFatPercent, visceralFat, musclePercent, boneMass,
            moisturePercent, proteinPercent, smPercent;
    public int bmr, physicalAge;
    public ICWeightExtData extData = new ICWeightExtData();

    /** Segment results of 8-electrode scales: fat percentages and muscle masses (kg). */
    public static class ICWeightExtData implements Cloneable {
        public double left_arm, right_arm, left_leg, right_leg, all_body;
        public double left_arm_muscle, right_arm_muscle, left_leg_muscle, right_leg_muscle, all_body_muscle;

        @Override
        protected ICWeightExtData clone() throws CloneNotSupportedException {
            return (ICWeightExtData) super.clone();
        }
    }

    @Override
    public ICWeightData clone() {
        try {
            ICWeightData copy = (ICWeightData) super.clone();
            copy.extData = extData.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
