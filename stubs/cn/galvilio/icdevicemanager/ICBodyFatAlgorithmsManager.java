// Stand-in for the scale maker's SDK: the body-composition calculator ICBodyFatAlgorithmsImpl implements.
package cn.galvilio.icdevicemanager;

import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICPeopleType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSexType;

public interface ICBodyFatAlgorithmsManager {
    double getBMI(double weight_kg, Integer height_cm, ICBFAType bfaType, ICPeopleType peopleType);

    double getBodyFatPercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType);

    double getSubcutaneousFatPercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType);

    double getVisceralFat(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType);

    double getMusclePercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType);

    Integer getBMR(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType);

    double getBoneMass(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType);

    double getMoisturePercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType);

    Integer getPhysicalAge(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType);

    double getProtein(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType);

    double getSkeletalMuscle(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex, ICBFAType bfaType, ICPeopleType peopleType);

    double getBMI(double weight_kg, Integer height_cm);

    double getBodyFatPercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex);

    double getSubcutaneousFatPercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex);

    double getVisceralFat(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex);

    double getMusclePercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex);

    Integer getBMR(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex);

    double getBoneMass(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex);

    double getMoisturePercent(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex);

    Integer getPhysicalAge(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex);

    double getProtein(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex);

    double getSkeletalMuscle(double weight_kg, Integer height_cm, Integer age, Integer imp, ICSexType sex);

    /** Recomputes the body composition of a reading for a profile, in place; null without either. */
    ICWeightData reCalcBodyFatWithWeightData(ICWeightData weightData, ICUserInfo userInfo);
}
