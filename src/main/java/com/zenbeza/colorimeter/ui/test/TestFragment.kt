/*
 * Runs the colorimeter measuring screen: it sends measure commands over Bluetooth, takes result
 * frames from EventBus, and shows a reference "type" reading beside a "sample" reading with
 * per-parameter differences, a color-difference pass/fail line and two spectrum curves. Readings
 * are kept as hex strings in project, type and sample rows loaded through AppDataBase DAOs, and
 * they are decoded into DataModel objects each time they are shown. onResume and changeConfig copy
 * colorSpace, colorDifference and the chosen light/angle pair from the device configuration, and
 * every redisplay reads them. setTypeData must run before setSampleData, since it caches the type
 * data the comparison reads and clears the sample column.
 */
package com.zenbeza.colorimeter.ui.test

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.github.mikephil.charting.charts.LineChart
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.Helper.UserHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.data.test.model.TestSampleModel
import com.zenbeza.colorimeter.data.test.model.TestTypeModel
import com.zenbeza.colorimeter.entity.ColorSpaceData
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.entity.SpectrumData
import com.zenbeza.colorimeter.ui.activity.MainActivity
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.mine.activity.BleListActivity
import com.zenbeza.colorimeter.ui.mpchart.LineChartManager
import com.zenbeza.colorimeter.ui.test.activity.TestRecordActivity
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.HttpDialog
import com.zenbeza.colorimeter.ui.widgets.pw.TestMenuPw
import com.zenbeza.colorimeter.utils.AppManager
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.CardTransferUtils
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.DataArray
import com.zenbeza.colorimeter.utils.DateUtil
import com.zenbeza.colorimeter.utils.ShapeUtils
import com.zenbeza.colorimeter.utils.SystemData
import kotlinx.android.synthetic.main.fragment_test.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import kotlin.math.abs

class TestFragment : BaseFragment() {

