/*
 * Drives one Bluetooth body scale and turns its packets into events for weight, temperature,
 * impedance-based body composition, left/right balance and stored history. A connected device goes
 * through connect, service discovery and characteristic discovery, then notifications are enabled
 * and the clock is written. A broadcast device posts Connected at once and is read from
 * advertisement manufacturer data while scanning. Every incoming chunk passes through the shared
 * protocol handler's addData and then handlePacketData, which acts on each decoded map by its
 * package_type. Instance fields carry one measurement across packets: an unstable reading resets
 * it, the first stable reading starts a 5-second fallback timer, and either an impedance packet or
 * that timer posts the final result.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICAlgorithmManager;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields such as self, device, userInfo, scanInfo and bStop, and calls such as connect, writeData
 * and postWorkerEvent, are not declared here, so they come from ICBaseWorker, which calls the
 * on... methods below as scans, connection changes and data arrive.
 */
public class ICWeightScaleNewWorker extends ICBaseWorker {
    /**
     * Service used for characteristic discovery, notifications and writes; onUploadData and
     * onDiscoverCharacteristics compare incoming UUIDs against it without regard to case.
     */
    private static final String SERVICE_UUID = "0000FFB0-0000-1000-8000-00805F9B34FB";
    /**
     * Target of every command built by updateTime, updateUnit and updateMode, each written with
     * response.
     */
    private static final String CHARACTERISTICS_WRITE_UUID = "0000FFB1-0000-1000-8000-00805F9B34FB";
    /**
     * Notifications are switched on for this characteristic once discovery of SERVICE_UUID
     * completes.
     */
    private static final String CHARACTERISTICS_NOTIFY_UUID = "0000FFB2-0000-1000-8000-00805F9B34FB";
    /**
     * Created in initWorker, so the other methods depend on initWorker having run; it assembles
     * chunks through addData, decodes them into maps and encodes outgoing commands.
     */
    private ICBleProtocol _protocolHandler;
    boolean _bWriteUser;
    /**
     * The live measurement, reused across packets so each new weight is compared with the last
     * stored value; set to null after a final impedance-driven post so that a fresh object starts
     * the next one.
     */
    ICWeightData _weightData;
    /**
     * Points to the same object as _weightData at the moment of stabilization; the balance packets
     * read its total kg, lb and precision to work out the right-hand side.
     */
    ICWeightData _stableWeightData;
    /**
     * Non-null only between a final impedance post and either a stable balance packet or a new
     * unstable reading, which is the window in which balance packets are handled.
     */
    ICWeightCenterData _weightCenterData;
    /**
     * Ensures only the first stable weight packet of a measurement is handled; cleared by an
     * unstable reading or a disconnect.
     */
    boolean _bStabilized;
    /**
     * Set once a final result has been posted by the timer or by an impedance packet; while set,
     * temperature and impedance packets are ignored until an unstable reading clears it.
     */
    boolean _isCall;
    /**
     * Last temperature from an 0xA9 packet, copied into the stable snapshot and the impedance
     * result.
     */
    double _temperature;
    boolean _isSupportPH;
    /**
     * Pending 5-second post of the stable weight; stopped whenever an impedance result, a new
     * unstable reading, a disconnect or dealloc makes it obsolete.
     */
    private ICTimer _delayTimer;

