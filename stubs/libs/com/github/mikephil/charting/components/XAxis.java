// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's callers:
// the horizontal axis of a chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
