/*
 * Shows the instrument's type library as a list and lets the user replace an entry over Bluetooth.
 * Once the "download_device_settings" event arrives, it requests entries one slot at a time,
 * counting libraryIndex down from the configured number. Each "get_slave_library" reply is parsed
 * into a ColorCardModel and added to the adapter. Tapping a row opens SelectTypeActivity, and the
 * returned card is put in that row and sent to the instrument at slot position + 1, with a dialog
 * that stays up until the upload reply. The Bluetooth icon follows connection-status events.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.activity.SelectTypeActivity
import com.zenbeza.colorimeter.ui.mine.adapter.LibraryAdapter
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.HttpDialog
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.DataArray
import com.zenbeza.colorimeter.utils.SystemData
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/** 类型库界面 */
class LibraryActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LibraryActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Slot number of the next entry to request. It counts down from the configured number, and
     * requests stop once it reaches 0.
     */
    var libraryIndex = 0
    val adapter by lazy { LibraryAdapter(mutableListOf()) }
    private val httpDialog: HttpDialog by lazy { HttpDialog(this, getString(R.string.in_sync)) }
    /**
     * Row last tapped, or -1 before any tap. onActivityResult uses it both as the list index and,
     * plus one, as the instrument slot.
     */
    var adapterPosition = -1
    override fun getContentLayout(): Int = R.layout.activity_library

    override fun initData() {
        setTitleName(R.string.type_library)

        if (MyApplication.instance.isBleConnected()) findViewById<ImageView>(R.id.mImgRight).setImageResource(R.mipmap.ic_ble_connected)
        else findViewById<ImageView>(R.id.mImgRight).setImageResource(R.mipmap.ic_ble_disconnect)
        findViewById<FrameLayout>(R.id.mFLRight).setOnClickListener { BleListActivity.start(this) }

        val mRvList = findViewById<SwipeRecyclerView>(R.id.mRvList)
        mRvList.layoutManager = LinearLayoutManager(this)
        val decoration =
            DefaultItemDecoration(Color.WHITE, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics).toInt())
        mRvList.addItemDecoration(decoration)
        mRvList.setOnItemClickListener { _, position ->
            adapterPosition = position
            SelectTypeActivity.start(this, false, 2)
        }
        mRvList.adapter = adapter
        MyApplication.instance.readDeviceConfig()
    }

    /** 获取类型库颜色 */
    private fun sendGetLibraryCmd() {
        val config = DeviceHelper.getDeviceConfig()
        // All four conditions must hold. For example, with number 3 the reads go to slots 3, 2 and
        // 1, and no read is sent once libraryIndex is 0.
        if (config != null && config.typeLibraryConfig.isTypeLibrary == 1 && config.typeLibraryConfig.number > 0 && libraryIndex > 0) {
            MyApplication.instance.dataRead(2, libraryIndex, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only requestCode 1 with resultCode 2 is handled; any other result leaves the list
        // untouched.
        if (requestCode == 1 && resultCode == 2) {
            val model = data?.getParcelableExtra<ColorCardModel>("colorCardModel")
            model?.let {
                if (MyApplication.instance.isBleConnected()) {
                    // A tapped position inside the list is overwritten; otherwise the card is
                    // appended. With 3 rows, tapping position 1 replaces the second row.
                    if (adapter.list.size > adapterPosition)
                        adapter.list[adapterPosition] = it
                    else
                        adapter.list.add(it)

                    adapter.notifyItemChanged(adapterPosition)

                    val array = ByteUtils.hexStr2bytes(model.data)
                    val dataModel = DataModel(array, it.spectrumStep, it.spectrumStart, it.spectrumEnd)
                    dataModel.name = it.colorName
                    httpDialog.show()
                    // Slots are 1-based, so row 0 goes to slot 1. The dialog shown above is hidden
                    // by eventUploadLibrary.
                    MyApplication.instance.sendLibrary(4, adapterPosition + 1, dataModel)
                } else {
                    // When not connected, the selected card is dropped and the dialog's confirm
                    // button opens the device list.
                    HintDialog(this, getString(R.string.test_hint)).apply {
                        onBtnConfirmClickListener = { BleListActivity.start(this@LibraryActivity) }
                    }.show()
                }
            }
        }
    }

    /**
     * Lets changeDeviceConfig act only once per activity instance, so later config events neither
     * clear the list nor restart the reads.
     */
    private var isWaitingForConfig = true

    @Subscriber(mode = ThreadMode.MAIN, tag = "download_device_settings")
    fun changeDeviceConfig(string: String) {
        if (isWaitingForConfig) {
            isWaitingForConfig = false
            // Falls back to 0 when there is no config, and then sendGetLibraryCmd sends nothing.
            libraryIndex = DeviceHelper.getDeviceConfig()?.typeLibraryConfig?.number ?: 0
            adapter.list.clear()
            adapter.notifyDataSetChanged()
            sendGetLibraryCmd()
        }
    }

    /** 从仪器获取数据 */
    @Subscriber(mode = ThreadMode.MAIN, tag = "get_slave_library")
    fun eventGetLibrary(frameData: DataArray) {
        httpDialog.hide()
        parseLibraryData(frameData)
        // Decrements after parsing, so the libraryIndex == 1 check in parseLibraryData still sees
        // the slot that was just received.
        libraryIndex--
        sendGetLibraryCmd()
    }

    /** 下载数据到仪器返回 */
    @Subscriber(mode = ThreadMode.MAIN, tag = "upload_library_to_slave")
    fun eventUploadLibrary(dataType: Int) {
        httpDialog.hide()
    }

    private fun parseLibraryData(frameData: DataArray) {
        val config = DeviceHelper.getDeviceConfig()
        config?.let {
            // The same subData range is decoded into a DataModel and also kept as command text in
            // the card's data field, which onActivityResult turns back into bytes.
            val dataModel = DataModel(frameData.subData(5, frameData.size - 6).data, it.spectrumStep, it.spectrumStart, it.spectrumEnd)
            val cmd = frameData.subData(5, frameData.size - 6).toCmdText()
            val rgb16 = SystemData.getRGB16(dataModel.colorType, dataModel.colorSpace, dataModel.colorSpaceData)
            val isDarkBackground = ColorSpaceUtils.isDarkBackground(rgb16[0], rgb16[1], rgb16[2])
            val color = SystemData.getRgbTo16(rgb16)
            // Only type 4 entries become rows; other replies are skipped, but eventGetLibrary
            // still moves the countdown on.
            if (dataModel.type == 4) {//写入走这里
                val model = ColorCardModel(
                    "",
                    "",
                    dataModel.name,
                    cmd,
                    it.spectrumStep,
                    it.spectrumStart,
                    it.spectrumEnd,
                    null,
                    null,
                    null,
                    null,
                    null,
                    color,
                    isDarkBackground,
                    "",
                    "",
                    false,
                    DeviceHelper.getDeviceInfo()?.deviceModel ?: "",
                    DeviceHelper.getDeviceInfo()?.deviceSerialNumber ?: "",
                    true,
                    true
                )

                adapter.list.add(model)
                // Entries arrive from the highest slot down, so the list is reversed when slot 1
                // arrives. With number 3, the received order [3, 2, 1] becomes [1, 2, 3], matching
                // the position + 1 slot mapping.
                if (libraryIndex == 1) {
                    adapter.list.reverse()
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the lazily created dialog so it does not outlive the activity window.
        httpDialog.cancel()
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_ble_connect_status")
    fun ble(status: String) {
        // The status string is ignored, and the icon is set from the current connection state
        // instead.
        if (MyApplication.instance.isBleConnected()) {
            findViewById<ImageView>(R.id.mImgRight).setImageResource(R.mipmap.ic_ble_connected)
        } else {
            findViewById<ImageView>(R.id.mImgRight).setImageResource(R.mipmap.ic_ble_disconnect)
        }
    }
}
