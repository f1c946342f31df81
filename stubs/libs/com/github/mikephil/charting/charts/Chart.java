// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's callers:
// the base of the chart views: the data, the x axis, the marker and the highlighted point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T> extends View {
    protected T mData;
    protected MarkerView mMarker;
    protected Highlight mHighlight;
    private final XAxis xAxis = new XAxis();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    /** null clears the highlighted point and its marker. */
    public void highlightValue(Highlight high) {
        mHighlight = high;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
        invalidate();
    }
}
