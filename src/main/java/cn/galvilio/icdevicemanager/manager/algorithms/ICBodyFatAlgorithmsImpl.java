/*
 * Computes body-composition metrics for a scale reading and writes them into an ICWeightData. Each
 * seven-argument metric method turns its enum arguments into ordinals and forwards to
 * ICAlgorithmManager, and each five-argument overload calls it with the BFA type set to containing
 * water and the people type set to normal. reCalcBodyFatWithWeightData picks a path from the
 * reading: with no impedance it sets BMI only, with four electrodes it uses the ICAlgorithmManager
 * metrics, and with eight electrodes it uses the HTBodyResultAllBody library for whole-body and
 * per-limb results. A single instance is created on first use through shared() and reused.
 */
package cn.galvilio.icdevicemanager.manager.algorithms;

import cn.galvilio.icdevicemanager.ICBodyFatAlgorithmsManager;
import cn.galvilio.icdevicemanager.common.ICAlgorithmManager;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICPeopleType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSexType;

import com.holtek.libHTBodyfat.HTBodyBasicInfo;
import com.holtek.libHTBodyfat.HTBodyResultAllBody;

public class ICBodyFatAlgorithmsImpl implements ICBodyFatAlgorithmsManager{
    /**
     * Monitor held by shared() while it checks for and creates the single instance.
     */
    private static final Integer ___lock = 1;
    /**
     * Holds the single instance once shared() has created it; it stays null until the first call.
     */
    private static ICBodyFatAlgorithmsImpl ____gsMgr;
    /**
     * The null check and the construction both run inside the lock, so two threads calling at the
     * same time cannot each build their own instance. Every later call returns the instance made
     * by the first call.
     */
    public static ICBodyFatAlgorithmsImpl shared(){
        synchronized (___lock){
            if(____gsMgr == null)
            {
                ____gsMgr = new ICBodyFatAlgorithmsImpl();
            }
        }
        return ____gsMgr;
    }

    @Override
    public double getBMI(double weight_kg,
                         Integer height_cm,
                         ICBFAType bfaType,
                         ICPeopleType peopleType) {

        // Enums are passed as ordinal() values, so the numbers ICAlgorithmManager receives depend
        // on the declaration order of the constants in ICBFAType and ICPeopleType. Reordering
        // those constants would change every result.
        return ICAlgorithmManager.getBMI(weight_kg,height_cm,bfaType.ordinal(),peopleType.ordinal());
    }


    @Override
    public double getBodyFatPercent(double weight_kg,
                                    Integer height_cm,
                                    Integer age,
                                    Integer imp,
                                    ICSexType sex,
                                    ICBFAType bfaType,
                                    ICPeopleType peopleType) {

        // ICAlgorithmManager takes the arguments in a different order from this method: impedance
        // first, then the sex ordinal, age, weight, height and the two type ordinals. The same
        // order is used by every metric forwarder below, so a new metric should follow it.
        return ICAlgorithmManager.getBodyFatPercent(imp,sex.ordinal(),age,weight_kg,height_cm,bfaType.ordinal(),peopleType.ordinal());


    }