    @Override
    public void initWorker() {
        // Per-measurement flags start cleared; _temperature is reset only here, so a later
        // measurement that gets no temperature packet carries over the previous value.
        this._bWriteUser = false;
        this._bStabilized = false;
        this._isCall = false;
        this._temperature = 0;
        this._isSupportPH =false;
        // Chooses the ScaleNew protocol version; decoding and encoding below rely on the
        // package_type values and keys of this version.
        this._protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScaleNew);
        ICConstant.ICDeviceCommunicationType type = this.self.scanInfo.communication_type;
        // A broadcast scale has no link to open, so Connected is posted right away and data comes
        // only through onScanDevice while scanning.
        if (type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            this.startScan();
        } else {
            // The connected path continues in onConnectState once the link is up.
            this.connect();
        }
    }


    @Override
    public void dealloc() {
        // The timer is stopped before base teardown so its callback cannot post an event after the
        // worker is released.
        if (this._delayTimer!=null){
            this._delayTimer.stop();
            this._delayTimer=null;
        }
        super.dealloc();

    }

    /**
     * Splits pounds into whole stones (14 lb each, truncated toward zero) plus the remaining
     * pounds, returned as an Integer then a Double; for example 150.5 lb gives 10 st and 10.5 lb,
     * and -3 lb gives 0 st and -3 lb.
     */
    private List toStLb(double lb){
        int st = (int)(lb /14);
        List list = new ArrayList();
        list.add(st);
        list.add(lb - st*14);
        return list;
    }

    private void handlePacketData(ICBleProtocolPacketData packet_data, String UUID) {
        // Only a complete packet is decoded; a framing error and a checksum failure are just
        // logged, and any other status, such as a packet still being assembled, does nothing.
        if (packet_data.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(this.device.getMacAddr(), "packet data error");
        } else if (packet_data.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            //数据是完整的
            List<Map<String, Object>> lists = this._protocolHandler.decodeData(packet_data.data, 0);
            // One chunk can decode to several maps, each handled by its package_type; a continue
            // moves to the next map, while a break ends the loop for the rest of this batch.
            for (Map<String, Object> obj : lists) {
                int package_type = (int) obj.get("package_type");
                ICLoggerHandler.logInfo(this.device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(lists));
                // 0xA5 and 0xAD are both weight packets; state 0 means the weight is still
                // settling and any other state means it is stable.
                if (package_type == 0xA5 || package_type == 0xAd) {
                    int state = (int) obj.get("state");//测量状态
                    int dianji = (int) obj.get("dianji");
                    int supportZx = (int) obj.get("supportZx");
                    int supportPh = (int) obj.get("supportPh");
                    int supportHr = (int) obj.get("supportHr");
                    int unit = (int) obj.get("unit");
                    int precision_lb = (int) obj.get("precision_lb");
                    int precision_kg = (int) obj.get("precision_kg");
                    double weight_st_lb = (double) obj.get("weight_st_lb");
                    int weight_st = (int) obj.get("weight_st");
                    double weight_lb = (double) obj.get("weight_lb");
                    int weight_g = (int) obj.get("weight_g");
                    double weight_kg = (double) obj.get("weight_kg");
                    int kg_scale_division = (int) obj.get("kg_scale_division");
                    int lb_scale_division = (int) obj.get("lb_scale_division");
                    int has_temperature = (int) obj.get("has_temperature");

                    // Settling reading: restarts the measurement and posts the live weight only
                    // when it has moved.
                    if (state == 0x00) {
                        //测量中，体重未稳定
                        if (this._bStabilized) {
                            // A settling reading after stabilization means the weight changed, so
                            // the pending 5-second post of the old stable weight is cancelled.
                            if (this._delayTimer!=null){
                                this._delayTimer.stop();
                                this._delayTimer=null;
                            }
                        }
                        // Clearing these re-opens the measurement: temperature and impedance are
                        // accepted again and balance packets are ignored until the next final
                        // result.
                        this._isCall = false;
                        this._bStabilized = false;
                        this._weightCenterData = null;
                        this._stableWeightData = null;
                        //上报数据
                        if (this._weightData == null) {
                            this._weightData = new ICWeightData();
                        }
                        // When the scale reports a unit other than the user's, the user's unit is
                        // updated and a map with the unit and type 1 is posted; the same block
                        // recurs for each packet kind that carries a unit.
                        ICConstant.ICWeightUnit u = ICConstant.ICWeightUnit.valueOf(unit);
                        if (u != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = u;
                            HashMap updateUnit = new HashMap();
                            updateUnit.put("unit",unit);
                            updateUnit.put("type",1);
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, updateUnit);

                        }
                        boolean shouldPost = false;

                        // shouldPost is set only when the weight changed by more than 0.0001 kg
                        // from the last stored value, so repeated identical readings post nothing.
                        if (Math.abs(weight_kg -this._weightData.weight_kg) >0.0001f) {
                            shouldPost = true;
                        }
                        // The heart-rate support flag is refreshed on every packet, even when
                        // nothing is posted.
                        this._weightData.isSupportHR = supportHr==0x01;

                        if (shouldPost) {
                            _weightData.kg_scale_division = kg_scale_division;
                            _weightData.lb_scale_division = lb_scale_division;
                            // dianji 1 maps to an 8-electrode scale and any other value to 4
                            // electrodes; the history path maps it the same way.
                            _weightData.electrode = dianji == 0x01?8:4;
                            _weightData.precision_kg = precision_kg;
                            // The st:lb precision is taken from the lb precision, as the packet
                            // carries no separate value.
                            _weightData.precision_st_lb = precision_lb;
                            _weightData.precision_lb = precision_lb;
                            _weightData.weight_g = weight_g;
                            _weightData.weight_kg = weight_kg;
                            _weightData.weight_lb = weight_lb;
                            _weightData.weight_st = weight_st;
                            _weightData.weight_st_lb = weight_st_lb;
                            // Time is in whole seconds, the unit the history records also use.
                            _weightData.time = System.currentTimeMillis()/1000;
                            _weightData.isStabilized = false;
                            // The result of clone() is posted while _weightData itself stays live
                            // for the next comparison.
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                        }
                    } else {
                        ICConstant.ICWeightUnit u = ICConstant.ICWeightUnit.valueOf(unit);
                        if (u != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = u;
                            HashMap updateUnit = new HashMap();
                            updateUnit.put("unit",unit);
                            updateUnit.put("type",1);
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, updateUnit);

                        }
                        //体重已稳定
                        if (this._bStabilized) {
                            // Repeated stable packets are skipped after the first; the break also
                            // stops the rest of this decoded batch.
                            break;
                        }
                        if (_weightData == null) {
                            _weightData = new ICWeightData();
                        }
                        // Getting here means the measurement had not yet stabilized, so the first
                        // stable packet always posts, whether or not the weight moved.
                        boolean shouldPost = !this._bStabilized;
                        this._bStabilized = true;
                        if (Math.abs(weight_kg - _weightData.weight_kg) >0.0001f) {
                            shouldPost = true;
                        }
                        this._weightData.isSupportHR = supportHr==0x01;
                        // PH support is recorded only from stable packets.
                        this._isSupportPH = supportPh==0x01;
                        if (shouldPost) {
                            _weightData.kg_scale_division = kg_scale_division;
                            _weightData.lb_scale_division = lb_scale_division;
                            _weightData.electrode = dianji == 0x01?8:4;
                            _weightData.precision_kg = precision_kg;
                            _weightData.precision_st_lb = precision_lb;
                            _weightData.precision_lb = precision_lb;
                            _weightData.weight_g = weight_g;
                            _weightData.weight_kg = weight_kg;
                            _weightData.weight_lb = weight_lb;
                            _weightData.weight_st = weight_st;
                            _weightData.weight_st_lb = weight_st_lb;
                            // Stores a reference, not a copy, so impedance fields later written to
                            // _weightData also appear here until _weightData is set to null.
                            _stableWeightData = _weightData;
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());

                            //5秒后上报稳定体重
                            ICWeightData tempData = _weightData.clone();
                            // The snapshot is taken now, so the timer posts this weight and the
                            // temperature known at stabilization, with BMI worked out from the
                            // user's height, not any temperature or impedance that arrives later.
                            tempData.isStabilized = true;
                            tempData.temperature = this._temperature;
                            int height = this.self.userInfo.height;
                            // BMI uses the user's height, with the bfaType and peopleType passed
                            // by enum ordinal.
                            tempData.bmi = ICAlgorithmManager.getBMI(_weightData.weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            tempData.time = System.currentTimeMillis() / 1000;
                            // Fallback if no impedance packet comes within 5000 ms: the stable
                            // weight is posted without body composition.
                            this._delayTimer =  ICTimer.create(5000, new ICTimer.ICTimerCallBack() {
                                @Override
                                public void onCallBack() {
                                    // The callback stops and drops its own timer so a later
                                    // impedance packet or disconnect finds nothing to stop.
                                    if (ICWeightScaleNewWorker.this._delayTimer != null) {
                                        ICWeightScaleNewWorker.this._delayTimer.stop();
                                        ICWeightScaleNewWorker.this._delayTimer=null;
                                    }
                                    // Setting _isCall before posting keeps any temperature or
                                    // impedance packet that arrives afterwards from producing a
                                    // second final result.
                                    ICWeightScaleNewWorker.this._isCall = true;
                                    ICWeightScaleNewWorker.this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, tempData);
                                }
                            });
                            this._delayTimer.start();
                        }
                    }
                } else if (package_type == 0xA9) {
                    //温度数据
                    if (_isCall){
                        // A final result is already out, so the temperature is not stored; the
                        // break also ends the rest of this decoded batch.
                        break;
                    }
                    // The value is kept for the next stable snapshot and, if a measurement is
                    // open, written straight into it.
                    double temperature = (double)obj.get("temperature");
                    int unit = (int)obj.get("unit");
                    ICConstant.ICWeightUnit u = ICConstant.ICWeightUnit.valueOf(unit);
                    if (u != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = u;
                        HashMap updateUnit = new HashMap();
                        updateUnit.put("unit",unit);
                        updateUnit.put("type",1);
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, updateUnit);

                    }

                    // Kept in a field because the 5-second snapshot and the impedance result both
                    // copy it later.
                    _temperature = temperature;
                    if (_weightData != null) {
                        _weightData.temperature = temperature;
                    }
                } else if (package_type == 0xA6) {
                    //阻抗数据
                    double adc1 = (double) obj.get("adc1");
                    int unit = (int)obj.get("unit");
                    ICConstant.ICWeightUnit u = ICConstant.ICWeightUnit.valueOf(unit);
                    if (u != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = u;
                        HashMap updateUnit = new HashMap();
                        updateUnit.put("unit",unit);
                        updateUnit.put("type",1);
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, updateUnit);

                    }

                    // Impedance is applied only while a measurement is open. After a final post
                    // _weightData is null, or _isCall is set when the 5-second timer posted it, so
                    // later impedance packets are ignored.
                    if (_weightData != null && !_isCall) {
                        // The raw impedance is stored and BMI recalculated before deciding whether
                        // body composition can be computed.
                        _weightData.imp = adc1;
                        Integer sex = userInfo.sex.ordinal();
                        Integer height = userInfo.height;
                        Integer age = userInfo.age;
                        double weight_kg =  _weightData.weight_kg ;
                        double adc = _weightData.imp;
                        // BMI needs only weight and height, so it is filled in even when the
                        // impedance is zero.
                        _weightData.bmi = ICAlgorithmManager.getBMI(weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                        // A positive impedance yields full body composition; zero or a negative
                        // value gives a weight-only final result.
                        if (adc1 > 0) {
                            // The impedance result replaces the 5-second fallback, so the timer is
                            // stopped to avoid a second stable post.
                            if (_delayTimer != null) {
                                _delayTimer.stop();
                                _delayTimer=null;
                            }
                            _weightData.isStabilized = true;
                            _weightData.temperature =this._temperature;
                            _weightData.time = System.currentTimeMillis()/1000;
                            _weightData.imp =adc;
                            _weightData.bmi = ICAlgorithmManager.getBMI(weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            // Every metric gets the impedance truncated to int (for example 512.7
                            // becomes 512) and the sex, bfaType and peopleType as enum ordinals,
                            // along with age, weight and height.
                            _weightData.bodyFatPercent = ICAlgorithmManager.getBodyFatPercent((int)adc,sex,age,weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            _weightData.subcutaneousFatPercent = ICAlgorithmManager.getSubcutaneousFatPercent((int)adc,sex,age,weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            _weightData.visceralFat = ICAlgorithmManager.getVisceralFat((int)adc,sex,age,weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            _weightData.musclePercent = ICAlgorithmManager.getMusclePercent((int)adc,sex,age,weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            _weightData.bmr = ICAlgorithmManager.getBMR((int)adc,sex,age,weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            _weightData.boneMass = ICAlgorithmManager.getBoneMass((int)adc,sex,age,weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            _weightData.moisturePercent = ICAlgorithmManager.getMoisturePercent((int)adc,sex,age,weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            // The physical age comes back as a boxed number and is stored as its
                            // int value.
                            _weightData.physicalAge = ICAlgorithmManager.getPhysicalAge((int)adc,sex,age,weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal()).intValue();
                            _weightData.proteinPercent = ICAlgorithmManager.getProtein((int)adc,sex,age,weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());
                            _weightData.smPercent = ICAlgorithmManager.getSkeletalMuscle((int)adc,sex,age,weight_kg,height, userInfo.bfaType.ordinal(),userInfo.peopleType.ordinal());

                             // Marks the measurement as finished before posting, so later
                             // impedance or temperature packets in this batch are ignored.
                             _isCall = true;
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                            // Clearing _weightData closes the measurement. A fresh center object
                            // then re-enables the A0/A4/C0/C4 center packets, which need both it
                            // and _stableWeightData.
                            _weightData = null;
                            _weightCenterData = new ICWeightCenterData();
                        } else {
                            //无阻抗，直接上报体重
                            if (_delayTimer != null) {
                                // Same shutdown as the impedance branch: cancel the fallback, mark
                                // the result final and post it, then start a new balance object.
                                _delayTimer.stop();
                                _delayTimer=null;
                            }
                            // With _isCall set and _weightData null, the next weight packet starts
                            // over from a new object.
                            _isCall = true;
                            _weightData.isStabilized = true;
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                            _weightData = null;
                            _weightCenterData = new ICWeightCenterData();
                        }
                    }
                } else if (package_type == 0XA8) {
                    //历史数据
                    int precision_lb = (int) obj.get("precision_lb");
                    // 0xA8 is a stored record read from the scale; it is posted on its own and
                    // does not touch the live measurement fields.
                    int precision_kg = (int) obj.get("precision_kg");
                    double weight_st_lb = (double) obj.get("weight_st_lb");
                    int weight_st = (int) obj.get("weight_st");
                    double weight_lb = (double) obj.get("weight_lb");
                    int weight_g = (int) obj.get("weight_g");
                    double weight_kg = (double) obj.get("weight_kg");
                    int kg_scale_division = (int) obj.get("kg_scale_division");
                    int lb_scale_division = (int) obj.get("lb_scale_division");
                    // The record's time comes from the packet, not the phone clock, unlike the
                    // live weight posts.
                    int time = (int) obj.get("time");
                    int hr = (int) obj.get("hr");
                    int adc = (int) obj.get("adc");
                    int dianji = (int) obj.get("dianji");

                    int unit = (int)obj.get("unit");
                    ICConstant.ICWeightUnit u = ICConstant.ICWeightUnit.valueOf(unit);
                    if (u != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = u;
                        HashMap updateUnit = new HashMap();
                        updateUnit.put("unit",unit);
                        updateUnit.put("type",1);
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, updateUnit);

                    }

                    // A new history object is built per record and posted directly, so no clone is
                    // needed.
                    ICWeightHistoryData historyData = new ICWeightHistoryData();
                    historyData.weight_g = weight_g;
                    historyData.weight_kg = weight_kg;
                    historyData.weight_lb = weight_lb;
                    historyData.weight_st = weight_st;
                    historyData.weight_st_lb = weight_st_lb;
                    historyData.hr = hr;
                    historyData.time = time;
                    historyData.precision_kg = precision_kg;
                    historyData.precision_lb = precision_lb;
                    // As in live readings, the st:lb precision reuses the lb precision.
                    historyData.precision_st_lb = precision_lb;
                    historyData.kg_scale_division = kg_scale_division;
                    historyData.lb_scale_division = lb_scale_division;
                    // Same electrode mapping as live readings: dianji 1 means 8 electrodes,
                    // anything else 4.
                    historyData.electrode = dianji==1?8:4;

                    // Balance data is attached only when the decoded map has a "center" key; it
                    // then also holds the left and right weight keys read below.
                    if (obj.containsKey("center")) {
                        double left_weight_kg = (double) obj.get("weight_kg_l");
                        double left_weight_lb = (double) obj.get("weight_lb_l");
                        int left_weight_st = (int) obj.get("weight_st_l");
                        double left_weight_st_lb = (double) obj.get("weight_st_lb_l");
                        double right_weight_kg = (double) obj.get("weight_kg_r");
                        double right_weight_lb = (double) obj.get("weight_lb_r");
                        int right_weight_st = (int) obj.get("weight_st_r");
                        double right_weight_st_lb = (double) obj.get("weight_st_lb_r");
                        int precision = (int) obj.get("precision");
                        int weight_percent_left = (int) obj.get("weight_percent_l");
                        int weight_percent_right = (int) obj.get("weight_percent_r");
                        int weight_g_left = (int) obj.get("weight_g_l");
                        int weight_g_right = (int) obj.get("weight_g_r");
                        int kg_scale_divisions = (int) obj.get("kg_scale_division");
                        int lb_scale_divisions = (int) obj.get("lb_scale_division");

                        ICWeightCenterData centerData = new ICWeightCenterData();
                        // The record carries one precision value, used for both kg and lb.
                        centerData.precision_lb = precision;
                        centerData.precision_kg = precision;
                        centerData.kg_scale_division = kg_scale_divisions;
                        centerData.lb_scale_division = lb_scale_divisions;
                        centerData.left_weight_g = weight_g_left;
                        centerData.right_weight_g = weight_g_right;
                        centerData.leftPercent = weight_percent_left;
                        centerData.rightPercent = weight_percent_right;
                        centerData.left_weight_lb = left_weight_lb;
                        centerData.left_weight_kg = left_weight_kg;
                        centerData.left_weight_st = left_weight_st;
                        centerData.left_weight_st_lb = left_weight_st_lb;
                        centerData.right_weight_lb = right_weight_lb;
                        centerData.right_weight_kg = right_weight_kg;
                        centerData.right_weight_st = right_weight_st;
                        centerData.right_weight_st_lb = right_weight_st_lb;
                        // Balance data in a record is always marked stable.
                        centerData.isStabilized = true;
                        historyData.centerData = centerData;
                    }
                    // Posted as a standalone event; history records do not reset or open a live
                    // measurement.
                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, historyData);
                } else if (package_type == 0XA0) {
                    //中心点（未稳定）
                    double left_weight_kg = (double) obj.get("weight_kg_l");
                    // 0xA0 is an unstable left/right balance reading; only the left kg, percents,
                    // grams and precision from the packet are used, and the right side is derived
                    // from the stable total.
                    double left_weight_lb = (double) obj.get("weight_lb_l");
                    int left_weight_st = (int) obj.get("weight_st_l");
                    double left_weight_st_lb = (double) obj.get("weight_st_lb_l");
                    double right_weight_kg = (double) obj.get("weight_kg_r");
                    double right_weight_lb = (double) obj.get("weight_lb_r");
                    int right_weight_st = (int) obj.get("weight_st_r");
                    double right_weight_st_lb = (double) obj.get("weight_st_lb_r");
                    int precision = (int) obj.get("precision");
                    int weight_percent_left = (int) obj.get("weight_percent_l");
                    int weight_percent_right = (int) obj.get("weight_percent_r");
                    int weight_g_left = (int) obj.get("weight_g_l");
                    int weight_g_right = (int) obj.get("weight_g_r");
                    int kg_scale_division = (int) obj.get("kg_scale_division");
                    int lb_scale_division = (int) obj.get("lb_scale_division");
                    // Without a balance object and a stable weight, which happens before the first
                    // final post, after a stable balance packet or after a new settling reading,
                    // the map is skipped and the loop goes on.
                    if (_weightCenterData == null || _stableWeightData == null) {
                        continue;
                    }
                    // 过滤
                    if (Math.abs(left_weight_kg - _weightCenterData.left_weight_kg) < 0.001) {
                        // A left weight within 0.001 kg of the last posted one is treated as a
                        // repeat; the break ends the rest of this decoded batch.
                        break;
                    }
                    // The right side is the stable total minus the left, so the two always add up
                    // to it; for example 70.0 kg with 33.5 kg on the left gives 36.5 kg on the
                    // right.
                    double weight_kg = _stableWeightData.weight_kg - left_weight_kg;
                    _weightCenterData.left_weight_g = weight_g_left;
                    _weightCenterData.right_weight_g = weight_g_right;
                    // The 0xA0 and 0xA4 paths store a kg scale division of 0, while 0xC0 and 0xC4
                    // store 3; the lb division comes from the stable weight.
                    _weightCenterData.kg_scale_division = 0;
                    _weightCenterData.lb_scale_division = _stableWeightData.lb_scale_division;
                    _weightCenterData.isStabilized = false;
                    _weightCenterData.time = System.currentTimeMillis() / 1000;
                    _weightCenterData.leftPercent = weight_percent_left;
                    _weightCenterData.rightPercent = weight_percent_right;
                    _weightCenterData.left_weight_kg = left_weight_kg;
                    _weightCenterData.right_weight_kg = weight_kg;
                    // The left pounds come from converting the left kg at the stable weight's lb
                    // precision, and the right pounds are the stable pound total minus that, so
                    // the lb split also adds up to the total.
                    double lb = ICCommon.kg2lb(left_weight_kg, _stableWeightData.precision_lb);
                    double rightLB = _stableWeightData.weight_lb - lb;
                    // Each side's pounds are split into stones and leftover pounds with toStLb.
                    List stlb = this.toStLb(rightLB);
                    int right_weight_st1 = (int) stlb.get(0);
                    double right_weight_st_lb1 = (double) stlb.get(1);
                    stlb = this.toStLb(lb);
                    int left_weight_st1 = (int) stlb.get(0);
                    double left_weight_st_lb1 = (double) stlb.get(1);
                    _weightCenterData.left_weight_lb = lb;
                    _weightCenterData.right_weight_lb = rightLB;
                    _weightCenterData.left_weight_st = left_weight_st1;
                    _weightCenterData.right_weight_st = right_weight_st1;
                    _weightCenterData.left_weight_st_lb = left_weight_st_lb1;
                    _weightCenterData.right_weight_st_lb = right_weight_st_lb1;
                    // The kg precision comes from the packet, but the lb and st:lb precisions
                    // follow the stable weight that the lb values were derived from.
                    _weightCenterData.precision_kg = precision;
                    _weightCenterData.precision_lb = _stableWeightData.precision_lb;
                    _weightCenterData.precision_st_lb = _stableWeightData.precision_st_lb;
                    // The object itself stays in place so the next unstable packet can be filtered
                    // against this left weight.
                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightCenterData.clone());
                } else if (package_type == 0XA4) {
                    //中心点（稳定）
                    double left_weight_kg = (double) obj.get("weight_kg_l");
                    // 0xA4 is the stable balance reading: the same calculation as 0xA0 without the
                    // repeat filter, and marked stable.
                    double left_weight_lb = (double) obj.get("weight_lb_l");
                    int left_weight_st = (int) obj.get("weight_st_l");
                    double left_weight_st_lb = (double) obj.get("weight_st_lb_l");
                    double right_weight_kg = (double) obj.get("weight_kg_r");
                    double right_weight_lb = (double) obj.get("weight_lb_r");
                    int right_weight_st = (int) obj.get("weight_st_r");
                    double right_weight_st_lb = (double) obj.get("weight_st_lb_r");
                    int precision = (int) obj.get("precision");
                    int weight_percent_left = (int) obj.get("weight_percent_l");
                    int weight_percent_right = (int) obj.get("weight_percent_r");
                    int weight_g_left = (int) obj.get("weight_g_l");
                    int weight_g_right = (int) obj.get("weight_g_r");
                    int kg_scale_division = (int) obj.get("kg_scale_division");
                    int lb_scale_division = (int) obj.get("lb_scale_division");
                    // Same guard as the unstable path; once a stable balance has been posted, the
                    // null object makes this skip until the next impedance-driven final result.
                    if (_weightCenterData == null || _stableWeightData == null) {
                        continue;
                    }
                    double weight_kg = _stableWeightData.weight_kg - left_weight_kg;
                    _weightCenterData.left_weight_g = weight_g_left;
                    _weightCenterData.right_weight_g = weight_g_right;
                    _weightCenterData.kg_scale_division = 0;
                    _weightCenterData.lb_scale_division = _stableWeightData.lb_scale_division;
                    _weightCenterData.isStabilized = true;
                    _weightCenterData.time = System.currentTimeMillis() / 1000;
                    _weightCenterData.leftPercent = weight_percent_left;
                    _weightCenterData.rightPercent = weight_percent_right;
                    _weightCenterData.left_weight_kg = left_weight_kg;
                    _weightCenterData.right_weight_kg = weight_kg;
                    double lb = ICCommon.kg2lb(left_weight_kg, _stableWeightData.precision_lb);
                    double rightLB = _stableWeightData.weight_lb - lb;
                    List stlb = this.toStLb(rightLB);
                    int right_weight_st1 = (int) stlb.get(0);
                    double right_weight_st_lb1 = (double) stlb.get(1);
                    stlb = this.toStLb(lb);
                    int left_weight_st1 = (int) stlb.get(0);
                    double left_weight_st_lb1 = (double) stlb.get(1);
                    _weightCenterData.left_weight_lb = lb;
                    _weightCenterData.right_weight_lb = rightLB;
                    _weightCenterData.left_weight_st = left_weight_st1;
                    _weightCenterData.right_weight_st = right_weight_st1;
                    _weightCenterData.left_weight_st_lb = left_weight_st_lb1;
                    _weightCenterData.right_weight_st_lb = right_weight_st_lb1;
                    _weightCenterData.precision_kg = precision;
                    _weightCenterData.precision_lb = _stableWeightData.precision_lb;
                    _weightCenterData.precision_st_lb = _stableWeightData.precision_st_lb;
                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightCenterData.clone());
                    // Dropping the object ends balance handling for this measurement, so later
                    // 0xA0/0xA4/0xC0/0xC4 packets are skipped.
                    _weightCenterData = null;
                } else if (package_type == 0XC0) {
                    //中心点（未稳定）
                    double left_weight_kg = (double) obj.get("weight_kg_l");
                    // 0xC0 repeats the 0xA0 handling, including the 0.001 kg repeat filter, except
                    // that the kg scale division is stored as 3.
                    double left_weight_lb = (double) obj.get("weight_lb_l");
                    int left_weight_st = (int) obj.get("weight_st_l");
                    double left_weight_st_lb = (double) obj.get("weight_st_lb_l");
                    double right_weight_kg = (double) obj.get("weight_kg_r");
                    double right_weight_lb = (double) obj.get("weight_lb_r");
                    int right_weight_st = (int) obj.get("weight_st_r");
                    double right_weight_st_lb = (double) obj.get("weight_st_lb_r");
                    int precision = (int) obj.get("precision");
                    int weight_percent_left = (int) obj.get("weight_percent_l");
                    int weight_percent_right = (int) obj.get("weight_percent_r");
                    int weight_g_left = (int) obj.get("weight_g_l");
                    int weight_g_right = (int) obj.get("weight_g_r");
                    int kg_scale_division = (int) obj.get("kg_scale_division");
                    int lb_scale_division = (int) obj.get("lb_scale_division");
                    if (_weightCenterData == null || _stableWeightData == null) {
                        continue;
                    }
                    // 过滤
                    if (Math.abs(left_weight_kg - _weightCenterData.left_weight_kg) < 0.001) {
                        break;
                    }
                    double weight_kg = _stableWeightData.weight_kg - left_weight_kg;
                    _weightCenterData.left_weight_g = weight_g_left;
                    _weightCenterData.right_weight_g = weight_g_right;
                    // 3 here versus 0 in the 0xA0 path is the only field that differs between the
                    // two unstable balance kinds.
                    _weightCenterData.kg_scale_division = 3;
                    _weightCenterData.lb_scale_division = _stableWeightData.lb_scale_division;
                    _weightCenterData.isStabilized = false;
                    _weightCenterData.time = System.currentTimeMillis() / 1000;
                    _weightCenterData.leftPercent = weight_percent_left;
                    _weightCenterData.rightPercent = weight_percent_right;
                    _weightCenterData.left_weight_kg = left_weight_kg;
                    _weightCenterData.right_weight_kg = weight_kg;
                    double lb = ICCommon.kg2lb(left_weight_kg, _stableWeightData.precision_lb);
                    double rightLB = _stableWeightData.weight_lb - lb;
                    List stlb = this.toStLb(rightLB);
                    int right_weight_st1 = (int) stlb.get(0);
                    double right_weight_st_lb1 = (double) stlb.get(1);
                    stlb = this.toStLb(lb);
                    int left_weight_st1 = (int) stlb.get(0);
                    double left_weight_st_lb1 = (double) stlb.get(1);
                    _weightCenterData.left_weight_lb = lb;
                    _weightCenterData.right_weight_lb = rightLB;
                    _weightCenterData.left_weight_st = left_weight_st1;
                    _weightCenterData.right_weight_st = right_weight_st1;
                    _weightCenterData.left_weight_st_lb = left_weight_st_lb1;
                    _weightCenterData.right_weight_st_lb = right_weight_st_lb1;
                    _weightCenterData.precision_kg = precision;
                    _weightCenterData.precision_lb = _stableWeightData.precision_lb;
                    _weightCenterData.precision_st_lb = _stableWeightData.precision_st_lb;
                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightCenterData.clone());
                } else if (package_type == 0XC4) {
                    //中心点（稳定）
                    double left_weight_kg = (double) obj.get("weight_kg_l");
                    // 0xC4 repeats the 0xA4 stable handling, with the kg scale division stored as
                    // 3.
                    double left_weight_lb = (double) obj.get("weight_lb_l");
                    int left_weight_st = (int) obj.get("weight_st_l");
                    double left_weight_st_lb = (double) obj.get("weight_st_lb_l");
                    double right_weight_kg = (double) obj.get("weight_kg_r");
                    double right_weight_lb = (double) obj.get("weight_lb_r");
                    int right_weight_st = (int) obj.get("weight_st_r");
                    double right_weight_st_lb = (double) obj.get("weight_st_lb_r");
                    int precision = (int) obj.get("precision");
                    int weight_percent_left = (int) obj.get("weight_percent_l");
                    int weight_percent_right = (int) obj.get("weight_percent_r");
                    int weight_g_left = (int) obj.get("weight_g_l");
                    int weight_g_right = (int) obj.get("weight_g_r");
                    int kg_scale_division = (int) obj.get("kg_scale_division");
                    int lb_scale_division = (int) obj.get("lb_scale_division");
                    if (_weightCenterData == null || _stableWeightData == null) {
                        continue;
                    }
                    double weight_kg = _stableWeightData.weight_kg - left_weight_kg;
                    _weightCenterData.left_weight_g = weight_g_left;
                    _weightCenterData.right_weight_g = weight_g_right;
                    // Same value as the 0xC0 path, distinguishing this pair from 0xA0/0xA4.
                    _weightCenterData.kg_scale_division = 3;
                    _weightCenterData.lb_scale_division = _stableWeightData.lb_scale_division;
                    _weightCenterData.isStabilized = true;
                    _weightCenterData.time = System.currentTimeMillis() / 1000;
                    _weightCenterData.leftPercent = weight_percent_left;
                    _weightCenterData.rightPercent = weight_percent_right;
                    _weightCenterData.left_weight_kg = left_weight_kg;
                    _weightCenterData.right_weight_kg = weight_kg;
                    double lb = ICCommon.kg2lb(left_weight_kg, _stableWeightData.precision_lb);
                    double rightLB = _stableWeightData.weight_lb - lb;
                    List stlb = this.toStLb(rightLB);
                    int right_weight_st1 = (int) stlb.get(0);
                    double right_weight_st_lb1 = (double) stlb.get(1);
                    stlb = this.toStLb(lb);
                    int left_weight_st1 = (int) stlb.get(0);
                    double left_weight_st_lb1 = (double) stlb.get(1);
                    _weightCenterData.left_weight_lb = lb;
                    _weightCenterData.right_weight_lb = rightLB;
                    _weightCenterData.left_weight_st = left_weight_st1;
                    _weightCenterData.right_weight_st = right_weight_st1;
                    _weightCenterData.left_weight_st_lb = left_weight_st_lb1;
                    _weightCenterData.right_weight_st_lb = right_weight_st_lb1;
                    _weightCenterData.precision_kg = precision;
                    _weightCenterData.precision_lb = _stableWeightData.precision_lb;
                    _weightCenterData.precision_st_lb = _stableWeightData.precision_st_lb;
                    this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightCenterData.clone());
                    // As with 0xA4, this closes balance handling until the next final result
                    // creates a new object.
                    _weightCenterData = null;
                }
            }
            // A complete packet that decodes to nothing is logged with its raw bytes in hex.
            if (lists.size() == 0) {
                ICLoggerHandler.logWarn(this.device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packet_data.data));
            }
        } else if (packet_data.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            //效验错误
            ICLoggerHandler.logWarn(this.device.getMacAddr(), "verify data error");
        }
    }

    /**
     * Sends the phone clock to the scale as Unix seconds; it is called once notifications are
     * enabled during characteristic discovery.
     */
    void updateTime() {
        ICLoggerHandler.logInfo(this.device.getMacAddr(), "update time");
        HashMap dict = new HashMap();
        dict.put("device_type", 0x20);
        // Whole seconds since the epoch, cast to int to match the command's time field.
        int time = (int) (System.currentTimeMillis() / 1000);
        dict.put("time", time);
        // Command type 6 builds the time command; encodeData returns a list and only its first
        // byte array is written.
        byte[] writeData = (byte[]) this._protocolHandler.encodeData(dict, 6).get(0);
        this.writeData(writeData, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    /**
     * Builds command type 3 from the unit's numeric value and writes the first encoded packet with
     * response.
     */
    private void updateUnit(ICConstant.ICRulerUnit unit) {
        ICLoggerHandler.logInfo(this.device.getMacAddr(), "update weight unit:%s", unit);
        HashMap dict = new HashMap();
        dict.put("unit", unit.getValue());
        byte[] writeData = (byte[]) this._protocolHandler.encodeData(dict, 3).get(0);
        this.writeData(writeData, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    /**
     * Builds command type 2 from the mode's numeric value and writes the first encoded packet with
     * response.
     */
    private void updateMode(ICConstant.ICRulerMeasureMode mode) {
        ICLoggerHandler.logInfo(this.device.getMacAddr(), "update mode :%s", mode);
        HashMap dict = new HashMap();
        dict.put("type", mode.getValue());
        byte[] writeData = (byte[]) this._protocolHandler.encodeData(dict, 2).get(0);
        this.writeData(writeData, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    @Override
    public void onBleStateChange(ICConstant.ICBleState state) {
        // Any change in the Bluetooth adapter state ends the worker, whatever the new state is.
        this.postWorkerOver();
    }

    @Override
    public void onConnectState(ICConstant.ICDeviceConnectState connectState, Exception e) {
        // Only the Connected state moves discovery forward; every other state is handled as a
        // disconnect.
        if (connectState == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            //已连接，查找服务
            this.discoverServices();
        } else {
            // Stopping the timer here keeps a stable weight from being posted after the link is
            // gone.
            if (this._delayTimer !=null){
                this._delayTimer.stop();
                this._delayTimer=null;
            }

            //断开连接
            this._bStabilized = false;
            // The worker is reported finished before the Disconnected event is posted.
            this.postWorkerOver();
            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    /**
     * The service list is not checked; discovery goes straight to the characteristics of
     * SERVICE_UUID, whose result arrives in onDiscoverCharacteristics.
     */
    @Override
    public void onDiscoverServices(List<String> list, Exception e) {
        //查找到服务特征
        this.discoverCharacteristics(SERVICE_UUID);
    }

    /**
     * Notifications must be on before the time is written and Connected is posted, so weight data
     * can flow as soon as the caller sees the connection.
     */
    @Override
    public void onDiscoverCharacteristics(String uuid, List<ICBleCharacteristicModel> list, Exception e) {
        //查找到服务下所有特征的回调
        if (uuid.equalsIgnoreCase(SERVICE_UUID)) {
            //开启通知
            this.setNotify(true, SERVICE_UUID, CHARACTERISTICS_NOTIFY_UUID);
            //写入时间
            this.updateTime();
            // Connected is posted for the connected path only after setup; the broadcast path
            // posts it in initWorker.
            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onUploadData(byte[] data, String serviceUuid, ICBleCharacteristicModel characteristicModel, Exception e) {
        // Chunks from other services are dropped; each accepted chunk goes into the protocol
        // handler, which returns the current packet state for handlePacketData.
        if (serviceUuid.equalsIgnoreCase(SERVICE_UUID)) {
            // addData may return a packet still in progress, which handlePacketData leaves alone
            // until it is complete.
            ICBleProtocolPacketData packet_data = this._protocolHandler.addData(data);
            this.handlePacketData(packet_data, characteristicModel.characteristic);
        }
    }

    @Override
    public void onUpdateUserInfo(ICUserInfo newInfo, ICUserInfo oldInfo) {
        // User info changes need no action from the scale, so only the base handling runs.
        super.onUpdateUserInfo(newInfo, oldInfo);
    }

    @Override
    public void onSettingCmdEvent(Integer sequenceNumber, ICSettingPublishEvent.ICSettingPublishCode code, Object dict) {
        // Every setting command gets the not-supported reply, whatever its code or payload.
        this.self.postFeedBackSettingEvent(sequenceNumber, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
    }

    @Override
    public void stop() {
        // A broadcast scale has no link to close, so stopping means flagging bStop, ending the
        // scan and reporting the worker finished; connected scales use the base stop.
        if (this.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            this.bStop = true;
            this.stopScan();
            this.postWorkerOver();
        } else {
            super.stop();
        }
    }

    @Override
    public void onScanDevice(ICBleUScanDeviceModel model) {
        // Advertisements without manufacturer data are ignored; otherwise the bytes go through the
        // same addData and handlePacketData path as notifications.
        if (model.manfactureData != null){
            ICBleProtocolPacketData packet_data = this._protocolHandler.addData(model.manfactureData);
            this.handlePacketData(packet_data, "A");
        }
    }
}
