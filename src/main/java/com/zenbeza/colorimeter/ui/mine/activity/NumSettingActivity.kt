/*
 * Shows an editor for one positive whole-number setting, picked by the "type" extra: 1 edits the
 * average test count held by DeviceHelper, 2 the calibration white days and 3 the calibration
 * black days. Any other type closes the screen. Each case fills the field with the current value,
 * then adds a watcher that writes the value back on every text change. onStop hands the device
 * config back to DeviceHelper, which is how the day counts changed in place get stored.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_num_setting.*

class NumSettingActivity : BaseActivity() {
    companion object {
        /**
         * Callers must pass 1, 2 or 3; initData closes the screen for any other value.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, NumSettingActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    // Read lazily from the launching intent; it is -1 when the extra is missing, which ends in
    // finish().
    val type: Int by lazy {
        intent.getIntExtra("type", -1)
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_num_setting
    }

    override fun initData() {
        val deviceConfig = DeviceHelper.getDeviceConfig()
        // With no device config the screen stays open but empty: no title, no value and no
        // watcher.
        if (deviceConfig == null) return
        when (type) {
            1 -> {
                setTitleName(R.string.num_setting)
                mTvName.text = getString(R.string.num_setting)
                // The text is set before the watcher is added, so filling in the starting value
                // does not trigger a write.
                mEtNum.setText(DeviceHelper.getAvgTestNumber().toString())
                val avgTestNumber = DeviceHelper.getAvgTestNumber()
                mEtNum.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                    override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                    override fun afterTextChanged(editable: Editable) {
                        // Starts from the count captured when the screen opened, so an empty field
                        // saves that value again. For example, opened with 3, the user clears the
                        // field, and 3 is stored.
                        var avgTestNumber = avgTestNumber
                        if (TextUtils.isEmpty(editable)) {
                            // empty input keeps the initial value
                        } else if (editable.toString().toInt() > 0) {
                            avgTestNumber = editable.toString().toInt()
                        } else {
                            // For zero or a negative number, the field is cleared. Clearing it
                            // fires afterTextChanged again with empty text, which writes the
                            // starting value; this outer call then writes it again.
                            mEtNum.text = null
                        }
                        // Runs on every edit, so each intermediate keystroke value is saved, not
                        // only the final one.
                        DeviceHelper.setAvgTestNumber(avgTestNumber)
                    }
                })
            }
            2 -> {
                setTitleName(R.string.validity_period_setting)
                mTvName.text = getString(R.string.day_num_setting)
                mTvHint.text = ""
                // If the config has no calibration section, the field stays blank and no watcher
                // is added.
                deviceConfig.calibrationConfig?.let { calibrationConfig ->
                    mEtNum.setText(calibrationConfig.whiteDays.toString())
                    val whiteDays = calibrationConfig.whiteDays
                    mEtNum.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                        override fun afterTextChanged(editable: Editable) {
                            var days = whiteDays
                            if (TextUtils.isEmpty(editable)) {
                                // empty input keeps the initial value
                            } else if (editable.toString().toInt() > 0) {
                                days = editable.toString().toInt()
                            } else {
                                mEtNum.text = null
                            }
                            // Changes the shared calibration object in place; it is saved only
                            // when onStop passes the config to setDeviceConfig.
                            calibrationConfig.whiteDays = days
                        }
                    })
                }

            }
            3 -> {
                setTitleName(R.string.validity_period_setting)
                mTvName.text = getString(R.string.day_num_setting)
                mTvHint.text = ""
                deviceConfig.calibrationConfig?.let { calibrationConfig ->
                    mEtNum.setText(calibrationConfig.blackDays.toString())
                    val blackDays = calibrationConfig.blackDays
                    mEtNum.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
                        override fun afterTextChanged(editable: Editable) {
                            var days = blackDays
                            if (TextUtils.isEmpty(editable)) {
                                // empty input keeps the initial value
                            } else if (editable.toString().toInt() > 0) {
                                days = editable.toString().toInt()
                            } else {
                                mEtNum.text = null
                            }
                            // Same rules as the white-days case: empty keeps the starting count,
                            // and values of zero or less clear the field.
                            calibrationConfig.blackDays = days
                        }
                    })
                }
            }
            else -> {
                finish()
            }
        }
    }

    override fun onStop() {
        // Reads the current config again and writes the same object back, so the in-place edits
        // from types 2 and 3 are stored whenever the screen stops.
        if (DeviceHelper.getDeviceConfig() != null) {
            DeviceHelper.setDeviceConfig(DeviceHelper.getDeviceConfig())
        }
        super.onStop()
    }
}
