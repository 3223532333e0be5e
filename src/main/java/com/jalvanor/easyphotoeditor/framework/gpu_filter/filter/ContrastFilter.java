package com.jalvanor.easyphotoeditor.framework.gpu_filter.filter;

import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.BaseFilter;

/**
 * Scales every channel's distance from mid grey by the contrast. 1 changes nothing, below 1 flattens
 * and above 1 strengthens.
 */
public class ContrastFilter extends BaseFilter {
    private float contrast = 1f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void adjustColor(float[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = (rgb[i] - 0.5f) * contrast + 0.5f;
        }
    }
}
