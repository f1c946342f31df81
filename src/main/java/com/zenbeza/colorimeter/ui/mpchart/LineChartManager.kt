package com.zenbeza.colorimeter.ui.mpchart

import android.content.Context

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter

/**
 * Draws reflectance curves on a LineChart: one line per list of SampleChartBean, point i at x = i
 * with y = measureValue, and the x axis labelled with the points' waveValue (the wavelength).
 * With a null chart every call does nothing.
 */
class LineChartManager(private val lineChart: LineChart?) {
    private val lineData = LineData()
    private var waveLabels: List<String> = emptyList()

    init {
        lineChart?.xAxis?.valueFormatter =
            IAxisValueFormatter { value, _ -> waveLabels.getOrNull(value.toInt()) ?: "" }
        lineChart?.data = lineData
    }

    /** Shows the list as the only line. */
    fun showLineChart(list: List<SampleChartBean>, name: String, color: Int) {
        lineData.dataSets.clear()
        addLine(list, name, color)
    }

    /** The same chart for the PDF report, which draws it into a bitmap. */
    fun showPdfLineChart(list: List<SampleChartBean>, name: String, color: Int) {
        showLineChart(list, name, color)
    }

    /** Adds the list as one more line. */
    fun addLine(list: List<SampleChartBean>, name: String, color: Int) {
        lineData.addDataSet(createDataSet(list, name, color))
        lineChart?.invalidate()
    }

    /** Replaces line [index] (0 the first) with the list, or adds it when there is no such line yet. */
    fun resetLine(index: Int, list: List<SampleChartBean>, name: String, color: Int) {
        val dataSet = createDataSet(list, name, color)
        if (index < lineData.dataSets.size) {
            lineData.dataSets[index] = dataSet
        } else {
            lineData.addDataSet(dataSet)
        }
        lineChart?.invalidate()
    }

    /** A touch on the chart shows the lines' values and the wavelength at that point. */
    fun setMarkerView(context: Context?) {
        val chart = lineChart ?: return
        if (context == null) return
        val markerView = LineChartMarkView(context, chart.xAxis.valueFormatter)
        markerView.chartView = chart
        chart.setMarker(markerView)
    }

    private fun createDataSet(list: List<SampleChartBean>, name: String, color: Int): LineDataSet {
        waveLabels = list.map { it.waveValue }
        val entries = list.mapIndexed { i, bean -> Entry(i.toFloat(), bean.measureValue.toFloat()) }
        return LineDataSet(entries, name).also {
            it.color = color
            it.lineWidth = 1.5f
        }
    }
}
