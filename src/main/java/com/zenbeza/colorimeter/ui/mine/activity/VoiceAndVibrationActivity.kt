/*
 * Ties four sound and vibration checkboxes to settings kept in DeviceHelper. Each box is set from
 * the stored value before its listener is attached, so loading the screen writes nothing back.
 * After that, each toggle saves its own setting.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent

import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_voice_vibration.*

/**
 * 声音和震动
 */
class VoiceAndVibrationActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, VoiceAndVibrationActivity::class.java))
        }
    }

    override fun getContentLayout() = R.layout.activity_voice_vibration

    override fun initData() {
        setTitleName(R.string.title_voice_vibration)
        mCbMeasurementTone.isChecked = DeviceHelper.getMeasurementTone()
        mCbAlarmTone.isChecked = DeviceHelper.getAlarmTone()
        mCbMeasureVibration.isChecked = DeviceHelper.getMeasureVibration()
        mCbAlarmVibration.isChecked = DeviceHelper.getAlarmVibration()
        // Turning the measurement tone on also turns voice broadcast off. Turning it off leaves
        // voice broadcast as it is.
        mCbMeasurementTone.setOnCheckedChangeListener { _, isChecked ->
            DeviceHelper.setMeasurementTone(isChecked)
            if (isChecked) {
                DeviceHelper.setVoiceBroadcast(false)
            }
        }
        // Turning the alarm tone on also turns voice broadcast off, the same way as the
        // measurement tone.
        mCbAlarmTone.setOnCheckedChangeListener { _, isChecked ->
            DeviceHelper.setAlarmTone(isChecked)
            if (isChecked) {
                DeviceHelper.setVoiceBroadcast(false)
            }
        }
        // The vibration toggles only save their own value and do not touch voice broadcast.
        mCbMeasureVibration.setOnCheckedChangeListener { _, isChecked ->
            DeviceHelper.setMeasureVibration(isChecked)
        }
        mCbAlarmVibration.setOnCheckedChangeListener { _, isChecked ->
            DeviceHelper.setAlarmVibration(isChecked)
        }
    }
}
