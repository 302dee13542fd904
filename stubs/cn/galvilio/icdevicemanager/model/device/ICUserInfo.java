// Stand-in for the scale maker's SDK: the profile the body-composition results are computed for.
package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

public class ICUserInfo {
    public int age = 25;
    public int height = 170;
    public double weight = 60;
    public ICConstant.ICSexType sex = ICConstant.ICSexType.ICSexTypeMale;
    public ICConstant.ICBFAType bfaType = ICConstant.ICBFAType.ICBFATypeContainWater;
    public ICConstant.ICPeopleType peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
    /** The unit the scale shows; the worker keeps it in step with the scale's frames. */
    public ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
}
