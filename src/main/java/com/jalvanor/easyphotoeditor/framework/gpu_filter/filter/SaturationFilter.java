package com.jalvanor.easyphotoeditor.framework.gpu_filter.filter;

import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.BaseFilter;

/**
 * Moves every colour away from or towards its grey (Rec. 709 luminance). 0 gives grey, 1 changes
 * nothing and 2 doubles the colour.
 */
public class SaturationFilter extends BaseFilter {
    private float saturation = 1f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void adjustColor(float[] rgb) {
        float grey = 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
        for (int i = 0; i < 3; i++) {
            rgb[i] = grey + (rgb[i] - grey) * saturation;
        }
    }
}
