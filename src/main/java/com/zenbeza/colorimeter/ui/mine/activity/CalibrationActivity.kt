/*
 * Runs a black or white calibration of a connected colorimeter over BLE. The "type" extra passed
 * to start picks the title, image and hint shown in initData, and the calibration byte that
 * sendCalibration writes. The result comes back through the EventBus subscriber tagged
 * "Calibration", or straight from the write callback on failure. That handler hides the progress
 * dialog, then offers a retry on failure, or stamps the calibration date and closes on success.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.HttpDialog
import com.zenbeza.colorimeter.utils.DataUtil
import com.zenbeza.colorimeter.utils.SystemData

import java.util.Date

import kotlinx.android.synthetic.main.activity_caliration.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class CalibrationActivity : BaseActivity() {
    companion object {
        fun start(context: Context, type: String) {
            val intent = Intent(context, CalibrationActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
    /**
     * Read once, on first use. Starting the activity without the "type" extra makes that first
     * access throw.
     */
    private val type: String by lazy { intent.getStringExtra("type")!! }
    private val httpDialog: HttpDialog by lazy { HttpDialog(this, getString(R.string.calibration)) }
    override fun getContentLayout(): Int {
        return R.layout.activity_caliration
    }

    override fun initData() {
        // "both" reuses the white title, image and hint. Any value other than the three listed
        // leaves the layout's default content.
        when (type) {
            "black" -> {
                setTitleName(R.string.black_calibration)
                mIv.setImageResource(R.mipmap.ic_black_calibration)
                mTvHint.text = getString(R.string.black_calibration_hint)
            }
            "white", "both" -> {
                setTitleName(R.string.white_calibration)
                mIv.setImageResource(R.mipmap.ic_white_calibration)
                mTvHint.text = getString(R.string.white_calibration_hint)
            }
        }
        // Every tap sends a new command; the progress dialog shown by sendCalibration is the only
        // feedback while it runs.
        mTvCalibration.setOnClickListener {
            sendCalibration()
        }
    }

    /**
     * State 0 means failure and 1 means success. Any other value only hides the progress dialog.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "Calibration")
    fun eventCalibration(state: Int) {
        httpDialog.hide()
        when (state) {
            0 -> {
                HintDialog(this, getString(R.string.calibration_failure_hint)).apply {
                    // Confirming the failure hint repeats the whole send, including the connection
                    // check.
                    onBtnConfirmClickListener = {
                        sendCalibration()
                    }
                }.show()
            }
            1 -> {
                showToast(R.string.calibration_done)
                // "white" and "both" stamp only whiteDate, and "black" stamps only blackDate.
                // Nothing is stored when there is no device config or calibration config.
                if (type == "both" || type == "white") DeviceHelper.getDeviceConfig()?.calibrationConfig?.whiteDate =
                    Date()
                if (type == "black") DeviceHelper.getDeviceConfig()?.calibrationConfig?.blackDate =
                    Date()
                finish()
            }
        }
    }

    private fun sendCalibration() {
        // With no BLE connection, nothing is written and no progress dialog appears. The hint's
        // confirm button opens the device list instead.
        if(!MyApplication.instance.isBleConnected()){
            HintDialog(this, getString(R.string.test_hint)).apply {
                show()
                onBtnConfirmClickListener = {
                    BleListActivity.start(this@CalibrationActivity)
                }
            }
            return
        }
        // 1 calibrates white (also used for "both"), 0 calibrates black
        val calibrationType: Int = when (type) {
            "white", "both" -> 1
            else -> 0
        }

        httpDialog.show()
        // The command always goes to the first connected device. The device's outcome and the
        // dialog are handled by eventCalibration; a failed write is handled there as a failure.
        BleManager.getInstance().write(
            BleManager.getInstance().allConnectedDevice[0],
            SystemData.UUID_SERVICE_WRITE,
            SystemData.UUID_WRITE,
            DataUtil.calibration(calibrationType.toByte()).data,
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                    Log.e("sss", "发送成功")
                }

                override fun onWriteFailure(exception: BleException) {
                    Log.e("sss", exception.description)
                    eventCalibration(0)
                }
            }
        )
    }

    override fun onDestroy() {
        // Because the dialog is lazy, this creates it if it was never shown. Dismissing it here
        // keeps its window from outliving the activity.
        httpDialog.dismiss()
        super.onDestroy()
    }
}
