// Stand-in for the 8-electrode body-fat library (native): whole-body results from the hand-to-foot
// impedance, segment results from the limb impedances, with simple published relations.
package com.holtek.libHTBodyfat;

public class HTBodyResultAllBody {
    public double htBodyfatPercentage, htBodyfatSubcut, htVFAL, htMusclePercentage, htBoneKg, htProteinPercentage;
    public int htBMR, htBodyAge;
    public double htBodyfatPercentageLeftArm, htBodyfatPercentageRightArm, htBodyfatPercentageLeftLeg,
            htBodyfatPercentageRightLeg, htBodyfatPercentageTrunk;
    public double htMuscleKgLeftArm, htMuscleKgRightArm, htMuscleKgLeftLeg, htMuscleKgRightLeg, htMuscleKgTrunk;

    /**
     * Fills the results; returns 0, 1 for a person it can't use (sex not 0/1, height, weight or age
     * not above 0) or 2 for an impedance not above 0. Results are left alone on an error.
     */
    public int getBodyfatWithBasicInfo(HTBodyBasicInfo in) {
        if ((in.htSex != 0 && in.htSex != 1) || in.htHeightCm <= 0 || in.htWeightKg <= 0 || in.htAge <= 0) {
            return 1;
        }
        if (in.htZAllBodyImpedance <= 0 || in.htZLeftArmImpedance <= 0 || in.htZRightArmImpedance <= 0
                || in.htZLeftLegImpedance <= 0 || in.htZRightLegImpedance <= 0) {
            return 2;
        }
        double h = in.htHeightCm, w = in.htWeightKg, z = in.htZAllBodyImpedance;
        int m = in.htSex;
        // Fat-free mass: Sun et al. 2003 BIA equations.
        double ffm = m == 1 ? -10.678 + 0.652 * h * h / z + 0.262 * w + 0.015 * z
                : -9.529 + 0.696 * h * h / z + 0.168 * w + 0.016 * z;
        htBodyfatPercentage = round1(100 * (1 - ffm / w));
        htBodyfatSubcut = round1(0.85 * htBodyfatPercentage);
        htVFAL = Math.max(1, Math.min(30, Math.round(htBodyfatPercentage / 3 + in.htAge / 15.0 - 3 * (1 - m))));
        htBoneKg = round1(0.055 * ffm);
        htMusclePercentage = round1(100 * (ffm - htBoneKg) / w);
        htProteinPercentage = round1(19.4 * ffm / w);
        htBMR = (int) Math.round(370 + 21.6 * ffm);
        htBodyAge = in.htAge + (int) Math.round((htBodyfatPercentage - (m == 1 ? 15 : 25)) / 2);
        // A limb's lean mass follows its impedance index L^2/Z (L: 40 % of height for an arm, 50 % for a
        // leg); the trunk holds the rest of the fat-free mass less the head's 7 %. Segment masses are
        // shares of weight (arm 5 %, leg 16 %, trunk 50 %; de Leva 1996).
        double[] lean = {limb(0.16, 0.4 * h, in.htZLeftArmImpedance), limb(0.16, 0.4 * h, in.htZRightArmImpedance),
                limb(0.28, 0.5 * h, in.htZLeftLegImpedance), limb(0.28, 0.5 * h, in.htZRightLegImpedance), 0};
        lean[4] = 0.93 * ffm - lean[0] - lean[1] - lean[2] - lean[3];
        double[] share = {0.05, 0.05, 0.16, 0.16, 0.5};
        double[] fat = new double[5], muscle = new double[5];
        for (int i = 0; i < 5; i++) {
            fat[i] = round1(Math.max(0, 100 * (1 - lean[i] / (share[i] * w))));
            muscle[i] = round1(Math.max(0, (1 - 0.055) * lean[i]));
        }
        htBodyfatPercentageLeftArm = fat[0];
        htBodyfatPercentageRightArm = fat[1];
        htBodyfatPercentageLeftLeg = fat[2];
        htBodyfatPercentageRightLeg = fat[3];
        htBodyfatPercentageTrunk = fat[4];
        htMuscleKgLeftArm = muscle[0];
        htMuscleKgRightArm = muscle[1];
        htMuscleKgLeftLeg = muscle[2];
        htMuscleKgRightLeg = muscle[3];
        htMuscleKgTrunk = muscle[4];
        return 0;
    }

    private static double limb(double k, double length, int z) {
        return k * length * length / z;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