    @Override
    public double getSubcutaneousFatPercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType) {

        return ICAlgorithmManager.getSubcutaneousFatPercent(imp,sex.ordinal(),age,weight_kg,height_cm,bfaType.ordinal(),peopleType.ordinal());
    }

    @Override
    public double getVisceralFat(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType) {
        return ICAlgorithmManager.getVisceralFat(imp,sex.ordinal(),age,weight_kg,height_cm,bfaType.ordinal(),peopleType.ordinal());
    }

    @Override
    public double getMusclePercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType) {
        return ICAlgorithmManager.getMusclePercent(imp,sex.ordinal(),age,weight_kg,height_cm,bfaType.ordinal(),peopleType.ordinal());
    }

    @Override
    public Integer getBMR(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType) {
        // BMR and physical age are returned as Integer, unlike the other metrics, which are
        // returned as double.
        return ICAlgorithmManager.getBMR(imp,sex.ordinal(),age,weight_kg,height_cm,bfaType.ordinal(),peopleType.ordinal());
    }

    @Override
    public double getBoneMass(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType) {
        return ICAlgorithmManager.getBoneMass(imp,sex.ordinal(),age,weight_kg,height_cm,bfaType.ordinal(),peopleType.ordinal());
    }

    @Override
    public double getMoisturePercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType) {
        return ICAlgorithmManager.getMoisturePercent(imp,sex.ordinal(),age,weight_kg,height_cm,bfaType.ordinal(),peopleType.ordinal());
    }

    @Override
    public Integer getPhysicalAge(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType) {
        return ICAlgorithmManager.getPhysicalAge(imp,sex.ordinal(),age,weight_kg,height_cm,bfaType.ordinal(),peopleType.ordinal());
    }


    @Override
    public double getProtein(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType) {
        return ICAlgorithmManager.getProtein(imp,sex.ordinal(),age,weight_kg,height_cm,bfaType.ordinal(),peopleType.ordinal());
    }

    @Override
    public double getSkeletalMuscle(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType) {
        return ICAlgorithmManager.getSkeletalMuscle(imp,sex.ordinal(),age,weight_kg,height_cm,bfaType.ordinal(),peopleType.ordinal());
    }

    /**
     * From here on, each overload drops the BFA and people-type arguments and delegates to its
     * full form with ICBFATypeContainWater and ICPeopleTypeNormal. The results therefore match the
     * long form only for users of those two types.
     */
    @Override
    public double getBMI(double weight_kg, Integer height_cm) {
        return getBMI(weight_kg, height_cm, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getBodyFatPercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex) {
        return getBodyFatPercent(weight_kg, height_cm, age, imp, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getSubcutaneousFatPercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex) {
        return getSubcutaneousFatPercent(weight_kg, height_cm, age, imp, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getVisceralFat(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex) {
        return getVisceralFat(weight_kg, height_cm, age, imp, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getMusclePercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex) {
        return getMusclePercent(weight_kg, height_cm, age, imp, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public Integer getBMR(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex) {
        return getBMR(weight_kg, height_cm, age, imp, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getBoneMass(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex) {
        return getBoneMass(weight_kg, height_cm, age, imp, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getMoisturePercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex) {
        return getMoisturePercent(weight_kg, height_cm, age, imp, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public Integer getPhysicalAge(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex) {
        return getPhysicalAge(weight_kg, height_cm, age, imp, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getProtein(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex) {
        return getProtein(weight_kg, height_cm, age, imp, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getSkeletalMuscle(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex) {
        return getSkeletalMuscle(weight_kg, height_cm, age, imp, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public ICWeightData reCalcBodyFatWithWeightData(ICWeightData weightData, ICUserInfo userInfo) {
        // A null reading or a null user gives null at once, and nothing is computed.
        if(weightData == null ||
        userInfo == null)return  null;

        // Weight comes from the reading, while height and age come from the user profile. Both are
        // passed to every metric below.
        double weight_kg  = weightData.weight_kg;
        int height_cm = userInfo.height;
        int age = userInfo.age;


        // An impedance below 0.01 counts as no impedance value, following the Chinese comment on
        // the next line. Only BMI is recomputed, and every other field on weightData keeps the
        // value it had.
        if(weightData.imp < 0.01){
            //无阻抗回复值
            //bmi
            {
                weightData.bmi = getBMI(weight_kg,height_cm);
            }
        }
        else if (weightData.electrode == 4 || weightData.electrode == 8){
            // Only the eight-electrode path reads imp2 to imp5. The four-electrode path uses the
            // whole-body value imp alone.
            double imp = weightData.imp;
            double imp2 = weightData.imp2;
            double imp3 = weightData.imp3;
            double imp4 = weightData.imp4;
            double imp5 = weightData.imp5;
            ICConstant.ICSexType sex = userInfo.sex;
            // In the four-electrode path, sex, BFA type and people type come from the user
            // profile, not from the defaults used by the short overloads.
            ICConstant.ICBFAType baf = userInfo.bfaType;
            ICConstant.ICPeopleType pt = userInfo.peopleType;

            {
                // BMI is set before the electrode split, so it is updated on both paths, even when
                // the eight-electrode library call fails.
                weightData.bmi = getBMI(weight_kg,height_cm);
                // The comment after this check means four electrodes. Every call in this branch
                // casts the impedance to int, which truncates the fraction; for example, 512.9
                // becomes 512.
                if(weightData.electrode == 4) {
                    //四电极
                    weightData.bodyFatPercent = getBodyFatPercent(weight_kg,height_cm,age,(int)imp,sex,baf,pt);
                    weightData.subcutaneousFatPercent = getSubcutaneousFatPercent(weight_kg, height_cm, age, (int)imp, sex,baf, pt);
                    weightData.visceralFat = getVisceralFat(weight_kg,height_cm,age,(int)imp,sex,baf, pt);
                    weightData.musclePercent = getMusclePercent(weight_kg,height_cm,age,(int)imp,sex,baf, pt);
                    weightData.bmr = getBMR(weight_kg,height_cm,age,(int)imp,sex,baf, pt);
                    weightData.boneMass = getBoneMass(weight_kg,height_cm,age,(int)imp,sex,baf, pt);
                    weightData.moisturePercent = getMoisturePercent(weight_kg,height_cm,age,(int)imp,sex,baf, pt);
                    weightData.physicalAge = getPhysicalAge(weight_kg,height_cm,age,(int)imp,sex,baf, pt);
                    weightData.proteinPercent = getProtein(weight_kg,height_cm,age,(int)imp,sex,baf, pt);
                    weightData.smPercent = getSkeletalMuscle(weight_kg,height_cm,age,(int)imp,sex,baf, pt);
                                    }else {
                    //八电极
                    HTBodyBasicInfo info = new HTBodyBasicInfo(userInfo.sex == ICConstant.ICSexType.ICSexTypeMale?1:0,height_cm,weight_kg,age);
                    // The basic info built above encodes sex as 1 for male and 0 for any other
                    // value. The library then receives five truncated impedances: whole body from
                    // imp, left arm from imp2, right arm from imp3, left leg from imp4 and right
                    // leg from imp5.
                    info.htZAllBodyImpedance = (int)imp;
                    info.htZLeftArmImpedance = (int)imp2;
                    info.htZRightArmImpedance = (int)imp3;
                    info.htZLeftLegImpedance = (int)imp4;
                    info.htZRightLegImpedance = (int)imp5;

                    HTBodyResultAllBody body = new HTBodyResultAllBody();
                    // A return code of 0 is the only case in which results are copied. Any other
                    // code leaves the body-composition fields as they were, with only BMI
                    // refreshed.
                    int ret = body.getBodyfatWithBasicInfo(info);
                    if(ret == 0){
                        weightData.bodyFatPercent = body.htBodyfatPercentage;
                        weightData.subcutaneousFatPercent = body.htBodyfatSubcut;
                        weightData.visceralFat = body.htVFAL;
                        weightData.musclePercent = body.htMusclePercentage;
                        weightData.bmr = body.htBMR;
                        weightData.boneMass = body.htBoneKg;
                        weightData.physicalAge = body.htBodyAge;
                        weightData.proteinPercent = body.htProteinPercentage;
                        // Moisture does not come from the library result. It is computed with the
                        // four-electrode formula from the truncated whole-body impedance and the
                        // user's BFA and people types.
                        weightData.moisturePercent = getMoisturePercent(weight_kg,height_cm,age,(int)imp,sex,baf, pt);
                        // Skeletal muscle is derived from the library's fat percentage. For
                        // example, 20% body fat gives 0.6875 × (100 − 20) = 55.0.
                        weightData.smPercent = 0.6875 * (100 - weightData.bodyFatPercent);

                        // The per-limb fat percentages and muscle masses go into extData. The
                        // all_body and all_body_muscle slots receive the library's trunk values.
                        weightData.extData.left_arm = body.htBodyfatPercentageLeftArm;
                        weightData.extData.right_arm = body.htBodyfatPercentageRightArm;
                        weightData.extData.left_leg = body.htBodyfatPercentageLeftLeg;
                        weightData.extData.right_leg = body.htBodyfatPercentageRightLeg;
                        weightData.extData.all_body = body.htBodyfatPercentageTrunk;
                        weightData.extData.left_arm_muscle = body.htMuscleKgLeftArm;
                        weightData.extData.right_arm_muscle = body.htMuscleKgRightArm;
                        weightData.extData.left_leg_muscle = body.htMuscleKgLeftLeg;
                        weightData.extData.right_leg_muscle = body.htMuscleKgRightLeg;
                        weightData.extData.all_body_muscle = body.htMuscleKgTrunk;
                    }


                }
            }

        }
        // The same instance that was passed in is returned, updated in place, so the caller's
        // object already holds the new values.
        return  weightData;
    }
}
