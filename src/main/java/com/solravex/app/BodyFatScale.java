/*
 * Connects a Bluetooth body-fat scale SDK to the app's listeners. init turns the birthday, height,
 * sex and previous weight into an ICUserInfo, registers a delegate on the shared ICDeviceManager,
 * pushes the user info, then starts the manager. Each weight reading arrives in
 * onReceiveWeightData, which builds a map of display strings. For stable readings it adds
 * body-composition figures and a body-type code computed by the SDK's algorithm manager, then
 * passes everything to OnBleDataListener.onDataCallback under "bodyData". scanner, addDevice and
 * removeDevice handle discovery and binding by MAC address, and the static deviceList removes
 * duplicate hits within one scan.
 */
package com.solravex.app;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import cn.galvilio.icdevicemanager.ICBodyFatAlgorithmsManager;
import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.ICDeviceManagerDelegate;
import cn.galvilio.icdevicemanager.callback.ICScanDeviceDelegate;
import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BodyFatScale {
    /**
     * Preconditions: birthday must parse as "yyyy-MM-dd", height must parse as an int (otherwise
     * NumberFormatException propagates), and sex must be non-null because equals is called on it.
     * An unparseable birthday returns early, so no delegate is set and the manager is never
     * initialized.
     */
    public static void init(Context context, String birthday, String height, String sex, String oldWeight, final OnBleDataListener bleDataListener) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date birthDate = null;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range value such as month 13
            // rolls over into the next year instead of failing, and trailing text after the date
            // is ignored.
            birthDate = formatter.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (birthDate == null) {
            return;
        }
        // 配置manager
        ICDeviceManagerConfig config = new ICDeviceManagerConfig();
        // The application context is used so the manager config does not hold on to whatever
        // Activity context was passed in.
        config.context = context.getApplicationContext();
        // 配置用户信息
        final ICUserInfo userInfo = new ICUserInfo();
        // getAge returns -1 for a birth date in the future, and that -1 reaches the SDK as the age
        // unchanged.
        userInfo.age = getAge(birthDate);
        userInfo.height = Integer.parseInt(height);
        // Only the exact string "男" selects male; every other value, including an empty string,
        // becomes female.
        if (sex.equals("男")) {
            userInfo.sex = ICConstant.ICSexType.ICSexTypeMale;
        } else {
            userInfo.sex = ICConstant.ICSexType.ICSexTypeFemal;
        }
        // A null or empty oldWeight leaves ICUserInfo's default weight untouched, while text that
        // does not parse falls back to 60 instead.
        if (oldWeight != null && !oldWeight.isEmpty()) {
            double weightDouble = 60;
            try {
                weightDouble = Double.parseDouble(oldWeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            userInfo.weight = weightDouble;
        }
        Log.i("test", userInfo.toString());
        // 设置代理
        ICDeviceManager.shared().setDelegate(new ICDeviceManagerDelegate() {
            @Override
            public void onInitFinish(boolean bSuccess) {
                // manager 初始化结果
                Log.i("test123", "onInitFinish " + bSuccess);
            }

            @Override
            public void onBleState(ICConstant.ICBleState state) {
                // 蓝牙状态更新
                Log.i("test123", "onBleState " + state.name());
                // Only Bluetooth state changes reach the listener, as the enum name under
                // "bleState"; device connection changes are just logged.
                if (bleDataListener != null) {
                    ArrayMap<String, String> data = new ArrayMap<>();
                    data.put("bleState", state.name());
                    bleDataListener.onConectListener(data);
                }
            }

            @Override
            public void onDeviceConnectionChanged(ICDevice device, ICConstant.ICDeviceConnectState state) {
                // 设备连接状态回调
                Log.i("test123", "onDeviceConnectionChanged " + state.name());
            }

            @Override
            public void onReceiveWeightData(ICDevice device, ICWeightData data) {
                // 接收体重数据
                Log.i("test123", "onReceiveWeightData " + device.toString() + " " + data.toString());
                // The map is built for every reading. Unstable readings carry only isStabilized,
                // weight, gender, height, age and birthday, with no composition fields.
                ArrayMap<String, Object> dataObject = new ArrayMap<>();
                dataObject.put("isStabilized", data.isStabilized);
                // keepDeci1Result0 truncates to one decimal, so 72.36 kg becomes "72.3". A double
                // whose string form uses an exponent, such as "1.0E-4", fails its regex and
                // becomes "0".
                dataObject.put("weight", StringUtil.keepDeci1Result0(data.weight_kg + ""));
                // The gender code is "1" for male and "2" for everything else.
                dataObject.put("genderStr", (userInfo.sex == ICConstant.ICSexType.ICSexTypeMale) ? "1" : "2");
                dataObject.put("height", StringUtil.keepDeci1Result0(userInfo.height + ""));
                dataObject.put("age", userInfo.age + "");
                dataObject.put("birthday", birthday);
                // Composition is computed only once the scale reports a stable weight, so the
                // listener sees plain weights while the reading settles.
                if (data.isStabilized) {
                    ICBodyFatAlgorithmsManager algorithmManager = ICDeviceManager.shared().getBodyFatAlgorithmsManager();
                    double bmi = algorithmManager.getBMI(data.weight_kg, userInfo.height);
                    double bfp = algorithmManager.getBodyFatPercent(data.weight_kg, userInfo.height, userInfo.age, 0, userInfo.sex);
                    double sfp = algorithmManager.getSubcutaneousFatPercent(data.weight_kg, userInfo.height, userInfo.age, 0, userInfo.sex);
                    double vfp = algorithmManager.getVisceralFat(data.weight_kg, userInfo.height, userInfo.age, 0, userInfo.sex);
                    double rom = algorithmManager.getMusclePercent(data.weight_kg, userInfo.height, userInfo.age, 0, userInfo.sex);
                    // BMR and physical age are cut to an int before being stored as a double, so
                    // 1534.8 becomes 1534.0 and is emitted as "1534.0".
                    double bmr = algorithmManager.getBMR(data.weight_kg, userInfo.height, userInfo.age, 0, userInfo.sex).intValue();
                    double bm = algorithmManager.getBoneMass(data.weight_kg, userInfo.height, userInfo.age, 0, userInfo.sex);
                    double vwc = algorithmManager.getMoisturePercent(data.weight_kg, userInfo.height, userInfo.age, 0, userInfo.sex);
                    double pa = algorithmManager.getPhysicalAge(data.weight_kg, userInfo.height, userInfo.age, 0, userInfo.sex).intValue();
                    double proteinRate = algorithmManager.getProtein(data.weight_kg, userInfo.height, userInfo.age, 0, userInfo.sex);
                    double sr = algorithmManager.getSkeletalMuscle(data.weight_kg, userInfo.height, userInfo.age, 0, userInfo.sex);
                    dataObject.put("fat", StringUtil.keepDeci1Result0((data.weight_kg * bfp / 100.0) + ""));// 脂肪量  kg
                    dataObject.put("fatRate", StringUtil.keepDeci1Result0(bfp + ""));  // 脂肪率  %
                    dataObject.put("muscleRate", StringUtil.keepDeci1Result0(rom + "")); //肌肉率  %
                    dataObject.put("waterRate", StringUtil.keepDeci1Result0(vwc + ""));     // 水分  %
                    dataObject.put("visceralFatLevel", StringUtil.keepDeci1Result0(vfp + ""));  // 内脏脂肪等级
                    dataObject.put("boneContent", StringUtil.keepDeci1Result0(bm + ""));// 骨量 kg
                    dataObject.put("proteinRate", StringUtil.keepDeci1Result0(proteinRate + ""));// 蛋白质率 %
                    dataObject.put("subcutaneousFatRate", StringUtil.keepDeci1Result0(sfp + ""));// 皮下脂肪率 %
                    dataObject.put("bmi", StringUtil.keepDeci1Result0(bmi + ""));// BMI
                    dataObject.put("physicalAge", StringUtil.keepDeci1Result0(pa + ""));// 身体年龄
                    dataObject.put("basicMetabolism", StringUtil.keepDeci1Result0(bmr + "")); //基础代谢率  kcal
                    dataObject.put("skeletalMuscleRate", StringUtil.keepDeci1Result0(sr + ""));//骨骼肌率 %
                    dataObject.put("muscle", StringUtil.keepDeci1Result0((data.weight_kg * rom / 100.0) + ""));// 	肌肉重量
                    dataObject.put("serialNo", device.getMacAddr());
                    dataObject.put("protein", StringUtil.keepDeci1Result0((data.weight_kg * proteinRate / 100.0) + ""));
                    // A BMI of 21.6 scores 100. The branch tests the reading's bmi field, then
                    // divides using the locally computed bmi. For example, bmi 24 gives
                    // 21.6/24*100 = "90.0", and bmi 18 gives 18/21.6*100 = 83.33, emitted as
                    // "83.3".
                    if (data.bmi >= 21.6) {
                        dataObject.put("score", StringUtil.keepDeci1Result0((21.6 / bmi * 100) + ""));
                    } else {
                        dataObject.put("score", StringUtil.keepDeci1Result0((bmi / 21.6 * 100) + ""));
                    }

                    // The code is picked from a fat-percent band (at or above the upper cut,
                    // between the cuts, below the lower cut) combined with whether muscle percent
                    // is under the sex's muscle cut. The possible results are "0", "1", "3", "4",
                    // "6" and "7".
                    String bodyType = "1";
                    // Males use fat cuts of 22 and 11 from age 30 on, 21 and 10 below that, and a
                    // muscle cut of 40. For example, a 35-year-old with bfp 15 and rom 45 falls in
                    // the middle band with muscle of at least 40, giving "4".
                    if (userInfo.sex == ICConstant.ICSexType.ICSexTypeMale) {  // 男
                        bodyType = "4";
                        if (userInfo.age >= 30) {
                            if (bfp >= 22) {
                                if (rom < 40) {
                                    bodyType = "0";
                                } else {
                                    bodyType = "1";
                                }
                            } else {
                                if (bfp >= 11) {
                                    if (rom < 40) {
                                        bodyType = "3";
                                    } else {
                                        bodyType = "4";
                                    }
                                } else {
                                    if (rom < 40) {
                                        bodyType = "6";
                                    } else {
                                        bodyType = "7";
                                    }
                                }
                            }
                        } else {
                            if (bfp >= 21) {
                                if (rom < 40) {
                                    bodyType = "0";
                                } else {
                                    bodyType = "1";
                                }
                            } else {
                                if (bfp >= 10) {
                                    if (rom < 40) {
                                        bodyType = "3";
                                    } else {
                                        bodyType = "4";
                                    }
                                } else {
                                    if (rom < 40) {
                                        bodyType = "6";
                                    } else {
                                        bodyType = "7";
                                    }
                                }
                            }
                        }
                    }
                    // Females use fat cuts of 27 and 19 from age 30 on, 24 and 16 below that, and
                    // a muscle cut of 30. In the high-fat band with rom of at least 30 nothing is
                    // assigned, so the initial "1" remains: age 25, bfp 26, rom 32 gives "1".
                    if (userInfo.sex == ICConstant.ICSexType.ICSexTypeFemal) { // 女
                        if (userInfo.age >= 30) {
                            if (bfp >= 27) {
                                if (rom < 30) {
                                    bodyType = "0";
                                }
                            } else {
                                if (bfp >= 19) {
                                    if (rom < 30) {
                                        bodyType = "3";
                                    } else {
                                        bodyType = "4";
                                    }
                                } else {
                                    if (rom < 30) {
                                        bodyType = "6";
                                    } else {
                                        bodyType = "7";
                                    }
                                }
                            }
                        } else {
                            if (bfp >= 24) {
                                if (rom < 30) {
                                    bodyType = "0";
                                }
                            } else {
                                if (bfp >= 16) {
                                    if (rom < 30) {
                                        bodyType = "3";
                                    } else {
                                        bodyType = "4";
                                    }
                                } else {
                                    if (rom < 30) {
                                        bodyType = "6";
                                    } else {
                                        bodyType = "7";
                                    }
                                }
                            }
                        }
                    }
                    dataObject.put("bodyType", bodyType);

                }


                // The listener is called on every weight update, stable or not, always with the
                // single key "bodyData".
                ArrayMap<String, Object> data2 = new ArrayMap<>();
                data2.put("bodyData", dataObject);
                if (bleDataListener != null) {
                    bleDataListener.onDataCallback(data2);
                }

            }

            // This and the remaining delegate callbacks only log; none of them reach the listener.
            @Override
            public void onReceiveKitchenScaleData(ICDevice device, ICKitchenScaleData data) {
                Log.i("test123", "onReceiveRulerMeasureModeChanged " + device.toString() + " " + data.toString());
            }

            @Override
            public void onReceiveKitchenScaleUnitChanged(ICDevice device, ICConstant.ICKitchenScaleUnit unit) {
                Log.i("test123", "onReceiveRulerMeasureModeChanged " + device.toString() + " " + unit.toString());
            }

            @Override
            public void onReceiveCoordData(ICDevice device, ICCoordData data) {
                Log.i("test123", "onReceiveRulerMeasureModeChanged " + device.toString() + " " + data.toString());
            }

            @Override
            public void onReceiveRulerData(ICDevice device, ICRulerData data) {
                Log.i("test123", "onReceiveRulerMeasureModeChanged " + device.toString() + " " + data.toString());
            }

            @Override
            public void onReceiveWeightCenterData(ICDevice device, ICWeightCenterData data) {
                Log.i("test123", "onReceiveRulerMeasureModeChanged " + device.toString() + " " + data.toString());
            }

            @Override
            public void onReceiveWeightUnitChanged(ICDevice device, ICConstant.ICWeightUnit unit) {
                Log.i("test123", "onReceiveRulerMeasureModeChanged " + device.toString() + " " + unit.toString());
            }

            @Override
            public void onReceiveRulerUnitChanged(ICDevice device, ICConstant.ICRulerUnit unit) {
                Log.i("test123", "onReceiveRulerMeasureModeChanged " + device.toString() + " " + unit.toString());
            }

            @Override
            public void onReceiveRulerMeasureModeChanged(ICDevice device, ICConstant.ICRulerMeasureMode mode) {
                Log.i("test123", "onReceiveRulerMeasureModeChanged " + device.toString() + " " + mode.toString());
            }


            @Override
            public void onReceiveMeasureStepData(ICDevice device, ICConstant.ICMeasureStep step, Object data) {
                // 测量步骤数据回调
                Log.i("test123", "onReceiveMeasureStepData " + device.toString() + " " + step.toString());
            }

            @Override
            public void onReceiveWeightHistoryData(ICDevice device, ICWeightHistoryData data) {
                // 接收历史数据代理
                Log.i("test123", "onReceiveWeightHistoryData " + device.toString() + " " + data.toString());
            }
        });
        // 更新用户信息
        ICDeviceManager.shared().updateUserInfo(userInfo);
        // The delegate and user info are set before initMgrWithConfig, so the init result and any
        // later events already have a receiver.
        ICDeviceManager.shared().initMgrWithConfig(config);
    }

    /**
     * Returns whole years of age, or -1 when the birth date is after now. For example, a year
     * difference of 30 where the birth month equals the current month and today's day 19 is before
     * birth day 20 gives 29. Someone born on day 29 of month 2 turns a year older only on the
     * first day of month 3 in non-leap years.
     */
    public static int getAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();
        if (cal.getTime().before(birthDay)) { //出生日期晚于当前时间，无法计算
            return -1;
        }
        int yearNow = cal.get(Calendar.YEAR);   //当前年份
        int monthNow = cal.get(Calendar.MONTH); //当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); //当前日期
        // The calendar is reused, so the current year, month and day must be read before setTime
        // overwrites them.
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;   //计算整岁数
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth)
                    age--;//当前日期在生日之前，年龄减一
            } else {
                age--;//当前月份在生日之前，年龄减一
            }
        }
        return age;
    }

    /**
     * Holds the MAC addresses already reported during the current scan; it is shared by every
     * scanner callback and emptied when a new scan starts.
     */
    private static List<String> deviceList = new ArrayList<>();

    public static void scanner(final OnDeviceItemResultListener resultListener) {
        // The seen-list is cleared and any running scan is stopped, so a fresh scan reports every
        // device again.
        deviceList.clear();
        ICDeviceManager.shared().stopScan();
        ICDeviceManager.shared().scanDevice(new ICScanDeviceDelegate() {
            @Override
            public void onScanResult(ICScanDeviceInfo icScanDeviceInfo) {
                // Null results are ignored and each MAC is reported once per scan. The reported
                // name is always the fixed label, whatever device was found.
                if (icScanDeviceInfo != null
                        && !deviceList.contains(icScanDeviceInfo.getMacAddr())) {
                    deviceList.add(icScanDeviceInfo.getMacAddr());
                    if (resultListener != null)
                        resultListener.onResult("智能体脂秤 H1", icScanDeviceInfo.getMacAddr());
                }
            }
        });

    }

    public static void stopScnner() {
        ICDeviceManager.shared().stopScan();
    }

    /**
     * Stops scanning before binding. The callback forwards the MAC with an empty name whatever the
     * result code is, so success and failure look the same to the listener.
     */
    public static void addDevice(String macAddress, final OnDeviceItemResultListener resultListener) {
        stopScnner();
        ICDevice device = new ICDevice();
        device.setMacAddr(macAddress);
        ICDeviceManager.shared().addDevice(device, new ICConstant.ICAddDeviceCallBack() {
            @Override
            public void onCallBack(ICDevice icDevice, ICConstant.ICAddDeviceCallBackCode code) {

                Log.i("test", "onCallBack " + icDevice.toString() + "  " + code.toString());
                if (resultListener != null)
                    resultListener.onResult("", icDevice.macAddr);
            }
        });
    }

    /**
     * The removal result is only logged; callers receive no notification.
     */
    public static void removeDevice(String macAddress) {
        ICDevice device = new ICDevice();
        device.setMacAddr(macAddress);
        Log.i("test", "f2n_bodyfatscale_removeDevice");
        ICDeviceManager.shared().removeDevice(device, new ICConstant.ICRemoveDeviceCallBack() {
            @Override
            public void onCallBack(ICDevice icDevice, ICConstant.ICRemoveDeviceCallBackCode code) {
                Log.i("test", "onCallBack " + code.toString());
            }
        });
    }

}
