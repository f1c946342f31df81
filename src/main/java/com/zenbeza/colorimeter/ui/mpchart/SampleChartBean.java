/*
 * Plain holder pairing a wavelength label with its measured value.
 */
package com.zenbeza.colorimeter.ui.mpchart;

public class SampleChartBean {

    public String waveValue;
    public double measureValue;
}
