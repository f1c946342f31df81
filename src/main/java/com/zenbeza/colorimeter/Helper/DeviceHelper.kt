/*
 * Keeps app-wide device and measurement settings in a companion object backed by
 * PreferencesManager, using the Application handed to init. DeviceConfig, DeviceInfo, PrefixConfig
 * and the BLE MAC are read from storage once and cached in companion fields. Their setters write
 * to storage first and then replace the cache. Boolean flags, the BLE name, the stored tolerance
 * results and the averaging count are read from storage on every call. init must run before any
 * accessor that touches PreferencesManager, because those accessors dereference the instance with
 * !!.
 */
package com.zenbeza.colorimeter.Helper

import android.app.Application
import android.text.TextUtils
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.entity.DeviceConfig
import com.zenbeza.colorimeter.entity.DeviceInfo
import com.zenbeza.colorimeter.entity.PrefixConfig
import com.zenbeza.colorimeter.entity.tolerance.ColorDifferenceResult
import com.zenbeza.colorimeter.entity.tolerance.LabResult
import com.zenbeza.colorimeter.utils.PreferencesManager

/**
 * Created only through init; the instance carries the Application that the companion's storage
 * calls need.
 */
class DeviceHelper private constructor(private val application: Application) {

    companion object {
        /**
         * Set once by init; any storage accessor called while this is still null throws
         * NullPointerException.
         */
        private var instances: DeviceHelper? = null
        private var deviceConfig: DeviceConfig? = null
        private var deviceInfo: DeviceInfo? = null
        private var prefixConfig: PrefixConfig? = null
        var serviceUUID = ""
        var uuid = ""
        private var bleMac = ""

        /**
         * Repeat calls keep the first Application and ignore later arguments.
         */
        fun init(application: Application) {
            if (instances == null) {
                instances = DeviceHelper(application)
            }
        }

        /**
         * Derived from the live BLE connection state rather than stored: "1" when connected,
         * otherwise an empty string.
         */
        fun getInstrument(): String = if (MyApplication.instance.isBleConnected()) "1" else ""

        fun setInstrument(value: String) {

        }

        /**
         * Falls back to 2 digits when no DeviceConfig can be loaded.
         */
        fun getDecimalDigits(): Int = getDeviceConfig()?.decimalDigits ?: 2

        fun setDecimalDigits(value: Int) {

        }

        /**
         * A null load result is not cached, so storage is queried again on every call until a
         * config has been saved.
         */
        fun getDeviceConfig(): DeviceConfig? {
            if (deviceConfig == null) {
                deviceConfig = PreferencesManager.getInstance(instances!!.application).get(DeviceConfig::class.java)
            }
            return deviceConfig
        }

        /**
         * Passing null also clears the cache, so the next getDeviceConfig goes back to storage.
         */
        fun setDeviceConfig(value: DeviceConfig?) {
            PreferencesManager.getInstance(instances!!.application).put(value)
            deviceConfig = value
        }

        fun getDeviceInfo(): DeviceInfo? {
            if (deviceInfo == null) {
                deviceInfo = PreferencesManager.getInstance(instances!!.application).get(DeviceInfo::class.java)
            }
            return deviceInfo
        }

        fun setDeviceInfo(value: DeviceInfo?) {
            PreferencesManager.getInstance(instances!!.application).put(value)
            deviceInfo = value
        }

        /**
         * Unlike the MAC, the name is not cached and is read from storage on every call.
         */
        fun getBleName(): String {
            return PreferencesManager.getInstance(instances!!.application).get("ble_name", "")
        }

        fun setBleName(value: String) {
            PreferencesManager.getInstance(instances!!.application).put("ble_name", value)
        }

        fun getMac(): String {
            // An empty string means "not loaded yet", so an empty stored MAC is re-read on every
            // call.
            if (TextUtils.isEmpty(bleMac)) {
                bleMac = PreferencesManager.getInstance(instances!!.application).get("bleMac", "")
            }
            return bleMac
        }

        fun setMac(value: String) {
            PreferencesManager.getInstance(instances!!.application).put("bleMac", value)
            bleMac = value
        }


        /**
         * When a config is cached or stored, it is returned; only a missing stored config produces
         * the resource defaults below.
         */
        fun getPrefixConfig(): PrefixConfig? {
            if (prefixConfig == null) {
                prefixConfig = PreferencesManager.getInstance(instances!!.application).get(PrefixConfig::class.java)
                if (prefixConfig == null) {
                    // Default prefixes from resources; not cached, so stored values are re-read next time
                    val config = PrefixConfig()
                    config.type = instances!!.application.getString(R.string.type)
                    config.sample = instances!!.application.getString(R.string.sample)
                    config.mesh = instances!!.application.getString(R.string.mesh)
                    config.colorCard = instances!!.application.getString(R.string.color_no)
                    return config
                }
            }
            return prefixConfig
        }

        fun setPrefixConfig(value: PrefixConfig?) {
            PreferencesManager.getInstance(instances!!.application).put(value)
            prefixConfig = value
        }

        /**
         * Every flag accessor reads its own key on each call and defaults to false when the key
         * was never written.
         */
        fun getVoiceBroadcast(): Boolean {
            return PreferencesManager.getInstance(instances!!.application).get("voiceBroadcast", false)
        }

        fun setVoiceBroadcast(value: Boolean) {
            PreferencesManager.getInstance(instances!!.application).put("voiceBroadcast", value)
        }

        fun getMeasurementTone(): Boolean {
            return PreferencesManager.getInstance(instances!!.application).get("measurementTone", false)
        }

        fun setMeasurementTone(value: Boolean) {
            PreferencesManager.getInstance(instances!!.application).put("measurementTone", value)
        }

        fun getAlarmTone(): Boolean {
            return PreferencesManager.getInstance(instances!!.application).get("alarmTone", false)
        }

        fun setAlarmTone(value: Boolean) {
            PreferencesManager.getInstance(instances!!.application).put("alarmTone", value)
        }

        fun getMeasureVibration(): Boolean {
            return PreferencesManager.getInstance(instances!!.application).get("measureVibration", false)
        }

        fun setMeasureVibration(value: Boolean) {
            PreferencesManager.getInstance(instances!!.application).put("measureVibration", value)
        }

        fun getAlarmVibration(): Boolean {
            return PreferencesManager.getInstance(instances!!.application).get("alarmVibration", false)
        }

        fun setAlarmVibration(value: Boolean) {
            PreferencesManager.getInstance(instances!!.application).put("alarmVibration", value)
        }

        /**
         * With nothing stored, a new default LabResult is returned; edits to it persist only if it
         * is passed to setLabResult.
         */
        fun getLabResult(): LabResult {
            return PreferencesManager.getInstance(instances!!.application).get(LabResult::class.java) ?: LabResult()
        }

        fun setLabResult(value: LabResult) {
            PreferencesManager.getInstance(instances!!.application).put(value)
        }

        /**
         * Same fallback as getLabResult: a fresh default object when nothing is stored.
         */
        fun getColorDifferenceResult(): ColorDifferenceResult {
            return PreferencesManager.getInstance(instances!!.application).get(ColorDifferenceResult::class.java)
                    ?: ColorDifferenceResult()
        }

        fun setColorDifferenceResult(value: ColorDifferenceResult) {
            PreferencesManager.getInstance(instances!!.application).put(value)
        }


        /**
         * Defaults to 1 when the key was never written.
         */
        fun getAvgTestNumber(): Int {
            return PreferencesManager.getInstance(instances!!.application).get("avg_test_number", 1)
        }

        /**
         * The count is mirrored into DeviceConfig only when averaging is on (avgTest == 1). For
         * example, with avgTest 1 and value 5, times becomes 5 and the whole config is saved
         * again. With any other avgTest, or with no config, only the key below changes.
         */
        fun setAvgTestNumber(value: Int) {
            getDeviceConfig()?.let {
                it.avgTestConfig?.let { config ->
                    if (1 == config.avgTest) {
                        config.times = value;
                        setDeviceConfig(it)
                    }
                }
            }
            // Written in every case, so getAvgTestNumber returns value even when the config was
            // left untouched.
            PreferencesManager.getInstance(instances!!.application).put("avg_test_number", value)
        }

    }
}
