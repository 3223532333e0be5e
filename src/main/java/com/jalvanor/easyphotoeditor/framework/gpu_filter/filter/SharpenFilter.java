package com.jalvanor.easyphotoeditor.framework.gpu_filter.filter;

import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.BaseFilter;

/**
 * Sharpness -4..4, where 0 changes nothing. Each pixel is compared with the average of itself and
 * its four neighbours: above 0 the difference is added sharpness times, below 0 the pixel moves
 * towards that average, reaching it at -4.
 */
public class SharpenFilter extends BaseFilter {
    private float sharpness = 0f;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public void apply(int[] pixels, int width, int height) {
        float amount = sharpness >= 0 ? sharpness : sharpness / 4f;
        int[] source = pixels.clone();
        for (int y = 0; y < height; y++) {
            int row = y * width;
            // Edge pixels use themselves in place of the missing neighbours.
            int up = Math.max(y - 1, 0) * width;
            int down = Math.min(y + 1, height - 1) * width;
            for (int x = 0; x < width; x++) {
                int left = Math.max(x - 1, 0);
                int right = Math.min(x + 1, width - 1);
                int center = source[row + x];
                int result = center & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    float value = ((center >> shift) & 0xff) / 255f;
                    float average = (((center >> shift) & 0xff)
                            + ((source[row + left] >> shift) & 0xff)
                            + ((source[row + right] >> shift) & 0xff)
                            + ((source[up + x] >> shift) & 0xff)
                            + ((source[down + x] >> shift) & 0xff)) / (5 * 255f);
                    result |= toChannel(value + amount * (value - average)) << shift;
                }
                pixels[row + x] = result;
            }
        }
    }
}
