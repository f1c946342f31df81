/*
 * Runs a color-matching screen. A current sample comes from a Bluetooth measurement frame or from
 * a color card sent over the event bus; it is saved as a mesh record and shown as a colored header
 * and a spectral chart. Every color card in the folders the user selected is then ranked by color
 * difference against that sample. The current record is held in the companion's colorCardModel,
 * which every instance shares; handlers that load or create a sample assign it, refresh the header
 * through updateStatus (directly or from onResume) and rerun the ranking. Ranking reads the
 * database on a worker thread and hands its results to the main thread through runOnUiThread, and
 * the folder adapter's list supplies both the persisted folder ids and the cards to rank.
 */
package com.zenbeza.colorimeter.ui.mesh

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.github.mikephil.charting.charts.LineChart
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.test.model.MeshCardModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.colors.activity.ColorCardActivity
import com.zenbeza.colorimeter.ui.colors.activity.SelectTypeActivity
import com.zenbeza.colorimeter.ui.mesh.activity.MeshHelpActivity
import com.zenbeza.colorimeter.ui.mesh.activity.MeshRecordActivity
import com.zenbeza.colorimeter.ui.mesh.adapter.MeshFolderAdapter
import com.zenbeza.colorimeter.ui.mesh.adapter.MeshFolderBean
import com.zenbeza.colorimeter.ui.mesh.adapter.MeshListAdapter
import com.zenbeza.colorimeter.ui.mine.activity.BleListActivity
import com.zenbeza.colorimeter.ui.mpchart.LineChartManager
import com.zenbeza.colorimeter.ui.mpchart.SampleChartBean
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.DataArray
import com.zenbeza.colorimeter.utils.DateUtil
import com.zenbeza.colorimeter.utils.ShapeUtils
import com.zenbeza.colorimeter.utils.SystemData
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.util.Date
import kotlin.concurrent.thread
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class MeshFragment : BaseFragment() {
    private var lineChart1: LineChart? = null
    private var lineChartManager1: LineChartManager? = null
    /**
     * Counter appended to the mesh name prefix for measured samples. It starts at 1 and is bumped
     * by both sample events, so a measurement, then a card event, then another measurement gives
     * the suffixes 1 and 3. It belongs to the instance and restarts at 1 in a new fragment.
     */
    private var typeIndex = 1

    override fun onCreateFragmentView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_mesh, container, false)
    }

    /**
     * Draws a flat placeholder of 31 zero points, which getWaveList labels 400 to 700 in steps of
     * 10. Used on creation and whenever the current sample has no spectrum.
     */
    private fun initMpChartData() {
        val list = ArrayList<Double>()
        for (i in 0..30) {
            list.add(0.0)
        }
        lineChartManager1!!.showLineChart(
                getWaveList(list),
                getString(R.string.mesh),
                resources.getColor(R.color.bg_test_wave)
        )
        lineChartManager1!!.setMarkerView(context)
    }

    /**
     * Each value is multiplied by 100 and labelled with wavelength 400 + 10 × index; for example,
     * 0.42 at index 5 becomes 42.0 at "450". The labels always start at 400 and step by 10,
     * whatever the record's spectrum fields hold.
     */
    private fun getWaveList(dataList: List<Double>): ArrayList<SampleChartBean> {
        val list = ArrayList<SampleChartBean>()
        val total = dataList.size
        for (i in 0 until total) {
            val bean = SampleChartBean()
            bean.measureValue = dataList.get(i) * 100
            bean.waveValue = "" + (i * 10 + 400)
            list.add(bean)
        }
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lineChart1 = view.findViewById<LineChart>(R.id.lineChart)
        // The manager must exist before initMpChartData and updateStatus run, because both use it
        // through !!.
        lineChartManager1 = LineChartManager(lineChart1)
        initMpChartData()
        // The icon reflects the connection state when the view is built; later changes arrive
        // through ble().
        if (MyApplication.instance.isBleConnected()) {
            requireView().findViewById<ImageView>(R.id.mIvMeshBle).setImageResource(R.mipmap.ic_ble_connected)
        } else {
            requireView().findViewById<ImageView>(R.id.mIvMeshBle).setImageResource(R.mipmap.ic_ble_disconnect)
        }
        requireView().findViewById<ImageView>(R.id.mIvMeshBle).setOnClickListener {
            BleListActivity.start(requireActivity())
        }
        requireView().findViewById<ImageView>(R.id.mIvHelp).setOnClickListener {
            MeshHelpActivity.start(requireContext())
        }
        requireView().findViewById<ImageView>(R.id.mTvSelectFolder).setOnClickListener {
            val intent = Intent(requireContext(), SelectTypeActivity::class.java)
            // Request code 1001 is matched in onActivityResult, where that result is only logged.
            intent.putExtra("type", 4)
            startActivityForResult(intent, 1001)
        }
        requireView().findViewById<TextView>(R.id.mTvRecord).setOnClickListener {
            val intent = Intent(requireContext(), MeshRecordActivity::class.java)
            // Request code 10002 is matched in onActivityResult; only a result code of 10002
            // carrying a meshCardId switches the current sample.
            startActivityForResult(intent, 10002)
        }
        requireView().findViewById<TextView>(R.id.mTvStartMesh).setOnClickListener {
            sendTestCmd()
        }
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<SwipeRecyclerView>(R.id.mRvMeshFolder).layoutManager = manager
        // Tapping a folder chip asks for confirmation, then removes that folder, saves the
        // remaining ids on the current record, toggles the hint and reranks.
        requireView().findViewById<SwipeRecyclerView>(R.id.mRvMeshFolder).setOnItemClickListener { view, i ->
            HintDialog(requireActivity(), getString(R.string.delete_hint)).apply {
                // Unlike the other call sites, ranking here runs on the calling thread; when the
                // last folder is removed, it only clears the result list.
                onBtnConfirmClickListener = {
                    adapter.list.removeAt(i)
                    adapter.notifyDataSetChanged()
                    updateMeshDataFolderIds()
                    if (adapter.list.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.mTvPleaseSelectFolder).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.mTvPleaseSelectFolder).visibility = View.GONE
                    }
                    getAllSelectedFolderColorCard()
                }
                show()
            }
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.mRvMeshFolder).adapter = adapter

        requireView().findViewById<SwipeRecyclerView>(R.id.mRvMeshList).layoutManager = LinearLayoutManager(context)
        // colorCardId is filled from each card's cardId during ranking; the !! assumes that value
        // is non-null.
        requireView().findViewById<SwipeRecyclerView>(R.id.mRvMeshList).setOnItemClickListener { view, i ->
            ColorCardActivity.start(requireContext(), meshListAdapter.list[i].colorCardId!!)
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.mRvMeshList).adapter = meshListAdapter

        // Each new view takes the record returned by loadOne as current, overwriting the shared
        // companion value. setMeshCardModel restores its folders, and showNoDataView shows the
        // placeholder until the background ranking fills the list.
        colorCardModel = AppDataBase.getDBInstace().getMeshDao().loadOne()
        setMeshCardModel(colorCardModel)
        showNoDataView()
        setDeviceInfo()
    }

    /**
     * Builds "light/angle" followed by the geometry and aperture labels; a code not listed adds
     * nothing. For example, geometry 1 with caliber 3 gives "<light>/<angle> 45/0 8mm". Without a
     * device config, the previous text stays.
     */
    private fun setDeviceInfo() {
        val deviceConfig = DeviceHelper.getDeviceConfig()
        if (deviceConfig != null) {
            val buffer = StringBuffer()
            buffer.append(SystemData.queryLightSource(deviceConfig.getLightSource1()))
            buffer.append("/")
            buffer.append(SystemData.queryAngle(deviceConfig.getAngle1()))
            when (deviceConfig.getGeometry()) {
                0 -> buffer.append(" d/8")
                1 -> buffer.append(" 45/0")
                2 -> buffer.append(" 8/d")
            }
            when (deviceConfig.getCaliber()) {
                0 -> buffer.append(" 3mm")
                1 -> buffer.append(" 4mm")
                2 -> buffer.append(" 6mm")
                3 -> buffer.append(" 8mm")
                4 -> buffer.append(" 11mm")
                5 -> buffer.append(" 16mm")
                6 -> buffer.append(" 40mm")
            }
            requireView().findViewById<TextView>(R.id.mTvDeviceInfo).text = buffer
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws the header and chart from the shared current record each time the fragment
        // resumes, so a sample set while away is shown.
        updateStatus(colorCardModel)
    }

    /**
     * Rebuilds the folder chips from the record's comma-separated ids. For example, "3,7" gives
     * two lookups, and an id with no matching folder is dropped. Both adapters are cleared first
     * so stale results do not remain. A null record changes nothing, and with no surviving folders
     * no ranking starts, so the result list stays empty.
     */
    private fun setMeshCardModel(meshCardModel: MeshCardModel?) {
        if (meshCardModel != null) {
            adapter.list.clear()
            adapter.notifyDataSetChanged()
            meshListAdapter.list.clear()
            meshListAdapter.notifyDataSetChanged()
            Log.e("sss", "folderIds:" + meshCardModel.folderIds)
            if (!TextUtils.isEmpty(meshCardModel.folderIds)) {
                val folderIds = meshCardModel.folderIds!!.split(",")
                for (folderId in folderIds) {
                    val colorFolderModel = AppDataBase.getDBInstace().getColorFolderDao().loadById(folderId)
                    if (colorFolderModel != null)
                        adapter.list.add(
                                MeshFolderBean(
                                        colorFolderModel.name,
                                        colorFolderModel.id
                                )
                        )
                }
            }
            if (adapter.list.size > 0) {
                requireView().findViewById<TextView>(R.id.mTvPleaseSelectFolder).visibility = View.GONE
                thread {
                    getAllSelectedFolderColorCard()
                }
            }
        }
    }

    /**
     * Needs both a record and a device config; otherwise the header keeps its previous content.
     * The stored hex is decoded with the record's own spectrum step, start and end.
     */
    private fun updateStatus(meshCardModel: MeshCardModel?) {
        if (meshCardModel != null) {
            val deviceConfig = DeviceHelper.getDeviceConfig()
            if (deviceConfig != null) {
                val dataModel = DataModel(
                        ByteUtils.hexStr2bytes(meshCardModel.data),
                        meshCardModel.spectrumStep,
                        meshCardModel.spectrumStart,
                        meshCardModel.spectrumEnd
                )
                requireView().findViewById<TextView>(R.id.mTvMeshName).text = meshCardModel.colorName
                requireView().findViewById<LinearLayout>(R.id.mLlMeshNameContainer).background = ShapeUtils.setShapeColor("#" + meshCardModel.colorHex, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics))
                val des = SystemData.getColorSpaceParamString(
                        dataModel.colorType,
                        dataModel.angle1,
                        dataModel.lightSource1,
                        dataModel.colorSpace,
                        dataModel.colorSpaceData
                )
                requireView().findViewById<TextView>(R.id.mTvMeshLabDes).text = des + "  #" + meshCardModel.colorHex
                var textColor: Int
                // A stored textColor of 0 gives black text; any other value gives white.
                if (meshCardModel.textColor == 0) {
                    textColor = ContextCompat.getColor(requireContext(), R.color.tv_black)
                } else {
                    textColor = ContextCompat.getColor(requireContext(), R.color.tv_white)
                }
                requireView().findViewById<TextView>(R.id.mTvMeshName).setTextColor(textColor)
                requireView().findViewById<TextView>(R.id.mTvMeshLabDes).setTextColor(textColor)
                if (meshCardModel.isSpectrum) {
                    val dataList = dataModel.getSciSpectrumData().dataList
                    lineChartManager1!!.resetLine(
                            0, getWaveList(dataList),
                            getString(R.string.mesh),
                            resources.getColor(R.color.bg_test_wave)
                    )
                    lineChartManager1!!.setMarkerView(context)
                } else {
                    initMpChartData()
                }
            }
        }
    }

    /**
     * The order of this list is the order in which folder ids are persisted and cards are
     * collected for ranking.
     */
    val adapter: MeshFolderAdapter = MeshFolderAdapter(ArrayList())
    /**
     * Replaced wholesale by each ranking pass on the UI thread.
     */
    private val meshListAdapter: MeshListAdapter = MeshListAdapter(ArrayList())
    /**
     * INVISIBLE rather than GONE keeps the list's layout space while the placeholder image shows.
     */
    private fun showNoDataView() {
        if (meshListAdapter.list.isEmpty()) {
            requireView().findViewById<SwipeRecyclerView>(R.id.mRvMeshList).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.mIvMeshNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<SwipeRecyclerView>(R.id.mRvMeshList).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.mIvMeshNoData).visibility = View.INVISIBLE
        }
    }

    /**
     * MAIN mode runs this on the main thread, where the adapter list is replaced and the views
     * read it, and the database ranking runs on a worker thread that posts its view updates itself.
     * An empty selection is ignored, so folders can only be emptied through the delete dialog.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "update_mesh_folder")
    fun eventRefreshFolder(folderList: ArrayList<MeshFolderBean>) {
        Log.d(TAG, "更新选择的文件夹= " + listOf(folderList).toString())
        if (folderList.isEmpty()) return
        // The list object is refilled in place, so the adapter keeps the same reference; the
        // worker thread below reads these new entries.
        adapter.list.clear()
        adapter.list.addAll(folderList)
        requireActivity().runOnUiThread {
            updateMeshDataFolderIds()
            Log.d(TAG, "更新后的文件夹= " + listOf(adapter.list).toString())
            requireView().findViewById<TextView>(R.id.mTvPleaseSelectFolder).visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
        thread {
            getAllSelectedFolderColorCard()
        }
    }

    /**
     * Joins the selected folder ids in adapter order with commas, stores them on the current
     * record and updates it in the database. For example, folders 3 and 7 give "3,7", and no
     * folders give "". This is the format setMeshCardModel splits. Nothing happens without a
     * current record.
     */
    private fun updateMeshDataFolderIds() {
        val card = colorCardModel
        if (card != null) {
            val stringBuffer = StringBuffer()
            for (item in adapter.list) {
                if (stringBuffer.length > 0) {
                    stringBuffer.append(",")
                }
                stringBuffer.append(item.folderId)
            }
            card.folderIds = stringBuffer.toString()
            AppDataBase.getDBInstace().getMeshDao().update(card)
        }
    }

    // Lists the ten color cards of the selected folders closest to the current mesh sample
    private fun getAllSelectedFolderColorCard() {
        // Without a sample there is nothing to compare against, so the current results are left as
        // they are.
        if (colorCardModel == null) return
        if (adapter.list.isEmpty()) {
            requireActivity().runOnUiThread {
                meshListAdapter.list.clear()
                meshListAdapter.notifyDataSetChanged()
                showNoDataView()
            }
            return
        }
        val allColorList = ArrayList<ColorCardModel>()
        for (item in adapter.list) {
            // Cards from all selected folders are concatenated in folder order before scoring.
            allColorList.addAll(AppDataBase.getDBInstace().getColorCardDao().loadList(item.folderId))
        }

        // The sample and each card below are decoded with their own spectrumStep.
        val dataModel = DataModel(
                ByteUtils.hexStr2bytes(colorCardModel!!.data),
                colorCardModel!!.spectrumStep,
                colorCardModel!!.spectrumStart,
                colorCardModel!!.spectrumEnd
        )
        val meshList = ArrayList<MeshFolderBean>()
        allColorList.forEach {
            // Each result carries its card's folder and display fields, plus the card id used to
            // open it from the list.
            val item = MeshFolderBean(it.folderName, it.folderId)
            item.colorCardId = it.cardId
            item.colorCardName = it.colorName
            item.colorHex = it.colorHex
            item.textColor = it.textColor
            item.imgUrl = it.imgUrl ?: ""
            item.isLocalData = it.isLocalData
            val dataModel2 = DataModel(
                    ByteUtils.hexStr2bytes(it.data),
                    it.spectrumStep,
                    it.spectrumStart,
                    it.spectrumEnd
            )
            // Every card is measured against the sample's angle and light source with the chosen
            // mesh formula, so all the values in one list are comparable.
            val meshFormula = DeviceHelper.getDeviceConfig()?.colorMeshDifference ?: dataModel.colorDifference
            val colorDiff = SystemData.getTypeAndSampleColorAberration(
                    dataModel.colorSpaceData, dataModel.colorType,
                    dataModel2.colorSpaceData, dataModel2.colorType,
                    dataModel.angle1, dataModel.lightSource1, meshFormula
            )
            // meshDiff holds the number used for sorting; meshDiffDescribe pairs the formula's
            // label with the same value for display.
            item.meshDiff = colorDiff.toDouble()
            item.meshDiffDescribe = SystemData.queryColorDifference(meshFormula) + "= " + colorDiff
            meshList.add(item)
        }

        // sortBy is stable and ascending, so the smallest difference comes first and ties keep
        // folder order.
        if (meshList.size > 1)
            meshList.sortBy { it.meshDiff }

        val endList: ArrayList<MeshFolderBean> = ArrayList<MeshFolderBean>()
        // Keeps at most ten entries: 25 cards keep indices 0 to 9, while 6 cards are all kept.
        if (meshList.size > 10) {
            for (i in 0..9) {
                endList.add(meshList.get(i))
            }
        } else {
            endList.addAll(meshList)
        }
        // Clearing meshList leaves endList intact, because endList holds its own references.
        meshList.clear()
        // The finished list is swapped in on the UI thread, so the adapter is never handed a list
        // while it is still being built.
        requireActivity().runOnUiThread {
            meshListAdapter.list = endList
            meshListAdapter.notifyDataSetChanged()
            Log.d(TAG, "按 色差值排序后 = " + listOf(endList).toString())
            showNoDataView()
        }
    }

    private fun sendTestCmd() {
        // When connected, a test command is sent with the given byte; otherwise a dialog is shown
        // whose confirm button opens the device list.
        if (MyApplication.instance.isBleConnected()) {
            MyApplication.instance.sendTest(0X00.toByte())
        } else {
            HintDialog(requireContext(), getString(R.string.test_hint)).apply {
                show()
                onBtnConfirmClickListener = {
                    BleListActivity.start(requireActivity())
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For the folder picker, a result code of 1 only logs the returned folder id and name.
        if (requestCode == 1001) {
            if (resultCode === 1) {
                Log.e("sss", data?.getLongExtra("folderId", -1).toString() + ";" + data?.getStringExtra("folderName"))
            }
        } else if (requestCode == 10002) {
            if (resultCode === 10002) {
                val meshCardId = data?.getStringExtra("meshCardId")
                if (!TextUtils.isEmpty(meshCardId)) {
                    // The chosen record becomes the current sample and the header is redrawn; the
                    // folder and result lists are then rebuilt from the record returned by
                    // loadOne.
                    colorCardModel = AppDataBase.getDBInstace().getMeshDao().loadById(meshCardId!!)

                    updateStatus(colorCardModel)
                    setMeshCardModel(AppDataBase.getDBInstace().getMeshDao().loadOne())
                }
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_set_color_card_2_mesh")
    fun eventSetColorCard2Mesh(item: ColorCardModel) {
        // Creates a new mesh record keyed by the current time in milliseconds, copying the card's
        // measurement, spectrum range and appearance. Device model and serial fall back to "" when
        // no device info exists.
        val cardModel = MeshCardModel(
                "${Date().time}",
                "",
                item.colorName,
                item.data,
                item.spectrumStep,
                item.spectrumStart,
                item.spectrumEnd,
                null,
                null,
                item.colorHex,
                item.textColor,
                DateUtil.getDateToString(Date()),
                DeviceHelper.getDeviceInfo()?.deviceModel?:"",
                DeviceHelper.getDeviceInfo()?.deviceSerialNumber?:"",
                item.isSpectrum
        )
        // Card samples also advance the counter, so the next measured name skips a number.
        typeIndex++
        requireView().findViewById<TextView>(R.id.mTvMeshName).text = cardModel.colorName
        requireView().findViewById<LinearLayout>(R.id.mLlMeshNameContainer).background = ShapeUtils.setShapeColor("#" + cardModel.colorHex, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics))

        // The record is inserted before it becomes current. updateMeshDataFolderIds then writes
        // the present folder selection onto it, so the selection carries over from sample to
        // sample.
        AppDataBase.getDBInstace().getMeshDao().insertCard(cardModel)
        colorCardModel = cardModel
        updateMeshDataFolderIds()
        updateStatus(colorCardModel)
        thread {
            getAllSelectedFolderColorCard()
        }
    }

    companion object {
        /**
         * Shared by every instance and kept beyond the view; onViewCreated replaces it with the
         * record returned by loadOne.
         */
        private var colorCardModel: MeshCardModel? = null
        fun newInstance(): MeshFragment {
            return MeshFragment()
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "test")
    fun eventAndroidEventBus(frameData: DataArray) {
        // Frames are ignored unless MyApplication.currentPage is 1.
        if (MyApplication.currentPage != 1) return
        val deviceConfig = DeviceHelper.getDeviceConfig()
        if (deviceConfig != null) {
            // The same slice of the frame is decoded here and stored as dataHex below. It is
            // decoded with the device's current spectrum range, which is saved on the record so
            // that updateStatus later decodes the data the same way.
            val dataModel = DataModel(
                    frameData.subData(
                            5,
                            frameData.size - 6
                    ).data,
                    deviceConfig.spectrumStep,
                    deviceConfig.spectrumStart,
                    deviceConfig.spectrumEnd
            )
            Log.e(TAG, "dataModel" + JSON.toJSONString(dataModel))

            val dataHex = frameData.subData(
                    5,
                    frameData.size - 6
            ).toCmdText()

            Log.e(TAG, "dataModel dataHex=" + dataHex)
            // The RGB triple drives both the hex color of the header background and the choice of
            // text color.
            val rgb: DoubleArray = SystemData.getRGB16(
                    dataModel.colorType,
                    dataModel.colorSpace, dataModel.colorSpaceData
            )
            var color_hex = SystemData.getRgbTo16(rgb)
            Log.d(TAG, "transfer RGB to HEX color = $color_hex")
            // Only frame types 0 and 1 create a record; other types are logged and dropped.
            if (dataModel.type == 0 || dataModel.type == 1) {
                // The name is the configured prefix followed by the counter, for example the
                // prefix then "2" when typeIndex is 2.
                val name = DeviceHelper.getPrefixConfig()?.mesh + typeIndex
                val textColor = ColorSpaceUtils.isDarkBackground(rgb[0], rgb[1], rgb[2])
                val cardModel = MeshCardModel(
                        "${Date().time}",
                        "",
                        name,
                        dataHex,
                        deviceConfig.spectrumStep,
                        deviceConfig.spectrumStart,
                        deviceConfig.spectrumEnd,
                        null,
                        null,
                        color_hex,
                        textColor,
                        DateUtil.getDateToString(Date()),
                        DeviceHelper.getDeviceInfo()?.deviceModel?:"",
                        DeviceHelper.getDeviceInfo()?.deviceSerialNumber?:"",
                        true
                )
                typeIndex++
                requireView().findViewById<TextView>(R.id.mTvMeshName).text = cardModel.colorName
                requireView().findViewById<LinearLayout>(R.id.mLlMeshNameContainer).background = ShapeUtils.setShapeColor("#" + cardModel.colorHex, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, resources.displayMetrics))
                // Like the card event: insert, make current, copy the folder selection onto the
                // new record, redraw, then rerank in the background.
                AppDataBase.getDBInstace().getMeshDao().insertCard(cardModel)
                colorCardModel = cardModel
                updateMeshDataFolderIds()
                updateStatus(colorCardModel)
                thread {
                    getAllSelectedFolderColorCard()
                }
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_ble_connect_status")
    fun ble(item: String) {
        if (MyApplication.instance.isBleConnected()) {
            requireView().findViewById<ImageView>(R.id.mIvMeshBle).setImageResource(R.mipmap.ic_ble_connected)
        } else {
            requireView().findViewById<ImageView>(R.id.mIvMeshBle).setImageResource(R.mipmap.ic_ble_disconnect)
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "download_device_settings")
    fun changeDeviceConfig(item: String) {
        setDeviceInfo()
    }
}
