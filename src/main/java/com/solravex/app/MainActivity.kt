/*
 * Hosts the Flutter UI and connects it to native code through three method channels: one for back
 * navigation, one for step-count queries, and a general one for Bluetooth and location checks, the
 * watch and the body fat scale. On creation it initializes Watch and starts and binds the step
 * counter service, and onDestroy releases that binding. Calls from Dart are routed by comparing
 * method name strings. Queries answer through result.success, while device events are pushed back
 * later through invokeMethod on methodChannel from listener callbacks. The Bluetooth-enable screen
 * and the location settings screen are launched for a result with request codes 800 and 801, and
 * onActivityResult reports a GPS change back to Dart.
 */
package com.solravex.app

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.ArrayMap
import android.util.Log
import com.alibaba.fastjson.JSON
import com.jianfei.todaystepcounter.TodayStepService
import com.solravex.app.kf53.WebViewActivity
import com.today.step.lib.ISportStepInterface
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {

    /**
     * Carries most calls and every device event. It is null until configureFlutterEngine runs, so
     * a listener callback that fires earlier is dropped by the safe calls.
     */
    var methodChannel: MethodChannel? = null
    /**
     * Forwards back presses to Dart and receives navigation requests from it.
     */
    var methodChannelBack: MethodChannel? = null
    /**
     * Answers only the f2n_step_num query.
     */
    var methodChannelStepNum: MethodChannel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Watch gets the application context, which outlives this activity. stepNum then starts
        // and binds the step service, so todayStepServiceConnection is set before any step query
        // can be handled.
        Watch.init(applicationContext)
        stepNum()
    }

    override fun onDestroy() {
        // Releases the binding made in stepNum. Because the service was also started with
        // startService, unbinding alone does not stop it.
        todayStepServiceConnection?.let { unbindService(it) }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // super is not called, so a back press never finishes the activity here; Dart decides, and
        // can answer with f2n_activity_finish on the back channel.
        methodChannelBack?.invokeMethod("n2f_on_back_pressed", "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 800 is used both by showBLEDialog and by the GPS dialog button. Nothing is
        // reported to Dart for it, whether Bluetooth ends up on or off.
        if (requestCode == 800) {
            if (!isBLEEnabled()) {
                return
            }
        }

        // Code 801 comes only from f2n_open_gps_setting. On API 23+, Dart receives result true if
        // GPS is now on; if it is still off, nothing is sent.
        if (requestCode == 801 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Created lazily and shared with the location check in the general channel handler.
            if (locationManager == null) {
                locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            }
            if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val map = ArrayMap<String, Any>()
                map["result"] = true
                methodChannel?.invokeMethod("f2n_open_gps_setting_result", map)
            }
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Registers the generated plugins on this engine, so Dart plugins work alongside the
        // custom channels.
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        methodChannelBack = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.yaohealth.native_back")
        // Neither branch replies on result.
        methodChannelBack!!.setMethodCallHandler { call, result ->
            if (call.method.equals("f2n_go_custom_server_activity")) {
                startActivity(Intent(this@MainActivity, WebViewActivity::class.java))
            }
            if (call.method.equals("f2n_activity_finish")) {
                finish()
            }
        }

        methodChannelStepNum = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.yaohealth.native_step_num")
        methodChannelStepNum!!.setMethodCallHandler { call, result ->
            if (call.method.equals("f2n_step_num")) {
                // If the connection is null, no reply is sent. The key is spelled "setpNum", and
                // Dart must read that exact key; the value stays 0 until the bind completes.
                if (todayStepServiceConnection != null) {
                    val map = ArrayMap<String, Any?>()
                    map["setpNum"] = todayStepServiceConnection?.getStepNum()
                    result.success(map)
                }
            }
        }

        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.yaohealth.native")
        // Every call runs through all the checks in order: the Bluetooth and location check,
        // watch, bodyFatScale, and then the GPS settings request. A name matches at most one of
        // them.
        methodChannel!!.setMethodCallHandler { call, result ->

            if (call.method.equals("f2n_checkBluetoothLocationIsOpen")) {
                // This opens the system Bluetooth enable request. The GPS check below runs
                // independently, so both prompts can appear together, and Dart gets no reply
                // either way.
                if (!isBLEEnabled()) {
                    showBLEDialog()
                }
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (locationManager == null) {
                        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    }

                    if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser()
                    }
                }

            }
            // Each helper ignores names it does not know, so every call passes through both of
            // them.
            watch(call, result)
            bodyFatScale(call, result)

            if (call.method == "f2n_open_gps_setting") {
                val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // Request code 801 routes the return from settings to the GPS branch of
                // onActivityResult.
                startActivityForResult(intent, 801)
            }
        }
    }

    private fun bodyFatScale(call: MethodCall, result: MethodChannel.Result) {

        if (call.method.equals("f2n_bodyfatscale_init")) {
            // All four values are read as String, so Dart must send them as strings. Birthday,
            // height and sex are required, but weight may be null and is passed on unchanged.
            val birthday: String? = call.argument("birthday")
            val height: String? = call.argument("height")
            val sex: String? = call.argument("sex")
            val weight: String? = call.argument("weight")

            if (birthday != null && height != null && sex != null) {
                BodyFatScale.init(
                    this,
                    birthday,
                    height,
                    sex,
                    weight,
                    object : OnBleDataListener {
                        override fun onDataCallback(map: Map<String, Any>) {
                            Log.i(
                                "test123",
                                "onDataCallback  n2f_result_bodyFatScaleDataCallback ${
                                    JSON.toJSON(
                                        map
                                    )
                                }"
                            )
                            // Each measurement map is logged as JSON and then forwarded to Dart
                            // unchanged.
                            methodChannel?.invokeMethod("n2f_result_bodyFatScaleDataCallback", map)
                        }

                        override fun onConectListener(map: Map<String, String>) {
                            methodChannel?.invokeMethod("n2f_result_bodyFatScaleConnect", map)
                        }
                    })
            }
            return
        }
        if (call.method.equals("f2n_bodyfatscale_scanner")) {
            // Found devices arrive one per callback, each as a name and address pair; either value
            // may be null.
            BodyFatScale.scanner(
                object : OnDeviceItemResultListener {
                    override fun onResult(name: String?, address: String?) {
                        val map = ArrayMap<String, Any?>()
                        map["name"] = name
                        map["address"] = address
                        methodChannel?.invokeMethod("n2f_result_bodyfatscaleDevice", map)
                    }
                })
            return
        }
        if (call.method.equals("f2n_bodyfatscale_stopScanner")) {
            // There is no return here, so the checks below also run, but none of them matches this
            // name.
            BodyFatScale.stopScnner()
        }
        if (call.method.equals("f2n_bodyfatscale_addDevice")) {
            val address: String? = call.argument("address")
            if (address != null) {
                // The callback's address parameter shadows the outer one. The event reports the
                // address the callback supplies and drops the name.
                BodyFatScale.addDevice(address, object: OnDeviceItemResultListener {
                    override fun onResult(name: String?, address: String?) {
                        val map = ArrayMap<String, Any?>()
                        map["address"] = address
                        methodChannel?.invokeMethod("n2f_result_addDeviceSuccess", map)
                    }
                })
            }
        }
        if (call.method.equals("f2n_bodyfatscale_removeDevice")) {
            val address: String? = call.argument("address")
            if (address != null) {
                BodyFatScale.removeDevice(address)
            }
        }
    }

    /**
     * Each branch returns once handled. Only f2n_watch_connect_status and f2n_watch_version send a
     * reply through result.success; the other commands send none.
     */
    private fun watch(call: MethodCall, result: MethodChannel.Result) {

        if (call.method.equals("f2n_watch_scanner")) {
            Watch.scanner(
                object : OnDeviceItemResultListener {
                    override fun onResult(name: String?, address: String?) {
                        val map = ArrayMap<String, Any?>()
                        map["name"] = name
                        map["address"] = address
                        methodChannel?.invokeMethod("n2f_result_watchDevice", map)
                    }
                })
            return
        }
        if (call.method.equals("f2n_watch_stopScanner")) {
            Watch.stopScanner()
            return
        }
        if (call.method.equals("f2n_watch_connect")) {
            val address: String? = call.argument("address")
            val userId: String? = call.argument("userId")
            // userId may be null and is passed on as it is. Connection state and data later arrive
            // as n2f_result_watchConect and n2f_result_watchDataCallback events.
            if (address != null) {
                Watch.connect(
                    address,
                    userId,
                    object : OnBleDataListener {
                        override fun onConectListener(map: Map<String, String>) {
                            methodChannel?.invokeMethod("n2f_result_watchConect", map)
                        }

                        override fun onDataCallback(map: Map<String, Any>) {
                            methodChannel?.invokeMethod("n2f_result_watchDataCallback", map)
                        }
                    })
            }
            return
        }
        if (call.method.equals("f2n_watch_unbind")) {
            Watch.unBind()
            return
        }
        if (call.method.equals("f2n_watch_disconnect")) {
            Watch.disconnect()
            return
        }
        if (call.method.equals("f2n_watch_refresh")) {
            Watch.refreshData()
            return
        }
        if (call.method.equals("f2n_watch_connect_status")) {
            val map = ArrayMap<String, Any?>()
            map["status"] = Watch.connectStatus()
            result.success(map)
            return
        }
        if (call.method.equals("f2n_watch_version")) {
            val map = ArrayMap<String, Any?>()
            map["version"] = Watch.version()
            result.success(map)
            return
        }
        if (call.method.equals("f2n_watch_default_setting")) {
            Watch.defaultSetting()
            return
        }
        if (call.method.equals("f2n_watch_setTragetMontion")) {
            // The argument key is spelled "tragetMontion", and the Dart side must use that exact
            // key.
            val tragetMontion: Int? = call.argument("tragetMontion")
            if (tragetMontion != null) {
                Watch.setTragetMontion(tragetMontion)
            }
            return
        }
        if (call.method.equals("f2n_watch_notRemind")) {
            val isOpen: Boolean? = call.argument("isOpen")
            val startHour: Int? = call.argument("startHour")
            val startMin: Int? = call.argument("startMin")
            val endHour: Int? = call.argument("endHour")
            val endMin: Int? = call.argument("endMin")
            // All five values are required, and if any is missing the call is ignored. For
            // example, quiet hours from 22:00 to 7:00 pass isOpen true, 22, 0, 7, 0.
            if (isOpen != null && startHour != null && startMin != null && endHour != null && endMin != null) {
                Watch.notRemind(isOpen, startHour, startMin, endHour, endMin)
            }
            return
        }
        if (call.method.equals("f2n_watch_brightScreen")) {
            val brightScreen: Boolean? = call.argument("brightScreen")
            if (brightScreen != null) {
                Watch.brightScreen(brightScreen)
            }
            return
        }
        if (call.method.equals("f2n_watch_heartRate")) {
            val heartRate: Boolean? = call.argument("heartRate")
            if (heartRate != null) {
                Watch.heartRate(heartRate)
            }
            return
        }
        if (call.method.equals("f2n_watch_bloodPressure")) {
            val bloodPressure: Boolean? = call.argument("bloodPressure")
            if (bloodPressure != null) {
                Watch.bloodPressure(bloodPressure)
            }
            return
        }
        if (call.method.equals("f2n_watch_sedentary")) {
            val sedentary: Boolean? = call.argument("sedentary")
            if (sedentary != null) {
                Watch.sedentary(sedentary)
            }
            return
        }
        if (call.method.equals("f2n_watch_clock_list")) {
            val clockList: String? = call.argument("clockList")
            if (clockList != null) {
                // The list is passed through as a single string, without parsing here.
                Watch.clock(clockList)
            }
            return
        }
    }


    var todayService: Intent? = null
    /**
     * startService keeps the service running past unbind. BIND_AUTO_CREATE creates it if it is not
     * already running.
     */
    private fun stepNum() {
        todayService = Intent(this@MainActivity, TodayStepService::class.java)
        startService(todayService)
        todayStepServiceConnection = TodayStepServiceConnection()
        bindService(todayService!!, todayStepServiceConnection!!, Context.BIND_AUTO_CREATE)
    }

    /**
     * Non-null from onCreate onward; only its step interface becomes available later.
     */
    var todayStepServiceConnection: TodayStepServiceConnection? = null

    /**
     * iSportStepInterface is set in onServiceConnected and cleared when the service dies. It is
     * null until the bind completes.
     */
    class TodayStepServiceConnection: ServiceConnection {

        var iSportStepInterface: ISportStepInterface? = null
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            iSportStepInterface = ISportStepInterface.Stub.asInterface(service)
        }

        /**
         * Returns 0 both before the bind completes and after the service disconnects, so a reply
         * of 0 can also mean no service.
         */
        fun getStepNum(): Int {
            if (iSportStepInterface == null) {
                return 0
            }
            return iSportStepInterface!!.currentTimeSportStep
        }

        override fun onServiceDisconnected(name: ComponentName) {
            iSportStepInterface = null
        }
    }

    /**
     * False when the device has no Bluetooth adapter (adapter is null) or when the adapter is
     * switched off.
     */
    fun isBLEEnabled() : Boolean {
        val bluetoothManager: BluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter

        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }

     fun showBLEDialog() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // Code 800 leads to onActivityResult, which sends nothing to Dart for it.
        startActivityForResult(enableBtIntent, 800)
    }

    private var locationManager: LocationManager? = null

    /**
     * The dialog cannot be dismissed with back or an outside tap, so the user must choose a
     * button. The positive button opens location settings with code 800, not 801, so returning
     * from there reports nothing to Dart.
     */
    private fun showGPSDisabledAlertToUser() {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage("Android 6.0以上的系统需要授予对设备位置的访问才能扫描蓝牙设备")
            .setCancelable(false)
            .setPositiveButton("打开GPS",
                { dialog, id ->
                    val callGPSSettingIntent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(callGPSSettingIntent, 800)
                })
        alertDialogBuilder.setNegativeButton("取消",
            { dialog, id -> dialog.cancel() })
        val alert: AlertDialog = alertDialogBuilder.create()
        alert.show()
    }
}
