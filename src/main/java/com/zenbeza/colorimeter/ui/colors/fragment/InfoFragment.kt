/*
 * Shows one saved color card: its color swatch, device model and serial, caliber, a
 * color-parameter text, and a spectral line chart for spectrum cards. The card arrives as a
 * Parcelable argument set by newInstance, and onViewCreated decodes its hex data into a DataModel.
 * That model then holds the current light source, observer angle and color space. Each of the
 * three pickers writes its choice into the model, rebuilds the parameter string with
 * getColorSpaceParam and shows it with setColorParam.
 */
package com.zenbeza.colorimeter.ui.colors.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.LineChart
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.mpchart.LineChartManager
import com.zenbeza.colorimeter.ui.mpchart.SampleChartBean
import com.zenbeza.colorimeter.ui.widgets.sheet.ActionSheet
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.ShapeUtils
import com.zenbeza.colorimeter.utils.SystemData
import com.khoiron.actionsheets.callback.ActionSheetCallBack
import kotlinx.android.synthetic.main.fragment_info.*

class InfoFragment : BaseFragment() {

    // Public and nullable. It is set from the card's decoded data in onViewCreated, and every
    // picker writes to it through safe calls, so while it is null the pickers only change their
    // label text.
    var dataModel: DataModel? = null
    // Read from the arguments on first access; null if the fragment was created without the
    // "colorCardModel" argument.
    private val colorCardModel by lazy {
        arguments?.getParcelable<ColorCardModel>("colorCardModel")
    }
    private var lineChart1: LineChart? = null
    private var lineChartManager1: LineChartManager? = null
    companion object {
        /**
         * Stores the card under the same "colorCardModel" key that the lazy colorCardModel
         * property reads back.
         */
        fun newInstance(colorCardModel: ColorCardModel): InfoFragment {
            val bundle = Bundle()
            bundle.putParcelable("colorCardModel", colorCardModel)
            val fragment = InfoFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_info, container, false)

    private fun initMpChartData() {
        val waveArrays = ArrayList<Double>()
        repeat(31) { waveArrays.add(0.0) }
        lineChartManager1!!.showLineChart(getWaveList(waveArrays),
            getString(R.string.color_card),
            resources.getColor(R.color.bg_test_wave))
        lineChartManager1!!.setMarkerView(context)
    }

    // Index i gets the wavelength label i*10+400, so 31 points span 400 to 700, and each value is
    // multiplied by 100; for example 0.5 at index 3 becomes 50.0 labelled "430".
    private fun getWaveList(dataList: List<Double>): ArrayList<SampleChartBean> {
        val waveList = ArrayList<SampleChartBean>()
        for (i in dataList.indices) {
            val waveBean = SampleChartBean()
            waveBean.measureValue = dataList[i] * 100
            waveBean.waveValue = "${i * 10 + 400}"
            waveList.add(waveBean)
        }
        return waveList
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTvLightSource.setOnClickListener {
            // The offered light sources depend on the color space code: 17 offers two, 22 to 26
            // offer five, and any other code uses the full SystemData list.
            val list: List<String> = when (dataModel?.colorSpace) {
                17 -> {
                    arrayListOf("D65", "C")
                }

                22, 23, 24, 25, 26 -> {
                    arrayListOf("A", "C", "D55", "D65", "D75")
                }

                else -> {
                    SystemData.lightSourceList
                }
            }
            ActionSheet(requireContext(), list)
                .setTitle(getString(R.string.standard_light_source))
                .setCancelTitle(getString(R.string.cancel))
                .setColorTitleCancel(Color.parseColor("#FF4081"))
                .setColorTitle(Color.parseColor("#FF4081"))
                .setColorData(Color.parseColor("#FF4081"))
                .create(object : ActionSheetCallBack {
                    override fun data(data: String, position: Int) {
                        // The chosen label is mapped to an index by SystemData.queryLightSource,
                        // because the sheet position in a shortened list would not match that
                        // index.
                        dataModel?.lightSource1 = SystemData.queryLightSource(data)
                        val params = getColorSpaceParam()
                        mTvLightSource.text = data
                        setColorParam(params)
                    }
                })
        }
        mTvObserverAngle.setOnClickListener {
            val list = arrayListOf("10°","2°")
            ActionSheet(requireContext(), list)
                .setTitle(getString(R.string.observer_angle))
                .setCancelTitle(getString(R.string.cancel))
                .setColorTitleCancel(Color.parseColor("#FF4081"))
                .setColorTitle(Color.parseColor("#FF4081"))
                .setColorData(Color.parseColor("#FF4081"))
                .create(object : ActionSheetCallBack {
                    override fun data(data: String, position: Int) {
                        // Stores the sheet position directly, so 0 means 10° and 1 means 2°.
                        dataModel?.angle1 = position
                        val params = getColorSpaceParam()
                        mTvObserverAngle.text = data
                        setColorParam(params)
                    }
                })
        }
        mTvSpaceType.setOnClickListener {
            val list = lazy {ArrayList<String>()}
            // The sheet position is the index into colorSpaceArrays, and it is stored as the color
            // space code.
            list.value.addAll(resources.getStringArray(R.array.colorSpaceArrays))
            ActionSheet(requireContext(), list.value)
                .setTitle(getString(R.string.color_space))
                .setCancelTitle(getString(R.string.cancel))
                .setColorTitleCancel(Color.parseColor("#FF4081"))
                .setColorTitle(Color.parseColor("#FF4081"))
                .setColorData(Color.parseColor("#FF4081"))
                .create(object : ActionSheetCallBack {
                    override fun data(data: String, position: Int) {
                        // The order of colorSpaceArrays must match the codes 17 and 22 to 26 that
                        // are checked here and in the light source picker.
                        dataModel?.colorSpace = position
                        // Reset the light source when the chosen color space does not support it
                        when (dataModel?.colorSpace) {
                            17 -> {
                                arrayListOf("D65", "C")
                                // Light source indices 1 and 4 are kept; any other index is reset
                                // to 1, which is shown as "D65".
                                when(dataModel?.lightSource1){
                                    1, 4->{
                                    }
                                    else->{
                                        dataModel?.lightSource1 = 1
                                        mTvLightSource.text = "D65"
                                    }
                                }
                            }
                            22, 23, 24, 25, 26 -> {
                                arrayListOf("A", "C", "D55", "D65", "D75")
                                // Indices 0, 1, 3, 4 and 5 are kept; any other index is reset to
                                // 0, which is shown as "A".
                                when(dataModel?.lightSource1){
                                    0, 1, 3, 4, 5->{
                                    }
                                    else->{
                                        dataModel?.lightSource1 = 0
                                        mTvLightSource.text = "A"
                                    }
                                }
                            }
                            else -> {
                                SystemData.lightSourceList
                            }
                        }
                        // Computed after the possible reset, so the text reflects the adjusted
                        // light source.
                        val params = getColorSpaceParam()
                        mTvSpaceType.text = data
                        setColorParam(params)
                    }
                })
        }
        // Skipped when there is no card argument, which leaves dataModel unset and the views as
        // laid out.
        colorCardModel?.run {
            // The swatch uses the card's hex color, and the second argument is 15sp converted to
            // pixels for the current display density.
            mLlData.background = ShapeUtils.setShapeColor("#${colorHex}",
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    15F, resources.displayMetrics))
            mTvDeviceType.text = String.format(getString(R.string.model), deviceType)
            mTvDeviceSn.text = String.format(getString(R.string.sn), deviceSn)

            // A textColor of 0 selects black text and any other value selects white, so the
            // parameter text contrasts with the swatch.
            val resColor = if (textColor == 0) {
                ContextCompat.getColor(requireContext(), R.color.tv_black)
            } else {
                ContextCompat.getColor(requireContext(), R.color.tv_white)
            }
            mTvColorParam.setTextColor(resColor)

            // The card's hex data string is decoded to bytes and passed to DataModel together with
            // the card's spectrum step, start and end.
            dataModel = DataModel(ByteUtils.hexStr2bytes(data),spectrumStep,spectrumStart,spectrumEnd)
            // -1 is passed to queryCalibre when the model has no caliber.
            mTvCaliber.text = String.format(getString(R.string.calibre_1), SystemData.queryCalibre(dataModel?.caliber ?: -1))
            val params = getColorSpaceParam()

            // The chart is set up only for spectrum cards; otherwise mWaveContainer keeps its
            // layout visibility.
            if (isSpectrum) {
                mWaveContainer.visibility = View.VISIBLE
                lineChart1 = view.findViewById(R.id.lineChart)
                lineChartManager1 = LineChartManager(lineChart = lineChart1)
                initMpChartData()
                // A spectrum card's model must carry SCI spectrum data, or the !! below throws.
                val dataList = dataModel?.sciSpectrumData?.dataList
                lineChartManager1!!.resetLine(0,
                        getWaveList(dataList!!),
                        getString(R.string.color_card),
                        resources.getColor(R.color.bg_test_wave))
                lineChartManager1!!.setMarkerView(context)
            }
            // The parameters were computed before the chart block but are displayed only after it.
            setColorParam(params)

        }
    }

    // Returns "" when either the card or the model is null. Otherwise SystemData formats the
    // string from the card's colorType and the model's current angle, light source, color space
    // and color-space data.
    private fun getColorSpaceParam(): String{
        colorCardModel?.run {
            var params = ""
            dataModel?.run {
                params = SystemData.getColorSpaceParamString(colorType,angle1,
                    lightSource1, colorSpace,colorSpaceData)
            }
            return params
        }
        return ""
    }

    // Splits on single spaces and appends two tabs after each piece. For example, "L 50 a 2"
    // becomes "L\t\t50\t\ta\t\t2\t\t", and an empty string becomes just "\t\t".
    private fun setColorParam(colorParameters: String){
        val result = StringBuffer()
        val params = colorParameters.split(" ")
        for (param in params){
            result.append(param)
            result.append("\t\t")
        }

        mTvColorParam.text = result
    }
}
