package com.jalvanor.easyphotoeditor.framework.gpu_filter.filter;

import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.BaseFilter;

/**
 * Exposure in stops: each stop doubles (or, below 0, halves) every channel. 0 changes nothing.
 */
public class ExposureFilter extends BaseFilter {
    private float gain = 1f;

    public void setExposure(float exposure) {
        gain = (float) Math.pow(2, exposure);
    }

    @Override
    protected void adjustColor(float[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] *= gain;
        }
    }
}
