/*
 * Reads the standards and samples stored on the connected colorimeter and saves them in the local
 * database as one new project test. Pressing start asks the device for its configuration. The
 * "download_device_settings" event then creates the project row and sends the first read request.
 * Each "data_read" frame is stored as a standard, or as a sample of the latest standard, and then
 * readTypeData sends the next request, so only one request is pending at a time. When both
 * counters reach zero, or the user cancels, the record screen opens and this one closes.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.TextView

import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.data.test.model.TestSampleModel
import com.zenbeza.colorimeter.data.test.model.TestTypeModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.test.activity.TestRecordActivity
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.ReadDataDialog
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.DataArray
import com.zenbeza.colorimeter.utils.DateUtil
import com.zenbeza.colorimeter.utils.SystemData

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class ReadDataActivity : BaseActivity() {

    private var readDataDialog: ReadDataDialog? = null
    /**
     * Number of the next standard to request. It counts down from the device's standard count, so
     * standards are read highest number first.
     */
    private var typeNumberIndex = 0
    /**
     * Samples still to read under the standard stored last. It is set from that standard's frame
     * and counted down.
     */
    private var sampleNumberIndex = 0
    /**
     * Progress position shown in the dialog as "totalIndex/totalTypeCount".
     */
    private var totalIndex = 0
    private var totalTypeCount = 0
    /**
     * Set by the dialog's cancel button but checked only when the next frame arrives, so the read
     * already pending is still saved.
     */
    private var stopManually = false
    /**
     * Makes sure only a configuration requested by the start button begins a read.
     */
    private var isWaitingForConfig = false

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ReadDataActivity::class.java))
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_read_data
    }

    override fun initData() {
        setTitleName(R.string.read_data)
        findViewById<TextView>(R.id.mTvStartReading).setOnClickListener {
            if (MyApplication.instance.isBleConnected()) {
                isWaitingForConfig = true
                MyApplication.instance.readDeviceConfig()
            } else {
                // Without a connection, confirming the hint opens the device list so the user can
                // connect first.
                val hintDialog =
                    HintDialog(this, getString(R.string.test_hint))
                hintDialog.show()
                hintDialog.onBtnConfirmClickListener = {
                    BleListActivity.start(this)
                }
            }
        }
    }

    private fun readTypeData() {
        // Example with 2 standards, where standard 2 has 3 samples: requests standard 2, then
        // samples (2,3), (2,2), (2,1), then standard 1. If standard 1 reports no samples, both
        // counters are 0 and reading ends.
        if ((typeNumberIndex > 0 || sampleNumberIndex > 0) && !stopManually) {
            if (sampleNumberIndex < 1) {
                // 标样
                MyApplication.instance.dataRead(0, typeNumberIndex, 0)
                Log.e("读取数据-标样", "标样：$typeNumberIndex")
                typeNumberIndex--
            } else if (sampleNumberIndex > 0) {
                // 试样
                MyApplication.instance.dataRead(1, typeNumberIndex + 1, sampleNumberIndex)
                Log.e(
                    "读取数据-试样",
                    "标样：" + (typeNumberIndex + 1) + ",试样：" + sampleNumberIndex
                )
                sampleNumberIndex--
            }
            totalIndex++
            readDataDialog?.updateProgress("$totalIndex/$totalTypeCount")
        } else {
            // End of reading: the saved project opens in the record screen, and the main screen is
            // told to switch tab.
            readDataDialog?.dismiss()
            if (testModel != null) {
                TestRecordActivity.start(this, testModel!!)
            }
            finish()
            EventBus.getDefault().post(0, "change_main_tab")
        }
    }

    @Subscriber(tag = "data_read", mode = ThreadMode.MAIN)
    fun eventAndroidEventBus(frameData: DataArray) {
        DeviceHelper.getDeviceConfig()?.run {
            // The record is the slice returned by subData(5, frameData.size - 6). It is parsed
            // with the device's spectrum range and also kept as command text for storage.
            val data = frameData.subData(5, frameData.size - 6)
            val model =
                DataModel(data.data, spectrumStep, spectrumStart, spectrumEnd)
            val datas = frameData.subData(5, frameData.size - 6).toCmdText()
            val rgb16 = SystemData.getRGB16(model.colorType, model.colorSpace, model.colorSpaceData)
            val isDarkBackground =
                ColorSpaceUtils.isDarkBackground(rgb16[0], rgb16[1], rgb16[2])
            val rgbTo16 = SystemData.getRgbTo16(rgb16);
            // 2: standard sample, 3: test sample
            when (model.type) {
                2 -> {
                    testModel?.run {
                        // Links the standard to the project by the project's id. The inserted row
                        // id is kept so that later samples can link to this standard.
                        testTypeModel = TestTypeModel(
                            null,
                            id!!,
                            model.name,
                            datas,
                            spectrumStep,
                            spectrumStart,
                            spectrumEnd,
                            rgbTo16,
                            isDarkBackground,
                            model.testDate
                        );
                        val id = AppDataBase.getDBInstace().getTestTypeDao().insert(testTypeModel!!);
                        testTypeModel?.id = id;
                        // Starts the countdown of this standard's samples that readTypeData works
                        // through.
                        sampleNumberIndex = model.number;
                        Log.e("读取数据-标样下试样数量", "${model.name}:$sampleNumberIndex");
                    }

                }
                3 -> {
                    // Samples attach to the standard stored last. If no standard has been stored,
                    // the frame is not saved, but the next read is still requested.
                    testTypeModel?.run {
                        testSampleModel = TestSampleModel(
                            null,
                            testId,
                            id!!,
                            model.name,
                            datas,
                            spectrumStep,
                            spectrumStart,
                            spectrumEnd,
                            rgbTo16,
                            isDarkBackground,
                            model.testDate
                        );
                        testSampleModel?.id = AppDataBase.getDBInstace().getTestSampleDao().insert(testSampleModel!!);
                    }
                }
            }
            // The next record is requested only after this one is stored, which keeps the request
            // and response pairs in order.
            readTypeData()
        }
    }

    private var testModel: ProjectTestModel? = null
    private var testTypeModel: TestTypeModel? = null
    private var testSampleModel: TestSampleModel? = null

    @Subscriber(tag = "download_device_settings", mode = ThreadMode.MAIN)
    fun changeDeviceConfig(string: String) {
        if (isWaitingForConfig) {
            isWaitingForConfig = false
            DeviceHelper.getDeviceConfig()?.run {
                Log.e(
                    "读取数据",
                    "表样数量：${dataConfig.typeNumber}，试样数量：${dataConfig.sampleNumber}"
                )
                // For example, 2 standards and 5 samples give a total of 7 for the progress text.
                totalTypeCount = dataConfig.typeNumber + dataConfig.sampleNumber
                typeNumberIndex = dataConfig.typeNumber;
                testModel = ProjectTestModel(
                    null,
                    DateUtil.getReadDataName(this@ReadDataActivity),
                    null,
                    null,
                    null,
                    DeviceHelper.getInstrument()
                );
                testModel?.run {
                    val id = AppDataBase.getDBInstace().getProjectTestDao().insert(this);
                    testModel?.id = id;
                }
                UserHelper.updateReadCount();
                readTypeData();
            }
            // readTypeData above runs before the dialog exists, so its progress update does
            // nothing. Resetting the index here makes the new dialog open at "1/total".
            totalIndex = 1
            readDataDialog = ReadDataDialog(this, "$totalIndex/$totalTypeCount")
            readDataDialog?.let {
                it.show()
                it.onBtnCancelClickListener = {
                    stopManually = true
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        readDataDialog?.dismiss()
        // Clears the application-wide isRead flag when this screen is destroyed.
        MyApplication.isRead = false
    }
}
