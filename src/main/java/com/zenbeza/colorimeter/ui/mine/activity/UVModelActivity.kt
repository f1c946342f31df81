/*
 * Shows the two UV switches of the device config and writes each toggle straight into that config
 * object. onStop passes the config back to DeviceHelper.setDeviceConfig.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.view.View

import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_uv_model.*

class UVModelActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UVModelActivity::class.java))
        }
    }

    override fun getContentLayout() = R.layout.activity_uv_model

    override fun initData() {
        setTitleName(R.string.uv_mode)

        val config = DeviceHelper.getDeviceConfig()

        if(config != null) {

            // 0 clears the box and 1 checks it, 255 hides the whole row, and any other value
            // leaves the box as laid out.
            when(config.uv1) {
                0 -> mCbUV1.isChecked = false
                1 -> mCbUV1.isChecked = true
                255 -> mLlUV1.visibility = View.GONE
            }

            when(config.uv2) {
                0 -> mCbUV2.isChecked = false
                1 -> mCbUV2.isChecked = true
                255 -> mLlUV2.visibility = View.GONE
            }



            // The listeners are attached after the initial state is set, so loading the values
            // above does not write into the config.
            mCbUV1.setOnCheckedChangeListener{ _, isChecked ->
                config.uv1 = if (isChecked) 1 else 0
            }

            mCbUV2.setOnCheckedChangeListener { _, isChecked ->
                config.uv2 = if (isChecked) 1 else 0
            }
        }
    }

    override fun onStop() {

        // Skipped when there is no config to store.
        if(DeviceHelper.getDeviceConfig() != null) {
            DeviceHelper.setDeviceConfig(DeviceHelper.getDeviceConfig())
        }

        super.onStop()
    }
}
