package com.jalvanor.easyphotoeditor.framework.gpu_filter.filter;

import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.BaseFilter;

/**
 * Colour temperature in kelvin. 5000 changes nothing; every 1000 above it raises red and lowers
 * blue by 10% (warmer), every 1000 below does the opposite (cooler).
 */
public class WhiteBalanceFilter extends BaseFilter {
    private float redGain = 1f, blueGain = 1f;

    public void setTemperature(float temperature) {
        float shift = (temperature - 5000f) / 1000f * 0.1f;
        redGain = 1 + shift;
        blueGain = 1 - shift;
    }

    @Override
    protected void adjustColor(float[] rgb) {
        rgb[0] *= redGain;
        rgb[2] *= blueGain;
    }
}
