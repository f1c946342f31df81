/*
 * Records colour-card measurements from a Bluetooth colorimeter into a chosen folder and lets the
 * user step back to re-measure earlier cards. The user picks a folder first, then each test press
 * sends a device command, and the result arrives asynchronously as a "test" EventBus event that
 * builds a ColorCardModel, stores it in the database and refreshes the header and spectrum chart.
 * modelList and modelListIndex act as a cursor: an index equal to the list size means the next
 * measurement creates a new card, and a smaller index means it overwrites that card. An optional
 * batch of names is copied from a picked text file into private storage and consumed front first,
 * one name per new card. A photo can be uploaded beforehand, and its returned URL is attached to
 * the next saved card or to the card under the cursor.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.ImageSelector
import com.github.mikephil.charting.charts.LineChart
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.BaseObserver
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.retrofit.Transformer
import com.zenbeza.colorimeter.retrofit.api.UserService
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.colors.activity.SavePathActivity
import com.zenbeza.colorimeter.ui.mesh.activity.EditMultiInputRecordActivity
import com.zenbeza.colorimeter.ui.mpchart.LineChartManager
import com.zenbeza.colorimeter.ui.mpchart.SampleChartBean
import com.zenbeza.colorimeter.ui.test.activity.HelpActivity
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.utils.BitmapUtils
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.DataArray
import com.zenbeza.colorimeter.utils.DateUtil
import com.zenbeza.colorimeter.utils.ShapeUtils
import com.zenbeza.colorimeter.utils.SystemData
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import kotlinx.android.synthetic.main.activity_color_card_input.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 色卡录入
 */
class ColorCardInputActivity : BaseActivity() {

    override fun getContentLayout() = R.layout.activity_color_card_input

    /**
     * Kept so sendTestCmd can clear any chart highlight before a new measurement.
     */
    private var lineChart1: LineChart? = null
    private var lineChartManager1: LineChartManager? = null
    /**
     * Cursor into modelList. For example, with 3 saved cards a value of 3 means the next result is
     * inserted as a new card, while 2 means it overwrites the third card.
     */
    private var modelListIndex = 0
    /**
     * Set to filesDir in initData; fileName inside it holds the remaining batch names, one per
     * line.
     */
    private var filePath = ""
    private val fileName = "input_name_list.txt"
    private var folderId = ""
    private var folderName = ""
    /**
     * Suffix for default card names; it only grows when a new card is saved outside batch mode.
     */
    internal var defaultIndex = 1
    private val REQUEST_PHOTO_CODE = 0x110
    private val modelList = ArrayList<ColorCardModel>()
    /**
     * URL of an uploaded photo waiting to be attached to the next saved card; cleared after each
     * measurement and whenever updateAddPhotoView shows the add button.
     */
    private var imgUrl = ""
    /**
     * Queue of batch names; its head is the name used for the next new card.
     */
    var nameList: MutableList<String> = ArrayList()
    /**
     * Card currently shown in the header and chart.
     */
    private var colorCardModel: ColorCardModel? = null
    /**
     * Batch mode flag, set only when readNamesText finds a non-empty name file.
     */
    internal var isMultiType = false

