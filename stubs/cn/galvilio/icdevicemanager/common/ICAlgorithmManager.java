// Stand-in for the scale maker's native body-composition library: simple published formulas. With an
// impedance (imp > 0, ohm) they use it; with imp 0 they estimate from weight, height, age and sex.
package cn.galvilio.icdevicemanager.common;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * sex is an ICSexType ordinal, h in cm, w in kg. bfa and people pick the maker's formula variants;
 * only the defaults exist here (see ICConstant), so they change nothing.
 */
public class ICAlgorithmManager {
    private static boolean male(int sex) {
        return sex == ICConstant.ICSexType.ICSexTypeMale.ordinal();
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** Fat-free mass (kg): Sun et al. 2003 BIA equations, or weight less the Deurenberg 1991 fat. */
    private static double ffm(int imp, int sex, int age, double w, int h) {
        if (imp > 0) {
            double index = (double) h * h / imp;
            return male(sex) ? -10.678 + 0.652 * index + 0.262 * w + 0.015 * imp
                    : -9.529 + 0.696 * index + 0.168 * w + 0.016 * imp;
        }
        double bmi = w / (h / 100.0) / (h / 100.0);
        return w * (1 - (1.2 * bmi + 0.23 * age - 10.8 * (male(sex) ? 1 : 0) - 5.4) / 100);
    }

    private static double fat(int imp, int sex, int age, double w, int h) {
        return 100 * (1 - ffm(imp, sex, age, w, h) / w);
    }

    public static double getBMI(double w, int h, int bfa, int people) {
        return round1(w / (h / 100.0) / (h / 100.0));
    }

    public static double getBodyFatPercent(int imp, int sex, int age, double w, int h, int bfa, int people) {
        return round1(fat(imp, sex, age, w, h));
    }

    /** Taken as 85 % of body fat, the share of adipose tissue that lies under the skin. */
    public static double getSubcutaneousFatPercent(int imp, int sex, int age, double w, int h, int bfa, int people) {
        return round1(0.85 * fat(imp, sex, age, w, h));
    }

    /** A 1-30 level. No published formula works without a waist measure: it rises with body fat and age. */
    public static double getVisceralFat(int imp, int sex, int age, double w, int h, int bfa, int people) {
        return Math.max(1, Math.min(30, Math.round(fat(imp, sex, age, w, h) / 3 + age / 15.0 - (male(sex) ? 0 : 3))));
    }

    /** Muscle: fat-free mass less bone, as a percentage of weight. */
    public static double getMusclePercent(int imp, int sex, int age, double w, int h, int bfa, int people) {
        return round1(100 * (1 - 0.055) * ffm(imp, sex, age, w, h) / w);
    }

    /** Katch-McArdle from the measured fat-free mass, or Mifflin-St Jeor without impedance (kcal/day). */
    public static Integer getBMR(int imp, int sex, int age, double w, int h, int bfa, int people) {
        if (imp > 0) {
            return (int) Math.round(370 + 21.6 * ffm(imp, sex, age, w, h));
        }
        return (int) Math.round(10 * w + 6.25 * h - 5 * age + (male(sex) ? 5 : -161));
    }

    /** Bone mineral: 5.5 % of fat-free mass (kg). */
    public static double getBoneMass(int imp, int sex, int age, double w, int h, int bfa, int people) {
        return round1(0.055 * ffm(imp, sex, age, w, h));
    }

    /** Body water: 73.2 % of fat-free mass (Pace and Rathbun 1945), as a percentage of weight. */
    public static double getMoisturePercent(int imp, int sex, int age, double w, int h, int bfa, int people) {
        return round1(73.2 * ffm(imp, sex, age, w, h) / w);
    }

    /** No published formula: half a year per point of body fat above (or below) 15 % for men, 25 % for women. */
    public static Integer getPhysicalAge(int imp, int sex, int age, double w, int h, int bfa, int people) {
        return age + (int) Math.round((fat(imp, sex, age, w, h) - (male(sex) ? 15 : 25)) / 2);
    }

    /** Protein: 19.4 % of fat-free mass (reference body), as a percentage of weight. */
    public static double getProtein(int imp, int sex, int age, double w, int h, int bfa, int people) {
        return round1(19.4 * ffm(imp, sex, age, w, h) / w);
    }

    /**
     * Skeletal muscle as a percentage of weight: Janssen et al. 2000 BIA equation, or without impedance
     * Lee et al. 2000 (0.244 w + 7.8 h(m) - 0.098 age + 6.6 sex - 3.3).
     */
    public static double getSkeletalMuscle(int imp, int sex, int age, double w, int h, int bfa, int people) {
        int m = male(sex) ? 1 : 0;
        double sm = imp > 0 ? 0.401 * h * h / imp + 3.825 * m - 0.071 * age + 5.102
                : 0.244 * w + 7.8 * h / 100.0 - 0.098 * age + 6.6 * m - 3.3;
        return round1(100 * sm / w);
    }
}
