package com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base;

/**
 * One image filter, run on the CPU over a picture's ARGB pixels. Alpha is always kept as it is.
 */
public abstract class BaseFilter {

    /**
     * Filters the width x height pixels in place. By default each pixel's red, green and blue go
     * through adjustColor as 0..1 values; filters that read neighbouring pixels override this.
     */
    public void apply(int[] pixels, int width, int height) {
        float[] rgb = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            rgb[0] = ((pixel >> 16) & 0xff) / 255f;
            rgb[1] = ((pixel >> 8) & 0xff) / 255f;
            rgb[2] = (pixel & 0xff) / 255f;
            adjustColor(rgb);
            pixels[i] = (pixel & 0xff000000) | (toChannel(rgb[0]) << 16) | (toChannel(rgb[1]) << 8) | toChannel(rgb[2]);
        }
    }

    /**
     * Changes one pixel's red, green and blue, given as 0..1. Results outside 0..1 are clamped
     * afterwards.
     */
    protected void adjustColor(float[] rgb) {
    }

    /**
     * Turns a 0..1 value into a 0..255 channel, rounded and clamped. 1.0 gives 255.
     */
    protected static int toChannel(float value) {
        int channel = Math.round(value * 255f);
        return channel < 0 ? 0 : (channel > 255 ? 255 : channel);
    }
}
