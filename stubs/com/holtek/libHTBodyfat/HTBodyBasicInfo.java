// Stand-in for the 8-electrode body-fat library (native): the person and the measured impedances.
package com.holtek.libHTBodyfat;

public class HTBodyBasicInfo {
    /** 1 man, 0 woman. */
    public int htSex, htHeightCm, htAge;
    public double htWeightKg;
    /** Ohm: hand to foot, and each limb. */
    public int htZAllBodyImpedance, htZLeftArmImpedance, htZRightArmImpedance, htZLeftLegImpedance, htZRightLegImpedance;

    public HTBodyBasicInfo(int sex, int height, double weight, int age) {
        htSex = sex;
        htHeightCm = height;
        htWeightKg = weight;
        htAge = age;
    }
}
