package com.jalvanor.easyphotoeditor.framework.gpu_filter.filter;

import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.BaseFilter;

/**
 * Turns every colour around the grey axis of the RGB cube by the hue in degrees, so greys stay
 * grey. Positive turns red towards green; 0 changes nothing.
 */
public class HueFilter extends BaseFilter {
    // The turn as a 3x3 matrix, row by row; identity at 0 degrees.
    private final float[] matrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    public void setHue(float hue) {
        double angle = Math.toRadians(hue);
        float cos = (float) Math.cos(angle);
        float k = (1 - cos) / 3f;
        float q = (float) (Math.sin(angle) / Math.sqrt(3));
        matrix[0] = cos + k; matrix[1] = k - q;   matrix[2] = k + q;
        matrix[3] = k + q;   matrix[4] = cos + k; matrix[5] = k - q;
        matrix[6] = k - q;   matrix[7] = k + q;   matrix[8] = cos + k;
    }

    @Override
    protected void adjustColor(float[] rgb) {
        float r = rgb[0], g = rgb[1], b = rgb[2];
        rgb[0] = matrix[0] * r + matrix[1] * g + matrix[2] * b;
        rgb[1] = matrix[3] * r + matrix[4] * g + matrix[5] * b;
        rgb[2] = matrix[6] * r + matrix[7] * g + matrix[8] * b;
    }
}