    /**
     * Corner radius for the color swatches and the display container border: 20sp converted to
     * pixels with the current display metrics, computed once on first use.
     */
    val radius by lazy {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            20f,
            resources.displayMetrics
        )
    }

    /**
     * Parameter values of the current type in the active colorSpace. setTypeData assigns them and
     * computeTolerance reads them, so a sample cannot be compared before a type has been displayed
     * without the lateinit access throwing.
     */
    lateinit var typeColorSpaceParam: DoubleArray

    /**
     * Project shown on screen. It stays null until initProjectData finds one or the first type
     * reading creates one through saveTestProject.
     */
    internal var testModel: ProjectTestModel? = null

    /**
     * Current type; setTypeData fills its dataModel, which every sample comparison in
     * setSampleData and setFormula reads.
     */
    internal var testTypeModel: TestTypeModel? = null

    /**
     * Current sample; it is set back to null whenever a different type is selected.
     */
    internal var testSampleModel: TestSampleModel? = null

    /**
     * Next running numbers for a type and a sample, set by setTypeData and setSampleData to the
     * stored count plus one; three stored samples under the type give sampleIndex 4.
     */
    internal var typeIndex = 1
    internal var sampleIndex = 1

    /**
     * Number of readings averaged into one result, where 1 means each reading is used directly.
     * onResume syncs it with DeviceHelper and discards any partial average when it changes.
     */
    var avgTestNumber = 1

    /**
     * Readings collected for an average in progress, one list for type and one for sample. A
     * reading of one kind clears the other kind's list and counter, so at most one average is
     * collected at a time.
     */
    private val avgTypeDataList: ArrayList<DataModel> = arrayListOf()
    private val avgSampleDataList: ArrayList<DataModel> = arrayListOf()

    /**
     * colorSpace and colorDifference mirror the device configuration and are copied in onResume;
     * angle1 and lightSource1 hold the light/angle pair changeConfig selected, and these initial
     * values apply only until its first run.
     */
    private var colorSpace: Int = 0
    private var lightSource1: Int = 4
    private var angle1: Int = 0
    private var colorDifference: Int = 0
    /**
     * Count of readings queued for the current average; it equals the size of the matching list
     * until the average completes and both are reset.
     */
    private var avgTypeIndex: Int = 0
    private var avgSampleIndex: Int = 0

    override fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_test, container, false)
    }

    /**
     * Shows the project returned by loadOne. When there is none, it clears both columns and shows
     * a generated name without inserting anything; the project row is only created later by the
     * first type reading.
     */
    private fun initProjectData() {

        testModel = AppDataBase.getDBInstace().getProjectTestDao().loadOne()

        if (testModel != null) {
            updateProjectData(testModel!!)
        } else {
            clearTypeViewData()
            mTvName.text = DateUtil.getTestName(requireContext())
        }
    }

    /**
     * Inserts a new project named by DateUtil.getTestName and keeps the returned row id on the
     * model, so type rows can reference testModel.id. An empty instrument string from DeviceHelper
     * is stored as "0", and UserHelper.updateTestCount runs once per created project.
     */
    private fun saveTestProject() {
        val name = DateUtil.getTestName(requireContext())
        testModel = ProjectTestModel(
            name = name,
            remarks = "",
            instrument = if ("" == DeviceHelper.getInstrument()) "0" else DeviceHelper.getInstrument()
        ).apply { id = AppDataBase.getDBInstace().getProjectTestDao().insert(this) }
        UserHelper.updateTestCount()
        mTvName.text = testModel?.name
    }

    /**
     * Both are assigned in onViewCreated before any chart call; dataset 0 is the type curve and
     * dataset 1 the sample curve.
     */
    private lateinit var lineChart1: LineChart
    private lateinit var lineChartManager1: LineChartManager


    /**
     * Seeds the chart with two flat lines of 31 zeros (0..30 inclusive), type first and sample
     * second; that order fixes the dataset indices that resetLine and refreshLineChart use later.
     */
    private fun initMpChartData() {
        val list = arrayListOf<Double>().apply {
            for (i in 0..30) {
                add(0.0)
            }
        }

        lineChartManager1.apply {
            showLineChart(
                SystemData.getWaveList(list),
                getString(R.string.type),
                ContextCompat.getColor(requireContext(), R.color.bg_test_wave)
            )
            addLine(
                SystemData.getWaveList(list),
                getString(R.string.sample),
                ContextCompat.getColor(requireContext(), R.color.bg_sample_wave)
            )
        }
    }

    /**
     * Replaces one dataset with a flat 31-point zero line while keeping its label and color: type
     * 0 is the type curve, and any other value is the sample curve.
     */
    private fun resetLineChart(type: Int) {
        val name = getString(if (type == 0) R.string.type else R.string.sample)
        val color = ContextCompat.getColor(
            requireContext(),
            if (type == 0) R.color.bg_test_wave else R.color.bg_sample_wave
        )
        val list = arrayListOf<Double>().apply {
            for (i in 0..30) {
                add(0.0)
            }
        }
        lineChartManager1.resetLine(type, SystemData.getWaveList(list), name, color)
    }

    /**
     * Wires the buttons, draws the initial chart and Bluetooth icon, then loads the project.
     * initProjectData runs last because it writes into the views and the chart, which must already
     * be set up.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toggle asks for "2" when its tag is "1" and for "1" otherwise. changeConfig may
        // still settle on "1" when the device offers no second pair, and taps do nothing without a
        // device configuration.
        requireView().findViewById<TextView>(R.id.mTvBtn).setOnClickListener {
            if (DeviceHelper.getDeviceConfig() != null) {
                changeConfig(if ("1" == mTvBtn.tag.toString()) "2" else "1")
            }
        }
        if (MyApplication.instance.isBleConnected()) {
            ivTestBle.setImageResource(R.mipmap.ic_ble_connected)
        } else {
            ivTestBle.setImageResource(R.mipmap.ic_ble_disconnect)
        }
        lineChart1 = view.findViewById(R.id.lineChart)
        lineChartManager1 = LineChartManager(lineChart1)
        initMpChartData()
        // The container starts without the outline; checkNeedShowStroke switches it once type or
        // sample colors are known.
        mColorDisplayContainer.background = ShapeUtils.setHexAreaBorder(radius, false)

        mIvMenu.setOnClickListener {
            initMenuWindow()
        }
        ivTestBle.setOnClickListener {
            BleListActivity.start(requireActivity())
        }

        mTvType.setOnClickListener(TypeRenameClickListener(this))
        mTvSample.setOnClickListener(RenameSampleClickListener(this))
        // The record screen opens for a result only when a project exists; its result codes 2 to 5
        // come back to onActivityResult under request code 1.
        mTvRecord.setOnClickListener {
            testModel?.let { model ->
                val intent = Intent(requireContext(), TestRecordActivity::class.java)
                intent.putExtra("projectTestModel", model)
                startActivityForResult(intent, 1)
            }
        }
        // The type radio and swatch send measure type 0 and the sample ones send 1, but the
        // reply's own type field decides which branch eventAndroidEventBus takes.
        mRbType.setOnClickListener {
            sendTestCmd(0)
        }
        mTvTypeColor.setOnClickListener {
            sendTestCmd(0)
        }
        mRbSample.setOnClickListener {
            sendTestCmd(1)
        }
        mTvSampleColor.setOnClickListener {
            sendTestCmd(1)
        }
        initProjectData()
    }


    /**
     * Draws a reading's spectrum: type 1 replaces dataset 0 with the type curve, and type 2
     * replaces dataset 1 with the sample curve. It returns without touching the chart when the
     * reading has no spectrum or an empty one, and it attaches the marker view after each redraw.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshLineChart(type: Int, model: DataModel) {

        val sciSpectrumData = model.sciSpectrumData
        if (sciSpectrumData == null) {
            return
        }
        val list = sciSpectrumData.dataList

        if (list.isEmpty()) {
            return
        }

        if (type == 1) {
            lineChartManager1.resetLine(
                0,
                SystemData.getWaveList(list),
                getString(R.string.type),
                ContextCompat.getColor(requireContext(), R.color.bg_test_wave)
            )
        } else if (type == 2) {
            lineChartManager1.resetLine(
                1,
                SystemData.getWaveList(list),
                getString(R.string.sample),
                ContextCompat.getColor(requireContext(), R.color.bg_sample_wave)
            )
        }
        lineChartManager1.setMarkerView(context)
    }

    /*** 显示测量设置窗口*/
    private fun initMenuWindow() {
        // The popup's buttons go to MenuActionHandler, which receives this fragment; the window is
        // anchored to the menu icon.
        TestMenuPw(requireActivity()).apply {
            onBtnClickListener = MenuActionHandler(this@TestFragment)
            showPopupWindow(mIvMenu)
        }
    }

    /**
     * Asks MeasurePageUtils whether the type and sample colors, either of which may be null, call
     * for an outline, and redraws the container background with or without the border to match.
     */
    private fun checkNeedShowStroke() {
        val type = testTypeModel?.color

        val sample = testSampleModel?.color

        val needShowStroke = MeasurePageUtils.checkNeedShowStroke(type, sample)
        if (needShowStroke) {
            mColorDisplayContainer.background = ShapeUtils.setHexAreaBorder(radius, true)
        } else {
            mColorDisplayContainer.background = ShapeUtils.setHexAreaBorder(radius, false)
        }
    }

    /**
     * 接收到把颜色库参数改成 测量标样
     */
    private fun transferColorCardModel2TypeModel(colorCardModel: ColorCardModel) {
        // Copies a color-library card into a new type row under the current project, keeping its
        // hex data, spectrum range and text color, then shows it. It requires testModel with an
        // id, and it clears the sample so no sample from the old type stays beside the new one.
        testTypeModel = TestTypeModel(
            testId = testModel!!.id!!,
            name = colorCardModel.colorName,
            color = colorCardModel.colorHex,
            data = colorCardModel.data,
            spectrumStep = colorCardModel.spectrumStep,
            spectrumStart = colorCardModel.spectrumStart,
            spectrumEnd = colorCardModel.spectrumEnd,
            textColor = colorCardModel.textColor
        ).apply { id = AppDataBase.getDBInstace().getTestTypeDao().insert(this) }
        testSampleModel = null
        setTypeData(testTypeModel)
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_set_color_card_2_type")
    fun eventSetColorCard2Type(colorCardModel: ColorCardModel) {
        // Same path as activity result code 2, but it is reached through an EventBus post tagged
        // tag_set_color_card_2_type.
        transferColorCardModel2TypeModel(colorCardModel)
    }

    /**
     * 从标样库 获取 标样库信息
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Dispatches results from the record screen (request 1) by result code: 5 saves the shown
        // type or sample into a folder, 2 takes a color card as the new type, 3 shows a stored
        // type, and 4 shows a stored type plus its sample. Request 10002 with result 1 switches to
        // another project by id.
        Log.d(TAG, "requestCode = $requestCode  resultCode = $resultCode ")
        if (requestCode == 1 && resultCode == 5) { //保存到文件夹
            val folderId = data?.getStringExtra("folderId") ?: "0"
            val folderName = data?.getStringExtra("folderName") ?: ""
            // Absent extras default to folder "0", an empty folder name and measure type 0;
            // saveMeasureModelToFolder only logs for type 0.
            val measureType = data?.getIntExtra("measureType", 0) ?: 0
            Log.d(
                TAG,
                "get intent folder id = $folderId   folderName=$folderName  measureType =$measureType"
            )
            saveMeasureModelToFolder(folderId, folderName, measureType)
        } else if (requestCode == 1 && resultCode == 2) {
            //从颜色库获取标样数据
            val colorModel = data?.getParcelableExtra<ColorCardModel>("colorCardModel")
            Log.d(TAG, "Get color car data from card list = $colorModel")
            if (colorModel != null) {
                transferColorCardModel2TypeModel(colorModel)
            }
        } else if (requestCode == 1 && resultCode == 3) {
            //测量记录 获取标样数据
            val typeModel = data?.getParcelableExtra<TestTypeModel>("testTypeModel")
            if (typeModel != null) {
                testTypeModel = typeModel
                testSampleModel = null
                setTypeData(testTypeModel)
            }
        } else if (requestCode == 1 && resultCode == 4) {
            //测量记录 获取标样数据和批次数据
            val typeModel = data?.getParcelableExtra<TestTypeModel>("testTypeModel")
            if (typeModel != null) {
                testTypeModel = typeModel
                testSampleModel = null
                // setTypeData runs before the sample is assigned because it clears the sample
                // column and caches the type data that setSampleData compares against.
                setTypeData(testTypeModel)
                val sampleModel = data?.getParcelableExtra<TestSampleModel>("sampleModel")
                if (sampleModel != null) {
                    testSampleModel = sampleModel
                    setSampleData(testSampleModel)
                }
            }
        } else if (requestCode == 10002 && resultCode == 1) {
            // With an Intent present, getLongExtra returns -1 when the extra is absent, so this
            // value is null only when no Intent came back.
            val testProjectId = data?.getLongExtra("testProjectId", -1)
            if (testProjectId != null) {
                testModel =
                    AppDataBase.getDBInstace().getProjectTestDao().loadById(testProjectId)
                Log.e("测量项目", JSON.toJSONString(testModel))
                if (testModel != null) {
                    updateProjectData(testModel!!)
                }
            }
        }
    }

    /**
     * 保存当前参数到各个文件夹
     */
    private fun saveMeasureModelToFolder(folderId: String, folderName: String, measureType: Int) {
        // measureType 1 stores the current type and 2 stores the current sample as a color card in
        // the given folder, and the matching model must be present. A card is inserted only when
        // the conversion returns non-null, and refresh_my_folder is posted in every case.
        if (measureType == 1) {
            val colorCard =
                CardTransferUtils.transferTypeModel2ColorCard(testTypeModel!!, folderId, folderName)
            if (colorCard != null) {
                AppDataBase.getDBInstace().getColorCardDao().insert(colorCard)
                Log.d(TAG, "add type model to  folder = $colorCard")
            }
        } else if (measureType == 2) {
            CardTransferUtils.transferSampleModel2ColorCard(
                testSampleModel!!,
                folderId,
                folderName,
                testModel?.remarks
            )?.apply {
                AppDataBase.getDBInstace().getColorCardDao().insert(this)
                Log.d(TAG, "add sample data to folder = $this")
            }
        } else {
            Log.d(TAG, "update colorCardDao 没有此种类型 ")
        }
        EventBus.getDefault().post("", "refresh_my_folder")
    }

    /**
     * Clears both columns, then shows the project's type from getTestTypeDao().loadOne and that
     * type's sample from getTestSampleDao().loadOne. A project without a type leaves both columns
     * empty, and a null sample is accepted because setSampleData ignores null.
     */
    @SuppressLint("SetTextI18n")
    private fun updateProjectData(projectModel: ProjectTestModel) {
        clearTypeViewData()
        mTvName.text = projectModel.name
        testTypeModel =
            AppDataBase.getDBInstace().getTestTypeDao().loadOne(projectModel.id!!)
        if (testTypeModel != null) {
            setTypeData(testTypeModel)
            testSampleModel =
                AppDataBase.getDBInstace().getTestSampleDao().loadOne(testTypeModel!!.id!!)
            setSampleData(testSampleModel)
        }
    }

    /*发送测量命令*/
    @SuppressLint("SetTextI18n")
    private fun sendTestCmd(type: Byte) {
        // Clears any highlighted chart point before measuring. The progress dialog opened here is
        // hidden by the "test" result event or by the timeout event, and the toggle's tag ("1" or
        // "2") goes out with the command.
        lineChart1.highlightValue(null)
        if (MyApplication.instance.isBleConnected()) {
            httpDialog.show()
            MyApplication.instance.sendTest(
                type,
                mTvBtn.tag.toString()
            )
        } else {
            HintDialog(requireContext(), getString(R.string.test_hint)).apply {
                show()
                onBtnConfirmClickListener = {
                    BleListActivity.start(requireActivity())
                }
            }
        }
    }

    /**
     * Handles a measurement frame posted with tag "test". Frames are ignored unless
     * MyApplication.currentPage is 0, and without a device configuration only the progress dialog
     * is hidden. The payload is decoded with the configured spectrum range and routed by its type
     * field to the type branch (0) or the sample branch (1).
     */
    @SuppressLint("SetTextI18n")
    @Subscriber(mode = ThreadMode.MAIN, tag = "test")
    fun eventAndroidEventBus(frameData: DataArray) {
        if (MyApplication.currentPage != 0) return
        httpDialog.hide()
        val deviceConfig = DeviceHelper.getDeviceConfig()
        if (deviceConfig != null) {
            // The same slice, subData(5, frameData.size - 6), feeds both the DataModel here and
            // the hex text kept for storage below.
            val dataArray = frameData.subData(5, frameData.size - 6)
            val dataModel =
                DataModel(
                    dataArray.data,
                    deviceConfig.spectrumStep,
                    deviceConfig.spectrumStart,
                    deviceConfig.spectrumEnd
                )
            Log.e(TAG, "dataModel" + JSON.toJSONString(dataModel))
            val oldDataHex = frameData.subData(5, frameData.size - 6).toCmdText()
            Log.e(TAG, "dataModel oldDataHex=" + oldDataHex)
            // Overwrites hex characters 26 to 29 of the stored text with the current colorSpace
            // and colorDifference, each as two uppercase hex digits; colorSpace 7 and
            // colorDifference 3 give "0703". The DataModel above keeps the unmodified bytes.
            val dataHex = StringBuffer(oldDataHex).replace(
                26,
                30,
                String.format(
                    "%02X",
                    deviceConfig.colorSpace
                ) + String.format(
                    "%02X",
                    deviceConfig.colorDifference
                )
            ).toString()
            Log.e(TAG, "dataModel dataHex=" + dataHex)

            when (dataModel.type) {
                0 -> {
                    // A type reading with no project open creates one first, so the type row has a
                    // project id to reference.
                    if (testModel == null) {
                        saveTestProject()
                    }
                    testModel?.let {
                        val data = TestTypeCreator(
                            it,
                            deviceConfig,
                            dataModel,
                            dataHex,
                            this@TestFragment,
                            frameData
                        )
                        // Single-reading mode: the swatch color and a dark-background flag are
                        // derived from the reading itself and passed with dataHex to the creator
                        // built above.
                        if (1 == avgTestNumber) {
                            //单次
                            val rgb = SystemData.getRGB16(
                                dataModel.colorType,
                                dataModel.colorSpace,
                                dataModel.colorSpaceData
                            )
                            val isDarkBackground = ColorSpaceUtils.isDarkBackground(rgb[0], rgb[1], rgb[2])
                            data.invoke(
                                SystemData.getRgbTo16(rgb),
                                isDarkBackground,
                                dataHex,
                            )
                        } else {//多次
                            // Averaging a type discards any partial sample average, then queues
                            // and counts the reading. With avgTestNumber 3, readings one and two
                            // only show "1/3" and "2/3" with their values, and reading three
                            // produces the averaged result.
                            avgSampleIndex = 0
                            avgSampleDataList.clear()
                            avgTypeDataList.add(dataModel)
                            avgTypeIndex++


                            if (avgTypeIndex >= avgTestNumber) {
                                mLlAvgTest.visibility = View.GONE
                                //将集合中的数据分析
                                val avgData =
                                    generateAvgColorSpaceData(avgTypeDataList, dataModel.colorType)
                                val subData = frameData.subData(5, 47).toCmdText()
                                val oldHex = subData + avgData
                                val rgb = SystemData.getRGB16(
                                    dataModel.colorType,
                                    dataModel.colorSpace,
                                    avgData
                                )
                                val isDarkBackground = ColorSpaceUtils.isDarkBackground(rgb[0], rgb[1], rgb[2])

                                data.invoke(
                                    SystemData.getRgbTo16(rgb),
                                    isDarkBackground,
                                    oldHex,
                                )
                                avgTypeIndex = 0
                                avgTypeDataList.clear()
                            } else {
                                mLlAvgTest.visibility = View.VISIBLE
                                mTvAvgNumber.text = "$avgTypeIndex/$avgTestNumber"
                                val paramList = SystemData.getColorSpaceParam(
                                    colorSpace, dataModel.colorType, deviceConfig.angle1,
                                    deviceConfig.lightSource1, dataModel.colorSpace,
                                    dataModel.colorSpaceData
                                )
                                // In the type preview, colorSpace 7 gets a fixed two-line label
                                // set and other color spaces use SystemData.getParameterStr; the
                                // sample preview below always uses getParameterStr.
                                if (7 == colorSpace) {
                                    mTvAvgValue.text =
                                        "L99:" + SystemData.stringFormat(paramList[0]) +
                                                " a99:" + SystemData.stringFormat(paramList[1]) +
                                                " \nb99:" + SystemData.stringFormat(paramList[2]) +
                                                " C99:" + SystemData.stringFormat(paramList[3]) +
                                                " h99:" + SystemData.stringFormat(paramList[4])
                                } else {
                                    mTvAvgValue.text = SystemData.getParameterStr(colorSpace, paramList)
                                }
                            }
                        }
                    }
                }
                1 -> {
                    // A sample needs a type to compare with; without one the reading is dropped
                    // with a toast and no sample state changes.
                    if (testTypeModel == null) {
                        showToast("请先测取标样")
                        return
                    }
                    val data = TestSampleCreator(
                        testTypeModel!!,
                        deviceConfig,
                        dataModel,
                        dataHex,
                        this@TestFragment,
                        frameData
                    )
                    if (1 == avgTestNumber) {
                        val rgb = SystemData.getRGB16(
                            dataModel.colorType,
                            dataModel.colorSpace,
                            dataModel.colorSpaceData
                        )
                        val isDarkBackground = ColorSpaceUtils.isDarkBackground(rgb[0], rgb[1], rgb[2])
                        data.invoke(
                            SystemData.getRgbTo16(rgb),
                            isDarkBackground,
                            dataHex,
                        )
                    } else {
                        // Mirrors the type averaging: collecting a sample average discards any
                        // partial type average.
                        avgTypeIndex = 0
                        avgTypeDataList.clear()
                        avgSampleDataList.add(dataModel)
                        avgSampleIndex++

                        if (avgSampleIndex >= avgTestNumber) {
                            mLlAvgTest.visibility = View.GONE

                            //将集合中的数据分析
                            val avgData =
                                generateAvgColorSpaceData(avgSampleDataList, dataModel.colorType)
                            val subData = frameData.subData(5, 47).toCmdText()

                            val oldHex = subData + avgData

                            val rgb = SystemData.getRGB16(
                                dataModel.colorType,
                                dataModel.colorSpace,
                                avgData
                            )
                            val isDarkBackground = ColorSpaceUtils.isDarkBackground(rgb[0], rgb[1], rgb[2])

                            data.invoke(
                                SystemData.getRgbTo16(rgb),
                                isDarkBackground,
                                oldHex,
                            )
                            avgSampleIndex = 0
                            avgSampleDataList.clear()
                        } else {

                            mLlAvgTest.visibility = View.VISIBLE
                            mTvAvgNumber.text = "$avgSampleIndex/$avgTestNumber"
                            val paramList = SystemData.getColorSpaceParam(
                                colorSpace, dataModel.colorType, deviceConfig.angle1,
                                deviceConfig.lightSource1, dataModel.colorSpace,
                                dataModel.colorSpaceData
                            )
                            mTvAvgValue.text =
                                SystemData.getParameterStr(colorSpace, paramList)


                        }
                    }
                }
            }
        }

    }

    /**
     * Averages readings value by value and re-encodes the result as hex text. For colorType 240
     * each reading's colorSpaceData is read as SpectrumData, and for any other colorType the eight
     * values a1..a8 of ColorSpaceData are used. The list must not be empty, because the value
     * count comes from the first reading, and every reading is decoded with the single colorType
     * passed in.
     */
    private fun generateAvgColorSpaceData(
        dataList: List<DataModel>,
        colorType: Int
    ): String {
        val arrayList = arrayListOf<List<Double>>().apply {
            dataList.forEach {
                if (240 == colorType) {
                    add(SpectrumData(ByteUtils.hexStr2bytes(it.colorSpaceData)).dataList)
                } else {
                    val colorSpaceData = ColorSpaceData(ByteUtils.hexStr2bytes(it.colorSpaceData))
                    add(
                        arrayListOf<Double>().apply {
                            add(colorSpaceData.a1)
                            add(colorSpaceData.a2)
                            add(colorSpaceData.a3)
                            add(colorSpaceData.a4)
                            add(colorSpaceData.a5)
                            add(colorSpaceData.a6)
                            add(colorSpaceData.a7)
                            add(colorSpaceData.a8)
                        })
                }
            }
        }

        val sk4HexBuffer = StringBuffer()

        val list = arrayListOf<Double>()
        // For each position i, collects the i-th value of every reading and averages it; two
        // readings with a1 of 50.0 and 52.0 give 51.0.
        for (i in 0 until arrayList[0].size) {
            list.clear()
            arrayList.forEach {
                list.add(it[i])
            }
            val avgValue = list.average()
            if (240 == colorType) {
                // Spectrum averages are written unsigned as four lowercase hex digits of the value
                // times 10000, truncated: 0.25 becomes 2500, written "09c4".
                sk4HexBuffer.append(String.format("%04x", (avgValue * 10000).toInt()))
            } else {
                // Other values get a sign prefix first: "00" only when the average is above zero,
                // "FF" otherwise. Then comes the magnitude in six hex digits (3 bytes, as ColorSpaceData
                // reads it). For example, -1.2345 gives "FF" plus "003039".
                if (avgValue > 0) {
                    sk4HexBuffer.append("00")
                } else {
                    sk4HexBuffer.append("FF")
                }
                sk4HexBuffer.append(String.format("%06x", abs((avgValue * 10000).toInt())))
            }
        }
        return sk4HexBuffer.toString()

    }

    /*接收测量超时信息*/
    @Subscriber(mode = ThreadMode.MAIN, tag = "test_time_out")
    fun testTimeOut(data: String) {
        // Shows the timeout toast and hides the progress dialog only when the top activity is
        // MainActivity with index 0; otherwise the event has no effect.
        val topActivity = AppManager.getAppManager().currentActivity()
        if (topActivity is MainActivity) {
            if (topActivity.index == 0) {
                showToast(R.string.time_out_hint)
                httpDialog.hide()
            }
        }
    }

    /**
     * Created on first use and dismissed in onDestroyView.
     */
    private val httpDialog by lazy {
        HttpDialog(requireContext(), getString(R.string.testing))
    }

    /*设置标样数据显示*/
    @SuppressLint("SetTextI18n")
    internal fun setTypeData(typeModel: TestTypeModel?) {
        // Rebuilds a DataModel from the type's stored hex and caches it on the model for sample
        // comparisons, then fills the type column using the active colorSpace and light/angle
        // pair. It ends by clearing the sample column, so callers that want a sample shown must
        // call setSampleData afterward. A null model leaves the screen unchanged.
        if (typeModel != null) {
            val dataModel = DataModel(
                ByteUtils.hexStr2bytes(typeModel.data),
                typeModel.spectrumStep,
                typeModel.spectrumStart,
                typeModel.spectrumEnd
            )
            typeModel.dataModel = dataModel
            typeColorSpaceParam = SystemData.getColorSpaceParam(
                colorSpace,
                dataModel.colorType,
                angle1,
                lightSource1,
                dataModel.colorSpace,
                dataModel.colorSpaceData
            )
            // For colorSpace 13 the first cell shows the text from getMunsellColorSpaceParam and
            // the other two come from typeColorSpaceParam; when that text is "void", all three
            // show "0.0".
            if (colorSpace == 13) {
                if (SystemData.getMunsellColorSpaceParam(
                        dataModel.colorType,
                        angle1,
                        lightSource1,
                        dataModel.colorSpaceData
                    )[0].trim() == "void"
                ) {
                    setParam(2, arrayListOf<String>().apply {
                        add("0.0")
                        add("0.0")
                        add("0.0")
                    })
                } else {
                    setParam(2, arrayListOf<String>().apply {
                        add(
                            SystemData.getMunsellColorSpaceParam(
                                dataModel.colorType,
                                angle1,
                                lightSource1,
                                dataModel.colorSpaceData
                            )[0]
                        )
                        add(typeColorSpaceParam[1].toString())
                        add(typeColorSpaceParam[2].toString())
                    })
                }
            } else {
                setParam(2, typeColorSpaceParam)
            }


            // Requires testModel with an id; the next type number is the project's stored type
            // count plus one.
            typeIndex = AppDataBase.getDBInstace().getTestTypeDao().loadCount(testModel!!.id!!) + 1
            mTvType.text = typeModel.name
            // A stored color that is not six characters long is replaced on the model by one
            // computed from the reading before it is used as "#" plus the color.
            if (typeModel.color.length != 6) {
                typeModel.apply {
                    color =
                        SystemData.getRGB16String(
                            dataModel.colorType,
                            dataModel.colorSpace,
                            dataModel.colorSpaceData
                        )
                }
            }
            mTvTypeColor.background = ShapeUtils.setShapeColor("#" + typeModel.color, radius, radius)
            mTvTypeColor.text = "#" + typeModel.color
            // A text color that cannot be parsed only logs, and the swatch keeps its previous text
            // color.
            try {
                mTvTypeColor.setTextColor(Color.parseColor(ColorSpaceUtils.getTextColor(typeModel.textColor)))
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
            initSampleViewData()
            checkNeedShowStroke()
            refreshLineChart(1, dataModel)
        }
    }

    /*设置批次数据显示*/
    @SuppressLint("SetTextI18n")
    internal fun setSampleData(sampleModel: TestSampleModel?, isMeasurement: Boolean = false) {
        // Decodes the sample the way setTypeData decodes the type, then compares it with
        // testTypeModel: per-parameter differences, the formula line and, for some colorSpace
        // values, an extra result in the first result cell. It requires a displayed type with its
        // dataModel and typeColorSpaceParam set. isMeasurement only controls the warning in
        // setFormula, and a null sample changes nothing.
        if (sampleModel != null) {
            sampleIndex =
                AppDataBase.getDBInstace().getTestSampleDao().loadCount(testTypeModel!!.id!!) + 1
            val dataModel =
                DataModel(
                    ByteUtils.hexStr2bytes(sampleModel.data),
                    sampleModel.spectrumStep,
                    sampleModel.spectrumStart,
                    sampleModel.spectrumEnd
                )
            val sampleColorSpaceParam = SystemData.getColorSpaceParam(
                colorSpace,
                dataModel.colorType,
                angle1,
                lightSource1,
                dataModel.colorSpace,
                dataModel.colorSpaceData
            )

            if (colorSpace == 13) {
                if (SystemData.getMunsellColorSpaceParam(
                        dataModel.colorType,
                        angle1,
                        lightSource1,
                        dataModel.colorSpaceData
                    )[0].trim() == "void"
                ) {
                    setParam(3, arrayListOf<String>().apply {
                        add("0.0")
                        add("0.0")
                        add("0.0")
                    })
                } else {
                    setParam(3, arrayListOf<String>().apply {
                        add(
                            SystemData.getMunsellColorSpaceParam(
                                dataModel.colorType,
                                angle1,
                                lightSource1,
                                dataModel.colorSpaceData
                            )[0]
                        )
                        add(sampleColorSpaceParam[1].toString())
                        add(sampleColorSpaceParam[2].toString())
                    })
                }
            } else {
                // Differences are computed only outside colorSpace 13, so in that mode the
                // difference cells stay as initSampleViewData last left them.
                setParam(3, sampleColorSpaceParam)
                computeTolerance(sampleColorSpaceParam)
            }

            mTvSample.text = sampleModel.name
            if (sampleModel.color.length != 6) {
                sampleModel.apply {
                    color =
                        SystemData.getRGB16String(
                            dataModel.colorType,
                            dataModel.colorSpace,
                            dataModel.colorSpaceData
                        )
                }
            }
            mTvSampleColor.background = ShapeUtils.setShapeColor("#" + sampleModel.color, 0f, 0f, radius, radius)
            mTvSampleColor.text = "#" + sampleModel.color
            try {
                val textColor = ColorSpaceUtils.getTextColor(sampleModel.textColor)
                mTvSampleColor.setTextColor(Color.parseColor(textColor))
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
            setFormula(dataModel, isMeasurement)
            checkNeedShowStroke()
            // These branches run after computeTolerance, so for colorSpace 34, 19, 20, 21 and 18
            // they overwrite the first result cell that setParam(4) blanked.
            when (colorSpace) {
                34 -> {
                    // Color555 uses this fixed tolerance list regardless of device settings, and
                    // the fourth returned value is shown only when it is positive.
                    val tolerance: MutableList<Double> = mutableListOf(-2.0, 2.0, -2.0, 0.0, 2.0)
                    val array = SystemData.GetColor555Result(
                        testTypeModel!!.dataModel!!.colorSpaceData,
                        testTypeModel!!.dataModel!!.colorType,
                        dataModel.colorSpaceData,
                        dataModel.colorType,
                        angle1,
                        lightSource1,
                        tolerance.toDoubleArray()
                    )
                    if (array.size >= 4 && array[3].toInt() > 0) {
                        mTvDiffResult1.text = "Color555:" + array[3].toInt()
                    } else {
                        mTvDiffResult1.text = "Color555"
                    }
                }
                19 -> {
                    val contrast = SystemData.GetFinalOpacityFunction(
                        testTypeModel!!.dataModel!!.colorSpaceData,
                        testTypeModel!!.dataModel!!.colorType,
                        dataModel.colorSpaceData,
                        dataModel.colorType
                    )
                    mTvDiffResult1.text =
                        getString(R.string.opacity) + ":" + SystemData.stringFormat(contrast) + "%"
                }
                20 -> {
                    val array = SystemData.GetStrengthResultFunction(
                        testTypeModel!!.dataModel!!.colorSpaceData,
                        testTypeModel!!.dataModel!!.colorType,
                        dataModel.colorSpaceData,
                        dataModel.colorType,
                        angle1, lightSource1
                    )
                    if (array.size >= 3) {
                        mTvDiffResult1.text =
                            "(SWL)/(SUM)/(WSUM):" + SystemData.stringFormat(array[0]) + "%/" + SystemData.stringFormat(array[1]) + "%/" + SystemData.stringFormat(array[2]) + "%"
                    } else {
                        mTvDiffResult1.text = "(SWL)/(SUM)/(WSUM)"
                    }
                }
                21 -> {
                    if (testTypeModel != null) {
                        val stringBuffer = StringBuffer()
                        val stringBuffer2 = StringBuffer()
                        var i = 0
                        SystemData.GetFinalColorFastnessFunction(
                            testTypeModel!!.dataModel!!.colorSpaceData,
                            testTypeModel!!.dataModel!!.colorType,
                            dataModel.colorSpaceData,
                            dataModel.colorType,
                            angle1,
                            lightSource1
                        ).forEach {
                            // The fastness result arrives as character codes: the first three form
                            // the first grade and the rest form the second. If either text starts
                            // with "-", only the labels are shown.
                            if (i < 3) {
                                stringBuffer.append(it.toInt().toChar())
                            } else {
                                stringBuffer2.append(it.toInt().toChar())
                            }
                            i++
                        }
                        if (stringBuffer.startsWith("-") || stringBuffer2.startsWith("-")) {
                            mTvDiffResult1.text =
                                "(${getString(R.string.sf)})/(${getString(R.string.cf)})"
                        } else {
                            mTvDiffResult1.text =
                                "(${getString(R.string.sf)})/(${getString(R.string.cf)}):${stringBuffer.trim()}/${stringBuffer2.trim()}"
                        }
                    }
                }
                18 -> {
                    if (testTypeModel != null) {
                        DeviceHelper.getDeviceConfig()?.let {
                            // Uses both light/angle pairs straight from the device configuration
                            // instead of the selected pair. Each returned value overwrites the
                            // text, so only the last one remains.
                            SystemData.GetFinalMetamerismResultFunction(
                                testTypeModel!!.dataModel!!.colorSpaceData,
                                testTypeModel!!.dataModel!!.colorType,
                                dataModel.colorSpaceData,
                                dataModel.colorType,
                                it.angle1, it.angle2,
                                it.lightSource1, it.lightSource2
                            ).forEach {
                                mTvDiffResult1.text = "Milm:" + SystemData.stringFormat(it)
                            }
                        }
                    }

                }
            }

            refreshLineChart(2, dataModel)
        }
    }


    /**
     * Computes the type-to-sample color difference with the selected formula, light and angle, and
     * writes the formula name, the value and a pass or fail word. The check uses the absolute
     * value: -1.3 against a tolerance of 1.0 gives fail in red, and 0.8 gives pass in green. It
     * requires a device configuration and a displayed type.
     */
    private fun setFormula(sampleData: DataModel, isMeasurement: Boolean = false) {
        val deviceConfig = DeviceHelper.getDeviceConfig()!!
        val colorDifferenceTolerance = deviceConfig.colorDifferenceTolerance

        val value = SystemData.getTypeAndSampleColorAberration(
            testTypeModel!!.dataModel!!.colorSpaceData,
            testTypeModel!!.dataModel!!.colorType,
            sampleData.colorSpaceData,
            sampleData.colorType,
            angle1, lightSource1, colorDifference
        )
        mTvFormula.text = SystemData.queryColorDifference(colorDifference) +
                "= ${paramFormat(0, value.toDouble())}  " +
                if (abs(value.toDouble()) > colorDifferenceTolerance) {
                    // Sound and vibration fire only when the caller passes isMeasurement = true;
                    // the redisplays in this class use the default false.
                    if (isMeasurement) {
                        MyApplication.instance.playWarningSound()
                        MyApplication.instance.warningVibrate()
                    }
                    DeviceHelper.getColorDifferenceResult().fail
                } else {
                    DeviceHelper.getColorDifferenceResult().pass
                }
        mTvFormula.setTextColor(
            getDiffTextColor(
                value.toDouble(),
                colorDifferenceTolerance
            )
        )
    }

    /**
     * 重置标样/批次数据
     */
    private fun clearTypeViewData() {
        // Empties the type column, resets the type swatch to white and the type curve to zeros,
        // hides the averaging panel and then clears the sample column as well.
        mTvTypeParam1.text = ""
        mTvTypeParam2.text = ""
        mTvTypeParam3.text = ""
        mTvTypeParam4.text = ""
        mTvTypeParam5.text = ""

        mTvType.text = getString(R.string.type)
        mTvTypeColor.text = "--"
        mTvTypeColor.background = ShapeUtils.setShapeColor("#FFFFFF", radius, radius)
        mLlAvgTest.visibility = View.GONE
        resetLineChart(0)
        initSampleViewData()
    }

    /**
     * 重置批次数据
     */
    @SuppressLint("SetTextI18n")
    internal fun initSampleViewData(clearBg: Boolean = true) {
        // Empties sample values, differences, result cells and the formula, and resets the sample
        // curve. With clearBg = false the swatch background is kept and only its text and text
        // color are reset.
        mTvSampleParam1.text = ""
        mTvSampleParam2.text = ""
        mTvSampleParam3.text = ""
        mTvSampleParam4.text = ""
        mTvSampleParam5.text = ""

        mTvDiff1.text = ""
        mTvDiff2.text = ""
        mTvDiff3.text = ""
        mTvDiff4.text = ""
        mTvDiff5.text = ""

        mTvDiffResult1.text = ""
        mTvDiffResult2.text = ""
        mTvDiffResult3.text = ""
        mTvDiffResult4.text = ""
        mTvDiffResult5.text = ""

        mTvFormula.text = ""

        mTvSample.text = getString(R.string.sample)
        mTvSampleColor.text = "--"
        mTvSampleColor.setTextColor(ContextCompat.getColor(requireContext(), R.color.tv_black))
        if (clearBg)
            mTvSampleColor.background =
                ShapeUtils.setShapeColor("#FFFFFF", 0f, 0f, radius, radius)
        resetLineChart(1)
    }

    /**
     * 重置标样数据
     */
    internal fun initTypeViewParam() {
        // Resets the type column, the difference cells and the formula, but leaves the sample
        // values and result cells as they are.
        mTvTypeParam1.text = ""
        mTvTypeParam2.text = ""
        mTvTypeParam3.text = ""
        mTvTypeParam4.text = ""
        mTvTypeParam5.text = ""
        mTvDiff1.text = ""
        mTvDiff2.text = ""
        mTvDiff3.text = ""
        mTvDiff4.text = ""
        mTvDiff5.text = ""
        mTvType.text = getString(R.string.type)
        mTvTypeColor.text = "--"
        mTvTypeColor.setTextColor(ContextCompat.getColor(requireContext(), R.color.tv_black))
        mTvTypeColor.background = ShapeUtils.setShapeColor("#FFFFFF", radius, radius)
        mTvFormula.text = ""
        resetLineChart(0)
    }

    /**
     * Subtracts the type's parameters from the sample's position by position and shows them as
     * differences; a type L of 50.0 and a sample L of 51.5 give 1.5. Arrays of different lengths
     * are skipped and the difference cells are left unchanged.
     */
    private fun computeTolerance(sampleColorSpaceParam: DoubleArray) {
        if (typeColorSpaceParam.size != sampleColorSpaceParam.size) {
            return
        }
        val value = arrayListOf<Double>()
        for (i in typeColorSpaceParam.indices) {
            value.add(sampleColorSpaceParam[i] - typeColorSpaceParam[i])
        }
        setParam(4, value.toDoubleArray())
    }

    /**
     * Formats through SystemData.paramFormat and appends a percent sign to the first parameter
     * when colorSpace is 14. Index 0 is the formula value, and indexes 1 to 5 are the table rows.
     */
    @SuppressLint("SetTextI18n")
    private fun paramFormat(index: Int, value: Double): String {
        return if (14 == colorSpace && index == 1) {
            "${SystemData.paramFormat(index, colorSpace, value)}%"
        } else {
            SystemData.paramFormat(index, colorSpace, value)
        }
    }

    /**
     * type 1 writes the parameter labels for colorSpace and shows that many rows, 2 fills the type
     * column, 3 the sample column and 4 the difference column with pass/fail colors. Types 2 to 4
     * write as many cells as computeColorSpaceParamQuantity reports, so dataArray must hold at
     * least that many values.
     */
    @SuppressLint("SetTextI18n")
    private fun setParam(type: Int, dataArray: DoubleArray? = null) {
        when (type) {
            1 -> {//设置边框文字
                val colorSpaceBean = ColorSpaceUtils.getColorSpaceBean(colorSpace)
                // A label bean must exist for the current colorSpace; without one this line
                // throws.
                val parameters = colorSpaceBean?.parameters!!
                val size = parameters.size
                when (parameters.size) {
                    1 -> {
                        mTvParam1.text = parameters[0]
                    }
                    2 -> {
                        mTvParam1.text = parameters[0]
                        mTvParam2.text = parameters[1]
                    }
                    3 -> {
                        mTvParam1.text = parameters[0]
                        mTvParam2.text = parameters[1]
                        mTvParam3.text = parameters[2]
                    }
                    4 -> {
                        mTvParam1.text = parameters[0]
                        mTvParam2.text = parameters[1]
                        mTvParam3.text = parameters[2]
                        mTvParam4.text = parameters[3]
                    }
                    5 -> {
                        mTvParam1.text = parameters[0]
                        mTvParam2.text = parameters[1]
                        mTvParam3.text = parameters[2]
                        mTvParam4.text = parameters[3]
                        mTvParam5.text = parameters[4]
                    }
                }
                tvParamShow(size)
            }
            2 -> {//设置标样数字
                if (dataArray != null) {
                    val size = ColorSpaceUtils.computeColorSpaceParamQuantity(colorSpace)
                    if (size > 0) {
                        mTvTypeParam1.text = paramFormat(1, dataArray[0])
                    }
                    if (1 < size) {
                        mTvTypeParam2.text = paramFormat(2, dataArray[1])
                    }
                    if (2 < size) {
                        mTvTypeParam3.text = paramFormat(3, dataArray[2])
                    }
                    if (3 < size) {
                        mTvTypeParam4.text = paramFormat(4, dataArray[3])
                    }
                    if (4 < size) {
                        mTvTypeParam5.text = paramFormat(5, dataArray[4])
                    }

                }
            }
            3 -> {//设置批次数据
                if (dataArray != null) {
                    val size = ColorSpaceUtils.computeColorSpaceParamQuantity(colorSpace)
                    if (size > 0) {
                        mTvSampleParam1.text = paramFormat(1, dataArray[0])
                    }
                    if (1 < size) {
                        mTvSampleParam2.text = paramFormat(2, dataArray[1])
                    }
                    if (2 < size) {
                        mTvSampleParam3.text = paramFormat(3, dataArray[2])
                    }
                    if (3 < size) {
                        mTvSampleParam4.text = paramFormat(4, dataArray[3])
                    }
                    if (4 < size) {
                        mTvSampleParam5.text = paramFormat(5, dataArray[4])
                    }
                }
            }
            4 -> {//设置容差
                if (dataArray == null) return
                // Tolerances are read as low/high pairs per parameter, and only the high bound at
                // indices 1, 3, 5, 7 and 9 is used, compared with the absolute difference. Without
                // a configured list the default is -2.0/2.0 for all five.
                val tolerance = DeviceHelper.getDeviceConfig()?.colorSpaceTolerance?.getList()
                    ?: mutableListOf(-2.0, 2.0, -2.0, 2.0, -2.0, 2.0, -2.0, 2.0, -2.0, 2.0)
                // Short lists are padded with -2.0/2.0 pairs so that index 9 exists: six entries
                // give (10 - 6) / 2 = 2, the loop 0..2 adds three pairs, and the list ends with 12
                // entries.
                if (tolerance.size < 10) {
                    for (i in 0..(10 - tolerance.size) / 2) {
                        tolerance.add(-2.0)
                        tolerance.add(2.0)
                    }
                }
                val size = ColorSpaceUtils.computeColorSpaceParamQuantity(colorSpace)
                if (size > 0) {
                    mTvDiff1.text = paramFormat(1, dataArray[0])
                    mTvDiff1.setTextColor(getDiffTextColor(dataArray[0], tolerance[1]))
                    // For colorSpace 34, 18, 19, 20 and 21 the first result cell is blanked and
                    // its header hidden so setSampleData can fill in its own result; other color
                    // spaces show a pass/fail description and pad the row.
                    when (colorSpace) {
                        34,
                        18,
                        19,
                        20,
                        21 -> {
                            mTr.setPadding(0, 0, 0, 0)
                            mTvDiffResult.visibility = View.GONE
                            mTvDiffResult1.text = ""
                            mTvDiffResult1.setTextColor(
                                ContextCompat.getColor(requireContext(), R.color.bg_black)
                            )
                        }
                        else -> {
                            mTvDiffResult1.setTextColor(getDiffTextColor(dataArray[0], tolerance[1]))
                            mTvDiffResult1.text =
                                SystemData.getDiffResultDes(0, dataArray[0], tolerance[1])
                            mTr.setPadding(
                                resources.getDimension(R.dimen.space_28).toInt(),
                                0,
                                resources.getDimension(R.dimen.space_28).toInt(),
                                0
                            )
                            mTvDiffResult.visibility = View.VISIBLE
                        }
                    }
                }
                if (1 < size) {
                    mTvDiff2.text = paramFormat(2, dataArray[1])
                    mTvDiff2.setTextColor(getDiffTextColor(dataArray[1], tolerance[3]))
                    when (colorSpace) {
                        34 -> {
                            mTvDiffResult2.visibility = View.GONE
                        }
                        18,
                        19,
                        20,
                        21 -> {
                            mTvDiffResult2.visibility = View.GONE
                        }
                        else -> {
                            mTvDiffResult2.setTextColor(
                                getDiffTextColor(
                                    dataArray[1],
                                    tolerance[3]
                                )
                            )
                            mTvDiffResult2.text =
                                SystemData.getDiffResultDes(1, dataArray[1], tolerance[3])
                        }
                    }
                }
                if (2 < size) {
                    mTvDiff3.text = paramFormat(3, dataArray[2])
                    mTvDiff3.setTextColor(getDiffTextColor(dataArray[2], tolerance[5]))
                    when (colorSpace) {
                        34 -> {
                            mTvDiffResult3.visibility = View.GONE
                        }
                        18,
                        19,
                        20,
                        21 -> {
                            mTvDiffResult3.visibility = View.GONE
                        }
                        else -> {
                            mTvDiffResult3.setTextColor(
                                getDiffTextColor(
                                    dataArray[2],
                                    tolerance[5]
                                )
                            )
                            mTvDiffResult3.text =
                                SystemData.getDiffResultDes(2, dataArray[2], tolerance[5])
                        }
                    }
                }
                if (3 < size) {
                    mTvDiff4.text = paramFormat(4, dataArray[3])
                    mTvDiff4.setTextColor(getDiffTextColor(dataArray[3], tolerance[7]))
                    when (colorSpace) {
                        34 -> {
                            mTvDiffResult4.visibility = View.GONE
                        }
                        18,
                        19,
                        20,
                        21 -> {
                            mTvDiffResult4.visibility = View.GONE
                        }
                        else -> {
                            mTvDiffResult4.setTextColor(
                                getDiffTextColor(
                                    dataArray[3],
                                    tolerance[7]
                                )
                            )
                            mTvDiffResult4.text =
                                SystemData.getDiffResultDes(3, dataArray[3], tolerance[7])
                        }
                    }
                }
                if (4 < size) {
                    mTvDiff5.text = paramFormat(5, dataArray[4])
                    mTvDiff5.setTextColor(getDiffTextColor(dataArray[4], tolerance[9]))
                    when (colorSpace) {
                        34,
                        18,
                        19,
                        20,
                        21 -> {
                            mTvDiffResult5.visibility = View.GONE
                        }
                        else -> {
                            mTvDiffResult5.setTextColor(
                                getDiffTextColor(
                                    dataArray[4],
                                    tolerance[9]
                                )
                            )
                            mTvDiffResult5.text =
                                SystemData.getDiffResultDes(4, dataArray[4], tolerance[9])
                        }
                    }
                }
            }
        }
    }

    /**
     * Text variant used for colorSpace 13: the first cell shows the text exactly as given, and the
     * second and third are parsed as numbers and formatted. It has no type 4, so no differences
     * are shown in that mode.
     */
    private fun setParam(type: Int, dataArray: List<String>) {
        when (type) {
            2 -> {//设置标样数字
                val size = ColorSpaceUtils.computeColorSpaceParamQuantity(colorSpace)
                if (size > 0) {
                    mTvTypeParam1.text = dataArray[0]
                }
                if (1 < size) {
                    mTvTypeParam2.text = paramFormat(2, dataArray[1].toDouble())
                }
                if (2 < size) {
                    mTvTypeParam3.text = paramFormat(3, dataArray[2].toDouble())
                }
            }
            3 -> {//设置批次数据
                val size = ColorSpaceUtils.computeColorSpaceParamQuantity(colorSpace)
                if (size > 0) {
                    mTvSampleParam1.text = dataArray[0]
                }
                if (1 < size) {
                    mTvSampleParam2.text = paramFormat(2, dataArray[1].toDouble())
                }
                if (2 < size) {
                    mTvSampleParam3.text = paramFormat(3, dataArray[2].toDouble())
                }
            }
        }
    }

    //根据数据结果，获取结果的颜色
    private fun getDiffTextColor(inputValue: Double, toleranceValue: Double): Int {
        // Red when the absolute value exceeds the tolerance and green otherwise, so a value equal
        // to it counts as green, for example 2.0 against 2.0.
        return if (abs(inputValue) > toleranceValue) {
            ContextCompat.getColor(requireContext(), R.color.tv_red)
        } else {
            ContextCompat.getColor(requireContext(), R.color.tv_green)
        }
    }

    /**
     * Row n (label, type, sample, difference and result) is visible only when index is at least n:
     * index 3 shows rows 1 to 3 and hides rows 4 and 5, and index 0 hides them all.
     */
    private fun tvParamShow(index: Int) {
        val rowVisible5 = if (4 < index) {
            View.VISIBLE
        } else {
            View.GONE
        }

        val rowVisible1 = if (index > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        mTvParam1.visibility = rowVisible1
        mTvTypeParam1.visibility = rowVisible1
        mTvSampleParam1.visibility = rowVisible1
        mTvDiff1.visibility = rowVisible1
        mTvDiffResult1.visibility = rowVisible1

        val rowVisible2 = if (1 < index) {
            View.VISIBLE
        } else {
            View.GONE
        }
        mTvParam2.visibility = rowVisible2
        mTvTypeParam2.visibility = rowVisible2
        mTvSampleParam2.visibility = rowVisible2
        mTvDiff2.visibility = rowVisible2
        mTvDiffResult2.visibility = rowVisible2

        val rowVisible3 = if (2 < index) {
            View.VISIBLE
        } else {
            View.GONE
        }
        mTvParam3.visibility = rowVisible3
        mTvTypeParam3.visibility = rowVisible3
        mTvSampleParam3.visibility = rowVisible3
        mTvDiff3.visibility = rowVisible3
        mTvDiffResult3.visibility = rowVisible3

        val rowVisible4 = if (3 < index) {
            View.VISIBLE
        } else {
            View.GONE
        }
        mTvParam4.visibility = rowVisible4
        mTvTypeParam4.visibility = rowVisible4
        mTvSampleParam4.visibility = rowVisible4
        mTvDiff4.visibility = rowVisible4
        mTvDiffResult4.visibility = rowVisible4

        mTvParam5.visibility = rowVisible5
        mTvTypeParam5.visibility = rowVisible5
        mTvSampleParam5.visibility = rowVisible5
        mTvDiff5.visibility = rowVisible5
        mTvDiffResult5.visibility = rowVisible5
    }

    /**
     * Picks up settings changed elsewhere, namely the averaging count, the device info line,
     * colorSpace and colorDifference, then redraws through changeConfig with the current
     * light/angle selection.
     */
    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()


        if (avgTestNumber != DeviceHelper.getAvgTestNumber()) {
            avgTestNumber = DeviceHelper.getAvgTestNumber()
            avgTypeIndex = 0
            avgTypeDataList.clear()
            avgSampleIndex = 0
            avgSampleDataList.clear()
            mLlAvgTest.visibility = View.GONE
        }

        val deviceConfig = DeviceHelper.getDeviceConfig()
        if (deviceConfig != null) {
            // Builds the info line from device codes, and codes not listed add nothing; geometry
            // 1, caliber 4 and uv1 = 1 give "45/0\t11mm\tUV1\t".
            val info = StringBuffer().apply {
                when (deviceConfig.geometry) {
                    0 -> append("d/8\t")
                    1 -> append("45/0\t")
                    2 -> append("8/d\t")
                }
                when (deviceConfig.caliber) {
                    0 -> append("3mm\t")
                    1 -> append("4mm\t")
                    2 -> append("6mm\t")
                    3 -> append("8mm\t")
                    4 -> append("11mm\t")
                    5 -> append("16mm\t")
                    6 -> append("40mm\t")
                }
                if (1 == deviceConfig.uv1) {
                    append("UV1\t")
                }
                if (1 == deviceConfig.uv2) {
                    append("UV2")
                }
            }
            mTvDeviceInfo.text = info

            // A colorSpace change relabels the table and, while an average preview is visible,
            // recomputes it from the last queued reading; the columns themselves are redrawn by
            // changeConfig below.
            if (colorSpace != deviceConfig.colorSpace) {
                colorSpace = deviceConfig.colorSpace
                if (colorDifference != deviceConfig.colorDifference) {
                    colorDifference = deviceConfig.colorDifference
                }
                setParam(1)
                if (mTvAvgValue.visibility == View.VISIBLE) {
                    var dataModel: DataModel? = null
                    // The last queued reading is used only when its counter matches its list size,
                    // which marks the list holding the average in progress.
                    if (avgTypeIndex > 0 && avgTypeIndex == avgTypeDataList.size) {
                        dataModel = avgTypeDataList[avgTypeIndex - 1]
                    } else if (avgSampleIndex > 0 && avgSampleIndex == avgSampleDataList.size) {
                        dataModel = avgSampleDataList[avgSampleIndex - 1]
                    }
                    if (dataModel != null) {
                        val paramList = SystemData.getColorSpaceParam(
                            colorSpace, dataModel.colorType, angle1,
                            lightSource1, dataModel.colorSpace,
                            dataModel.colorSpaceData
                        )
                        mTvAvgValue.text = SystemData.getParameterStr(colorSpace, paramList)
                    }

                }
            } else {
                // With an unchanged colorSpace but a new difference formula, only the formula line
                // is recomputed from the stored sample.
                if (colorDifference != deviceConfig.colorDifference) {
                    colorDifference = deviceConfig.colorDifference
                    testSampleModel?.let {
                        setFormula(
                            DataModel(
                                ByteUtils.hexStr2bytes(it.data),
                                it.spectrumStep, it.spectrumStart, it.spectrumEnd
                            )
                        )
                    }

                }
            }
            changeConfig(mTvBtn.tag.toString())
        }
    }

    /**
     * Updates the Bluetooth icon whenever the connection status event is posted; the status string
     * itself is not read.
     */
    @SuppressLint("SetTextI18n")
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_ble_connect_status")
    fun ble(status: String) {
        if (MyApplication.instance.isBleConnected()) {
            ivTestBle.setImageResource(R.mipmap.ic_ble_connected)
        } else {
            ivTestBle.setImageResource(R.mipmap.ic_ble_disconnect)
        }
    }

    /**
     * Shows a type and an optional sample chosen elsewhere. It switches the project first when the
     * type belongs to another one, so the project name and typeIndex match the type.
     */
    @SuppressLint("SetTextI18n")
    @Subscriber(mode = ThreadMode.MAIN, tag = "test_record_set_data")
    fun refreshData(intent: Intent) {
        val typeModel = intent.getParcelableExtra<TestTypeModel>("testTypeModel")
        if (typeModel != null) {
            if (testModel == null || testModel?.id != typeModel.testId) {
                testModel = AppDataBase.getDBInstace().getProjectTestDao().loadById(typeModel.testId)
                mTvName.text = testModel?.name
            }
            testTypeModel = typeModel
            testSampleModel = null
            setTypeData(testTypeModel)
            val sampleModel = intent.getParcelableExtra<TestSampleModel>("sampleModel")
            if (sampleModel != null) {
                testSampleModel = sampleModel
                setSampleData(testSampleModel)
            }
        }
    }

    /**
     * When the displayed type is among the deleted ids, it falls back to the type that loadOne
     * returns for the same project, along with its sample, or clears both columns if none remains.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "test_type_data_delete")
    fun refreshType(ids: List<Long>) {
        if (testTypeModel != null && ids.contains(testTypeModel!!.id)) {
            testTypeModel = AppDataBase.getDBInstace().getTestTypeDao().loadOne(testTypeModel!!.testId)
            if (testTypeModel == null) {
                clearTypeViewData()
            } else {
                setTypeData(testTypeModel)
                testSampleModel =
                    AppDataBase.getDBInstace().getTestSampleDao().loadOne(testTypeModel!!.id!!)
                setSampleData(testSampleModel)
            }
        }

    }

    /**
     * When the displayed sample was deleted, it shows another sample of the current type or clears
     * the sample column; testTypeModel must be non-null here.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "test_sample_data_delete")
    fun refreshSample(ids: List<Long>) {
        if (testSampleModel != null && ids.contains(testSampleModel!!.id)) {
            testSampleModel =
                AppDataBase.getDBInstace().getTestSampleDao().loadOne(testTypeModel?.id!!)
            if (testSampleModel == null) {
                initSampleViewData()
            } else {
                setSampleData(testSampleModel)
            }

        }
    }

    /**
     * Deleting the displayed project clears the screen and loads whichever project loadOne returns
     * next, if any.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "test_delete")
    fun refreshTest(ids: List<Long>) {
        if (testModel != null && ids.contains(testModel!!.id)) {
            clearTypeViewData()
            initProjectData()
        }
    }

    /**
     * Selects the light/angle pair, tag "1" for the first pair and "2" for the second. It stores
     * the pair in angle1 and lightSource1 and relabels the toggle, then redraws the columns with
     * it.
     */
    @SuppressLint("SetTextI18n")
    private fun changeConfig(type: String) {
        val deviceConfig = DeviceHelper.getDeviceConfig()
        // The light-source/angle toggle is active only when the device reports a second light
        // source and a second angle (neither 0xff). Otherwise the primary pair is used.
        if (deviceConfig != null) {
            if ("1" == type || deviceConfig.lightSource2 == 0xff || 0xff == deviceConfig.angle2) {
                mTvBtn.tag = "1"
                mTvBtn.text =
                    "${SystemData.queryLightSource(deviceConfig.lightSource1)}/${SystemData.queryAngle(deviceConfig.angle1)}"
                angle1 = deviceConfig.angle1
                lightSource1 = deviceConfig.lightSource1
            } else {
                mTvBtn.tag = "2"
                mTvBtn.text =
                    "${SystemData.queryLightSource(deviceConfig.lightSource2)}/${SystemData.queryAngle(deviceConfig.angle2)}"
                angle1 = deviceConfig.angle2
                lightSource1 = deviceConfig.lightSource2
            }

            // When connected to an instrument other than the one stored on the project, it reloads
            // through initProjectData; otherwise it redraws the current type and sample with the
            // new pair.
            if (MyApplication.instance.isBleConnected() && testModel?.instrument != DeviceHelper.getInstrument()) {
                initProjectData()
            } else {
                if (testTypeModel != null) {
                    setTypeData(testTypeModel)
                    if (testSampleModel != null) {
                        setSampleData(testSampleModel)
                    }
                }
            }
        }

    }

    /**
     * Only logs that the download_device_settings event arrived.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "download_device_settings")
    fun deviceSettings() {
        Log.e("sss", "收到读取设备配置通知")

    }

    /**
     * Closes the progress dialog in case a measurement is still pending when the view goes away.
     */
    override fun onDestroyView() {
        httpDialog.dismiss()
        super.onDestroyView()
    }

    companion object {

        /**
         * Creates the fragment without arguments.
         */
        fun newInstance() = TestFragment()
    }
}