    /**
     * Removal uses ColorCardModel equality. modelListIndex is kept at most at the list size (the
     * new-card slot).
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_delete_input_record")
    fun eventDeleteCard(deleteList: List<ColorCardModel>) {
        if (deleteList.size > 0) {
            for (model in deleteList) {
                modelList.remove(model)
            }
            // Example: with 4 cards and the cursor on the new-card slot 4, deleting two leaves
            // size 2, so the cursor moves to 2, still the new-card slot; a cursor already at 1
            // stays at 1.
            modelListIndex = minOf(modelListIndex, modelList.size)
        }
    }

    /**
     * Wires the screen; filePath must be set before readNamesText uses it, and lineChartManager1
     * must exist before initMpChartData draws the empty chart.
     */
    override fun initData() {
        if (MyApplication.instance.isBleConnected()) {
            mIvBle.setImageResource(R.mipmap.ic_ble_connected)
        } else {
            mIvBle.setImageResource(R.mipmap.ic_ble_disconnect)
        }

        mIvBle.setOnClickListener {
            BleListActivity.start(this@ColorCardInputActivity)
        }
        filePath = filesDir.toString()
        val lineChart1 = findViewById<LineChart>(R.id.lineChart)
        this.lineChart1 = lineChart1
        lineChartManager1 = LineChartManager(lineChart1)
        initMpChartData()
        updateAddPhotoView()
        readNamesText()
        mFLTitleBack.setOnClickListener {
            finish()
        }
        mIvHelp.setOnClickListener {
            HelpActivity.start(this, "ColorCardInput")
        }
        // Both the record editor and the folder picker use request 0x701, but onActivityResult
        // only acts on result code 257, which carries the chosen folder.
        mTvInputRecord.setOnClickListener {
            val intent = Intent(this, EditMultiInputRecordActivity::class.java)
            intent.putParcelableArrayListExtra("modelList", modelList)
            startActivityForResult(intent, 0x701)
        }
        mTvSaveFolder.setOnClickListener {
            val intent = Intent(this, SavePathActivity::class.java)
            intent.putExtra("saveType", 257)
            startActivityForResult(intent, 0x701)
        }
        // Picks any openable text document; onActivityResult handles it under request code 2.
        mTvBatchInput.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "text/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, 2)
        }
        mTvTestAndSave.setOnClickListener {
            sendTestCmd()
        }
        mTvCancelMultiTest.setOnClickListener {
            // Confirming leaves batch mode: the queue and its stored file are dropped and the name
            // label goes back to prefix plus defaultIndex.
            HintDialog(
                this@ColorCardInputActivity, getString(R.string.cancel_multi_input)
            )
                .apply {
                    show()
                }
                .onBtnConfirmClickListener = {
                    nameList.clear()
                    deleteFile()
                    mEtName.setText("")
                    mTvDefaultName.text = DeviceHelper.getPrefixConfig()?.colorCard + defaultIndex
                    isMultiType = false
                    setCancelButtonBg()
                }
        }
        mLlAddPic.setOnClickListener {
            ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .setSingle(true) // 设置是否单选
                .canPreview(false) // 是否可以预览图片
                .setCrop(true) // 是否裁剪图片
                .setCropRatio(1F) // 图片裁剪比例
                .start(this@ColorCardInputActivity, REQUEST_PHOTO_CODE) // 打开图片选择器
        }
        mLlDeletePic.setOnClickListener {
            // Clears the pending URL, and when the cursor sits on a saved card, also clears that
            // card's stored image in the database.
            imgUrl = ""
            if (modelList.size != modelListIndex) {
                colorCardModel?.apply {
                    this.imgUrl = ""
                    AppDataBase.getDBInstace().getColorCardDao().update(this)
                }
            }
            updateAddPhotoView()
        }
        // Moves the cursor back one card and shows it, so the next measurement overwrites it; with
        // 3 cards and the cursor at 3, one press shows the card at index 2.
        mTvModifyPrevious.setOnClickListener {
            if (modelList.size < 2) {
                showToast("当前只有一条数据")
                return@setOnClickListener
            }
            if (modelListIndex == 0) {
                showToast("当前已经位于第一条数据了")
                return@setOnClickListener
            }
            modelListIndex--
            colorCardModel = modelList[modelListIndex]
            modifyCardNameView()
        }
        setDeviceInfo()
    }

    /**
     * 修改当前的色卡
     */
    private fun modifyCardNameView() {
        if (colorCardModel != null) {
            mLlBgContainer.background = ShapeUtils.setShapeColor(
                "#${colorCardModel?.colorHex}",
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics
                )
            )
            val dataModel = DataModel(
                ByteUtils.hexStr2bytes(colorCardModel?.data),
                colorCardModel!!.spectrumStep,
                colorCardModel!!.spectrumStart,
                colorCardModel!!.spectrumEnd
            )
            val colorSpaceParamString = SystemData.getColorSpaceParamString(
                dataModel.colorType,
                dataModel.angle1,
                dataModel.lightSource1,
                dataModel.colorSpace,
                dataModel.colorSpaceData
            )
            mTvDefaultName.text = colorCardModel?.colorName
            mEtName.setText(colorCardModel?.colorName)
            mEtRemarks.setText(colorCardModel?.remarks)
            mTvColorName.text = colorCardModel?.colorName
            mTvColorLabDes.text = "$colorSpaceParamString  #${colorCardModel?.colorHex}"
            updateAddPhotoView()
            refreshLineChart(dataModel)
        }
    }


    /**
     * 设置取消按钮的背景颜色
     */
    internal fun setCancelButtonBg() {
        if (nameList.size > 0 && isMultiType) {
            mTvCancelMultiTest.background = ContextCompat.getDrawable(
                this@ColorCardInputActivity, R.drawable.shape_blue_12
            )
            mTvCancelMultiTest.isEnabled = true
        } else {
            mTvCancelMultiTest.background = ContextCompat.getDrawable(
                this@ColorCardInputActivity, R.drawable.shape_gray_12
            )
            mTvCancelMultiTest.isEnabled = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Missing folder extras fall back to empty strings, and those empty strings block testing
        // in sendTestCmd and eventAndroidEventBus.
        if (requestCode == 0x701 && resultCode == 257) {
            data?.apply {
                folderName = this.getStringExtra("folderName") ?: ""
                folderId = this.getStringExtra("folderId") ?: ""
                mTvSaveFolder.text = folderName
            }
        } else if (requestCode == 2 && RESULT_OK == resultCode) {
            val uri = data!!.data
            //判断文件后缀
            val type = ando.file.core.FileUtils.getExtension(uri)
            // Only files with the txt extension are accepted; any other pick returns early and
            // leaves the current queue intact.
            if ("txt" != type) {
                return
            }
            // The old file and queue are dropped first, so a new batch replaces the previous one
            // rather than appending to it.
            deleteFile()
            nameList.clear()
            var file: File? = null
            val content = ando.file.core.FileUtils.readFileText(uri)
            if (content != null) {
                // The picked content is copied into the private file so the queue survives a
                // restart; readNamesText then loads it from there.
                file = ando.file.core.FileUtils.createFile(filePath, fileName, true)
                try {
                    val fileOutputStream = FileOutputStream(file)
                    fileOutputStream.write(content.toByteArray())
                    fileOutputStream.close()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            if (file != null) {
                readNamesText()
            }
        } else if (requestCode == REQUEST_PHOTO_CODE && data != null) {
            uploadPhoto(data)
        }
    }

    internal fun deleteFile() {
        ando.file.core.FileUtils.deleteFile(File(filePath, fileName))
    }

    /**
     * Rewrites the name file with the remaining queue, each name followed by CRLF; an empty queue
     * leaves an empty file, which readNamesText treats as no batch.
     */
    private fun writeFile(file: File) {
        try {
            val sb = StringBuffer()
            for (name in nameList) {
                sb.append(name)
                sb.append("\r\n")
            }
            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(sb.toString().toByteArray())
            fileOutputStream.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Appends names split on "\n" to nameList and turns on batch mode only for non-empty text; the
     * name labels and cancel button are refreshed either way.
     */
    private fun readNamesText() {
        try {
            val file = File(filePath, fileName)
            if (file.exists()) {
                val readFileText = ando.file.core.FileUtils.readFileText(FileInputStream(file)) ?: ""
                if (!TextUtils.isEmpty(readFileText)) {
                    isMultiType = true
                    nameList.addAll(listOf(*TextUtils.split(readFileText, "\n")))
                }
            }
            setColorEditTextName()
        } finally {
        }
    }

    /**
     * In batch mode the head of the queue fills the name field, cut to 20 characters plus "..." (a
     * 25-character name shows its first 20). Because the field holds the cut text, that is the
     * name saved. Otherwise the label shows prefix plus defaultIndex.
     */
    private fun setColorEditTextName() {
        if (nameList.size > 0 && isMultiType) {
            var text = nameList[0]
            if (text.length > 20) {
                text = "${text.substring(0, 20)}..."
            }
            mEtName.setText(text)
            mTvDefaultName.text = text
        } else {
            mTvDefaultName.text = DeviceHelper.getPrefixConfig()?.colorCard + defaultIndex
        }
        setCancelButtonBg()
    }

    /**
     * Needs a chosen folder and a connected device; otherwise it offers to open the device list.
     * In batch mode an empty queue means the run is finished. The measurement itself comes back
     * later through eventAndroidEventBus.
     */
    private fun sendTestCmd() {
        if (TextUtils.isEmpty(folderName) || TextUtils.isEmpty(folderId)) {
            showToast("请选择要保存的文件夹")
            return
        }
        lineChart1?.highlightValue(null)

        if (MyApplication.instance.isBleConnected()) {
            if (nameList.size == 0 && isMultiType) {
                showToast("本次测量已完成")
                return
            }
            if (nameList.size > 0 && isMultiType) {
                MyApplication.instance.sendTest(0)
            } else {
                setColorEditTextName()
                MyApplication.instance.sendTest(0)
            }
        } else {
            HintDialog(this@ColorCardInputActivity, getString(R.string.test_hint))
                .apply {
                    show()
                }
                .onBtnConfirmClickListener = {
                    BleListActivity.start(this@ColorCardInputActivity)
                }
        }
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "test")
    fun eventAndroidEventBus(frameData: DataArray) {
        if (TextUtils.isEmpty(folderName) || TextUtils.isEmpty(folderId)) {
            return
        }
        val deviceConfig = DeviceHelper.getDeviceConfig()
        if (deviceConfig != null) {
            val dataModel = DataModel(
                frameData.subData(5, frameData.size - 6).data,
                deviceConfig.spectrumStep,
                deviceConfig.spectrumStart,
                deviceConfig.spectrumEnd
            )
            Log.e(TAG, "dataModel" + JSON.toJSONString(dataModel))
            val dataHex = frameData.subData(5, frameData.size - 6).toCmdText()
            Log.e(TAG, "dataModel dataHex=$dataHex")
            val rgb16 = SystemData.getRGB16(
                dataModel.colorType,
                dataModel.colorSpace,
                dataModel.colorSpaceData
            )
            val colorHex = SystemData.getRgbTo16(rgb16)
            Log.d(TAG, "transfer RGB to HEX color = $colorHex")

            // Only data types 0 and 1 are saved; other frames change nothing.
            if (dataModel.type == 0 || dataModel.type == 1) {
                var name = mEtName.text.toString().trim()
                if (TextUtils.isEmpty(name)) {
                    // With the name field empty, a new card gets the colour-card prefix plus
                    // defaultIndex, and an overwritten card keeps its old name.
                    name = if (modelList.size == modelListIndex) {
                        DeviceHelper.getPrefixConfig()?.colorCard + defaultIndex
                    } else {
                        modelList[modelListIndex].colorName
                    }
                }
                val isDarkColor = ColorSpaceUtils.isDarkBackground(rgb16[0], rgb16[1], rgb16[2])
                val tempModel = ColorCardModel(
                    folderId = folderId,
                    colorName = name,
                    data = dataHex,
                    spectrumStep = deviceConfig.spectrumStep,
                    spectrumStart = deviceConfig.spectrumStart,
                    spectrumEnd = deviceConfig.spectrumEnd,
                    imgUrl = imgUrl,
                    colorHex = colorHex,
                    textColor = isDarkColor,
                    testTime = DateUtil.getDateToString(Date()),
                    folderName = folderName,
                    favorites = false,
                    deviceType = DeviceHelper.getDeviceInfo()?.deviceModel ?: "",
                    deviceSn = DeviceHelper.getDeviceInfo()?.deviceSerialNumber ?: "",
                    isLocalData = true,
                    isSpectrum = true,
                    remarks = mEtRemarks.text.toString().trim()
                )
                // The pending photo is consumed by this card, so the next card starts without one.
                imgUrl = ""
                mLlBgContainer.background = ShapeUtils.setShapeColor(
                    "#$colorHex",
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics
                    )
                )
                val colorSpaceParamString = SystemData.getColorSpaceParamString(
                    dataModel.colorType,
                    dataModel.angle1,
                    dataModel.lightSource1,
                    dataModel.colorSpace,
                    dataModel.colorSpaceData
                )
                mTvColorName.text = name
                mTvColorLabDes.text = "$colorSpaceParamString  #$colorHex"
                colorCardModel = tempModel
                // New-card slot: the card is inserted and appended, and the cursor advances to
                // stay on the new slot. The used batch name is removed and the file rewritten so a
                // restart resumes at the next name.
                if (modelList.size == modelListIndex) {
                    AppDataBase.getDBInstace().getColorCardDao().insert(tempModel)
                    modelList.add(colorCardModel!!)
                    modelListIndex++
                    if (!isMultiType) {
                        defaultIndex++
                    }
                    if (nameList.size > 0) {
                        nameList.removeAt(0)
                    }
                    writeFile(File(filePath, fileName))
                    setColorEditTextName()
                } else {
                    // Overwrite: copying cardId makes the update hit the same row. The cursor then
                    // moves to the next card, which is shown ready for re-measuring, or back to
                    // the new slot with cleared fields.
                    colorCardModel!!.cardId = modelList[modelListIndex].cardId
                    AppDataBase.getDBInstace().getColorCardDao().update(colorCardModel!!)
                    modelList[modelListIndex] = colorCardModel!!
                    modelListIndex++
                    if (modelList.size == modelListIndex) {
                        mEtName.setText("")
                        mEtRemarks.setText("")
                        setColorEditTextName()
                    } else {
                        colorCardModel = modelList[modelListIndex]
                        mEtName.setText(modelList[modelListIndex].colorName)
                        mEtRemarks.setText(modelList[modelListIndex].remarks)
                    }
                }
                // Tells folder screens to reload after the insert or update.
                EventBus.getDefault().post("", "refresh_my_folder")
                updateAddPhotoView()
                refreshLineChart(dataModel)
            }
        }
    }

    /**
     * 刷新折线图
     */
    private fun refreshLineChart(dataModel: DataModel) {
        val spectrumData = dataModel.sciSpectrumData
        val dataList = spectrumData.dataList
        lineChartManager1!!.resetLine(
            0, getWaveList(dataList), getString(R.string.type), ContextCompat.getColor(
                this, R.color.bg_test_wave
            )
        )
        lineChartManager1!!.setMarkerView(this)
    }

    /**
     * 添加照片的显示
     */
    private fun updateAddPhotoView() {
        if (TextUtils.isEmpty(colorCardModel?.imgUrl) || modelList.size == modelListIndex) {
            mIvUploaded.visibility = View.GONE
            mLlDeletePic.visibility = View.INVISIBLE
            mLlAddPic.visibility = View.VISIBLE
            imgUrl = ""
        } else {
            imgUrl = colorCardModel?.imgUrl ?: ""
            mIvUploaded.visibility = View.VISIBLE
            mLlDeletePic.visibility = View.VISIBLE
            mLlAddPic.visibility = View.GONE
            Glide.with(this@ColorCardInputActivity).load(imgUrl).into(mIvUploaded)
        }
    }


    /**
     * 上传图片
     */
    private fun uploadPhoto(data: Intent?) {
        if (data == null) return
        val images = data.getStringArrayListExtra("select_result")
        Log.d(TAG, listOf(images).toString())
        if (images == null || images.size < 1) return
        data.getBooleanExtra("is_camera_image", false)

        val imagePath = images[0]
        //压缩图片
        val tempImagePath = File(BitmapUtils.compressImage(imagePath)).toString() ?: return
        val fileName = DateUtil.getToday(Date()).toString() + ".jpg"
        val file = File(tempImagePath)
        val requestFile: RequestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val body = MultipartBody.Part.createFormData("file", fileName, requestFile)
        RetrofitFactory.getInstence().create(UserService::class.java).uploadPic(body)
            .compose(Transformer.setThread())
            .subscribe(object : BaseObserver<String>(this) {
                override fun onSuccees(t: BaseEntity<String>) {
                    //成功就显示
                    imgUrl = t.data
                    // On the new-card slot the URL only waits in imgUrl until the next measurement
                    // uses it.
                    if (modelList.size != modelListIndex) {
                        colorCardModel?.apply {
                            this.imgUrl = this@ColorCardInputActivity.imgUrl
                            AppDataBase.getDBInstace().getColorCardDao().update(this)
                        }
                    }
                    mIvUploaded.visibility = View.VISIBLE
                    mLlDeletePic.visibility = View.VISIBLE
                    mLlAddPic.visibility = View.GONE
                    Glide.with(this@ColorCardInputActivity.applicationContext).load(imgUrl)
                        .into(mIvUploaded)
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })

    }


    //获取绘表上面点的数值
    private fun getWaveList(dataList: MutableList<Double>): ArrayList<SampleChartBean> {
        val beanList: ArrayList<SampleChartBean> = ArrayList()
        for (i in dataList.indices) {
            val bean = SampleChartBean()
            bean.measureValue = dataList[i] * 100
            bean.waveValue = (400 + i * 10).toString() + ""
            beanList.add(bean)
        }
        return beanList
    }

    //设置静态折线数据
    private fun initMpChartData() {
        val dataList: MutableList<Double> = ArrayList()
        for (i in 0..30) {
            dataList.add(0.0)
        }
        this.lineChartManager1!!.showLineChart(
            getWaveList(dataList),
            getString(R.string.type),
            ContextCompat.getColor(this, R.color.bg_test_wave)
        )
        this.lineChartManager1!!.setMarkerView(this)
    }


    /**
     * Updates the link icon; after a connect, the device info is refreshed 2000 ms later through
     * mRunnable.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_ble_connect_status")
    fun ble(msg: String) {
        if (MyApplication.instance.isBleConnected()) {
            mIvBle.setImageResource(R.mipmap.ic_ble_connected)
            mIvBle.postDelayed(mRunnable, 2000)

        } else {
            mIvBle.setImageResource(R.mipmap.ic_ble_disconnect)
        }
    }

    private val mRunnable = Runnable {
        setDeviceInfo()
    }

    /**
     * Removes a pending mRunnable so setDeviceInfo does not run after the views are gone.
     */
    override fun onDestroy() {
        mIvBle.removeCallbacks(mRunnable)
        super.onDestroy()
    }

    /**
     * Builds a label of light source/angle, geometry and aperture from the device config; for
     * example, geometry 0 with caliber 2 appends " d/8 6mm". Codes not listed append nothing, and
     * nothing changes when no config exists.
     */
    private fun setDeviceInfo() {
        DeviceHelper.getDeviceConfig()?.let {
            val stringBuffer = StringBuffer()

            stringBuffer.append(SystemData.queryLightSource(it.lightSource1))
            stringBuffer.append("/")
            stringBuffer.append(SystemData.queryAngle(it.angle1))

            when (it.geometry) {
                0 -> stringBuffer.append(" d/8")
                2 -> stringBuffer.append(" 8/d")
                1 -> stringBuffer.append(" 45/0")
            }

            when (it.caliber) {
                0 -> stringBuffer.append(" 3mm")
                1 -> stringBuffer.append(" 4mm")
                2 -> stringBuffer.append(" 6mm")
                3 -> stringBuffer.append(" 8mm")
                4 -> stringBuffer.append(" 11mm")
                5 -> stringBuffer.append(" 16mm")
                6 -> stringBuffer.append(" 40mm")
            }
            mTvDeviceInfo.text = stringBuffer
        }
    }

    companion object {
        /**
         * Opens this screen with no extras; the folder is chosen inside it.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ColorCardInputActivity::class.java))
        }
    }
}
