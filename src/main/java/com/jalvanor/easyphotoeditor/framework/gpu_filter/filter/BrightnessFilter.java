/*
 * Shifts every pixel's red, green and blue by one amount; BaseFilter.apply supplies them as 0..1
 * and clamps the results afterwards.
 */
package com.jalvanor.easyphotoeditor.framework.gpu_filter.filter;

import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.BaseFilter;

/**
 * Adds the brightness to every channel. -0.5..0.5, where 0 changes nothing.
 */
public class BrightnessFilter extends BaseFilter {
    private float brightness = 0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void adjustColor(float[] rgb) {
        for (int i = 0; i < 3; i++) {
            // At 0.2, a channel of 128 becomes 179; 250 goes past 1 and clamps to 255.
            rgb[i] += brightness;
        }
    }
}
