/*
 * Marker popup for a line chart of readings by wavelength. When a point is highlighted,
 * refreshContent shows the values of the first two data sets at that point as percentages, shows
 * their difference when both sets exist, and shows the wavelength from the injected formatter.
 * getOffset then centres the popup above the point.
 */
package com.zenbeza.colorimeter.ui.mpchart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.zenbeza.colorimeter.R;

import java.text.DecimalFormat;
import java.util.List;

public class LineChartMarkView extends MarkerView {
    DecimalFormat df = new DecimalFormat("0.0");
    private TextView tvWave, tvValue1, tvValue0;
    private TextView tvWaveDiff;//差值
    /**
     * It is called with a null axis, so it must work without one.
     */
    private IAxisValueFormatter xAxisValueFormatter;

    public LineChartMarkView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.layout_markview);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvWave = (TextView) findViewById(R.id.tvWave);
        tvValue0 = (TextView) findViewById(R.id.tv_value0);
        tvValue1 = (TextView) findViewById(R.id.tv_value1);
        tvWaveDiff = (TextView) findViewById(R.id.tvWaveDiff);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Chart<?> curChart = getChartView();
        if (curChart instanceof LineChart) {
            LineChart lineChart = (LineChart) curChart;
            List<ILineDataSet> dataSets = lineChart.getLineData().getDataSets();
            float value0 = 0, value1 = 0;
            for (int i = 0; i < dataSets.size(); i++) {
                LineDataSet dataSet = (LineDataSet) dataSets.get(i);
                // The highlighted x, truncated to int, is used as an index into every set's
                // values, so x must match the entry's position and each set needs more than x
                // entries; for example, x 3.7 reads index 3.
                float lastValue = dataSet.getValues().get((int) e.getX()).getY();
                if (i == 0) {
                    tvValue0.setText(dataSet.getLabel() + ":" + df.format(lastValue) + "%");
                    value0 = lastValue;
                }
                if (i == 1) {
                    tvValue1.setText(dataSet.getLabel() + ":" + df.format(lastValue) + "%");
                    value1 = lastValue;
                }
            }
            // Sets past the second are read but not shown; with only one set, only its own line
            // stays visible.
            if(dataSets.size()>1){
                tvValue1.setVisibility(VISIBLE);
            }else {
                tvValue1.setVisibility(GONE);
            }
            if(dataSets.size()<2){
                tvWaveDiff.setVisibility(GONE);
            }else {
                tvWaveDiff.setVisibility(VISIBLE);
                // Rounds the difference to one decimal: 52.37 − 48.12 = 4.25, times 10 is 42.5,
                // Math.round gives 43, and the float division gives 4.3.
                float diffValue= (float) Math.round((value1 - value0) * 10) / 10;
                tvWaveDiff.setText(getResources().getString(R.string.diff) + ":" + diffValue + "%");
            }
            tvWave.setText(getResources().getString(R.string.wave) + ":" + xAxisValueFormatter.getFormattedValue(e.getX(), null) + "nm");
        }
        super.refreshContent(e, highlight);
    }


    @Override
    public MPPointF getOffset() {
        // Moves the popup left by half its width and up by its full height, so a 200×80 marker
        // gets (−100, −80) and sits centred above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
