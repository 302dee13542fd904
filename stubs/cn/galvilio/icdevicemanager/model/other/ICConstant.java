// Stand-in for the scale maker's SDK: its enums and result callbacks.
package cn.galvilio.icdevicemanager.model.other;

import cn.galvilio.icdevicemanager.model.device.ICDevice;

public class ICConstant {
    // Ordinals are handed to the algorithms (ICAlgorithmManager), so the order matters.
    public enum ICSexType { ICSexTypeMale, ICSexTypeFemal }

    // The algorithms here have one formula set: the maker's default type only.
    public enum ICBFAType { ICBFATypeContainWater }

    public enum ICPeopleType { ICPeopleTypeNormal }

    public enum ICBleState { ICBleStateUnsupported, ICBleStatePoweredOff, ICBleStatePoweredOn }

    public enum ICDeviceConnectState { ICDeviceConnectStateConnected, ICDeviceConnectStateDisconnected }

    public enum ICDeviceCommunicationType { ICDeviceCommunicationTypeConnect, ICDeviceCommunicationTypeBroadcast }

    /** The unit codes of the scale's frames (see ICBleProtocol). */
    public enum ICWeightUnit {
        ICWeightUnitKg, ICWeightUnitLb, ICWeightUnitSt, ICWeightUnitJin;

        /** An unknown code counts as kg. */
        public static ICWeightUnit valueOf(int code) {
            return code >= 0 && code < values().length ? values()[code] : ICWeightUnitKg;
        }
    }

    public enum ICRulerUnit {
        ICRulerUnitCM(1), ICRulerUnitInch(2);
        private final int value;

        ICRulerUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ICRulerMeasureMode {
        ICRulerMeasureModeLength(0), ICRulerMeasureModeGirth(1);
        private final int value;

        ICRulerMeasureMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // Named by the delegate only: no kitchen scale or measure-step device is handled here.
    public enum ICKitchenScaleUnit {}

    public enum ICMeasureStep {}

    public enum ICSettingCallBackCode { ICSettingCallBackCodeFunctionIsNotSupport }

    public enum ICAddDeviceCallBackCode { ICAddDeviceCallBackCodeSuccess, ICAddDeviceCallBackCodeFailedAndExist, ICAddDeviceCallBackCodeFailedAndSDKNotInit }

    public enum ICRemoveDeviceCallBackCode { ICRemoveDeviceCallBackCodeSuccess, ICRemoveDeviceCallBackCodeFailedAndNotExist }

    public interface ICAddDeviceCallBack {
        void onCallBack(ICDevice device, ICAddDeviceCallBackCode code);
    }

    public interface ICRemoveDeviceCallBack {
        void onCallBack(ICDevice device, ICRemoveDeviceCallBackCode code);
    }
}
