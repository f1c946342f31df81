// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's callers:
// a view that draws its LineData on a Canvas: each data set as a line in its colour and width,
// a grid with y labels (range from 0, or the lowest value, to a rounded-up highest value), the
// x labels from the x axis formatter, a legend, and the marker over the point a touch highlights.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

public class LineChart extends Chart<LineData> {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint axisPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    // the mapping of the last draw, used to turn a touch into a point
    private float left, top, right, bottom, xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setColor(0xFFE0E0E0);
        axisPaint.setColor(0xFF999999);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public LineData getLineData() {
        return mData;
    }

    private float px(float value) {
        return left + (value - xMin) / (xMax - xMin) * (right - left);
    }

    private float py(float value) {
        return bottom - (value - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing and returns, while MPAndroidChart's chart draws its
        // no-data text in that case.
        if (mData == null) return;
        List<ILineDataSet> sets = mData.getDataSets();
        boolean any = false;
        float dataYMin = 0, dataYMax = 0;
        for (ILineDataSet set : sets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (!any) {
                    xMin = e.getX();
                    xMax = e.getX();
                    any = true;
                }
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                dataYMin = Math.min(dataYMin, e.getY());
                dataYMax = Math.max(dataYMax, e.getY());
            }
        }
        if (!any) return;
        if (xMax <= xMin) xMax = xMin + 1;
        float step = niceStep((dataYMax - dataYMin) / 5f);
        yMin = (float) Math.floor(dataYMin / step) * step;
        yMax = (float) Math.ceil(dataYMax / step) * step;
        if (yMax <= yMin) yMax = yMin + 5 * step;

        float d = getResources().getDisplayMetrics().density;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        int decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        float yLabelWidth = 0;
        for (float v = yMin; v <= yMax + step / 2; v += step) {
            yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(yLabel(v, decimals)));
        }
        IAxisValueFormatter formatter = getXAxis().getValueFormatter();
        float xLabelWidth = 0;
        for (int x = (int) Math.ceil(xMin); x <= xMax; x++) {
            xLabelWidth = Math.max(xLabelWidth, textPaint.measureText(formatter.getFormattedValue(x, getXAxis())));
        }
        // Only a left y axis is laid out here, while the library's LineChart also shows a right y
        // axis and a description label by default.
        left = getPaddingLeft() + yLabelWidth + 6 * d;
        right = getWidth() - getPaddingRight() - Math.max(8 * d, xLabelWidth / 2);
        top = getPaddingTop() + 8 * d;
        float legendTop = getHeight() - getPaddingBottom() - textHeight - 2 * d;
        bottom = legendTop - textHeight - 8 * d;
        if (right <= left || bottom <= top) return;

        // grid with y labels
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (float v = yMin; v <= yMax + step / 2; v += step) {
            float y = py(v);
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawText(yLabel(v, decimals), left - 4 * d, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        // x labels, every n-th whole x so that they don't overlap
        textPaint.setTextAlign(Paint.Align.CENTER);
        float pxPerUnit = (right - left) / (xMax - xMin);
        int every = Math.max(1, (int) Math.ceil((xLabelWidth + 8 * d) / pxPerUnit));
        for (int x = (int) Math.ceil(xMin); x <= xMax; x += every) {
            float px = px(x);
            canvas.drawLine(px, top, px, bottom, gridPaint);
            canvas.drawText(formatter.getFormattedValue(x, getXAxis()), px, bottom + 4 * d - fm.ascent, textPaint);
        }
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        canvas.drawLine(left, top, left, bottom, axisPaint);

        // the lines
        int saved = canvas.save();
        canvas.clipRect(left, top - d, right, bottom + d);
        // Each line is drawn as a bare path, while the library's LineDataSet also draws a circle
        // at every point by default.
        for (ILineDataSet set : sets) {
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) path.moveTo(px(e.getX()), py(e.getY()));
                else path.lineTo(px(e.getX()), py(e.getY()));
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * d);
            canvas.drawPath(path, linePaint);
        }
        canvas.restoreToCount(saved);

        // legend: a colour square and the label of each line
        textPaint.setTextAlign(Paint.Align.LEFT);
        float lx = left;
        float box = 8 * d;
        float baseline = legendTop - fm.ascent;
        for (ILineDataSet set : sets) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(set.getColor());
            float boxTop = legendTop + (textHeight - box) / 2;
            canvas.drawRect(lx, boxTop, lx + box, boxTop + box, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, lx + box + 4 * d, baseline, textPaint);
            lx += box + 4 * d + textPaint.measureText(label) + 12 * d;
        }

        drawMarker(canvas, sets);
    }

    private void drawMarker(Canvas canvas, List<ILineDataSet> sets) {
        if (mHighlight == null || mHighlight.getDataSetIndex() >= sets.size()) return;
        Entry entry = null;
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            Entry e = entryAt(set, mHighlight.getX());
            // the marker reads every line at the highlighted x
            if (e == null) return;
            if (s == mHighlight.getDataSetIndex()) entry = e;
        }
        float x = px(entry.getX());
        float y = py(entry.getY());
        axisPaint.setColor(Color.GRAY);
        canvas.drawLine(x, top, x, bottom, axisPaint);
        axisPaint.setColor(0xFF999999);
        if (mMarker != null) {
            mMarker.refreshContent(entry, mHighlight);
            mMarker.draw(canvas, x, y);
        }
    }

    private static Entry entryAt(ILineDataSet set, float x) {
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == x) return set.getEntryForIndex(i);
        }
        return null;
    }

    /** A touch highlights the point of the nearest x on the line closest to it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches in this stub only move the highlight, while the library's LineChart also drags
        // and pinch-zooms by default.
        if (mData == null || right <= left || mData.getDataSets().isEmpty()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return true;
        float touchedX = xMin + (event.getX() - left) / (right - left) * (xMax - xMin);
        List<ILineDataSet> sets = mData.getDataSets();
        Entry nearest = null;
        for (ILineDataSet set : sets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (nearest == null || Math.abs(e.getX() - touchedX) < Math.abs(nearest.getX() - touchedX)) nearest = e;
            }
        }
        if (nearest == null) return true;
        Highlight best = null;
        for (int s = 0; s < sets.size(); s++) {
            Entry e = entryAt(sets.get(s), nearest.getX());
            if (e != null && (best == null
                    || Math.abs(py(e.getY()) - event.getY()) < Math.abs(py(best.getY()) - event.getY()))) {
                best = new Highlight(e.getX(), e.getY(), s);
            }
        }
        mHighlight = best;
        invalidate();
        return true;
    }

    private static float niceStep(float raw) {
        if (raw <= 0) raw = 0.2f;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / magnitude;
        double nice = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    private static String yLabel(float value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
