/*
 * Stand-in for the GPU filter engine's native bridge (org.wysaid CGENativeLibrary), whose only
 * builds are Android-native libraries. It runs filter configs on the CPU, over the bitmap's
 * pixels, and has only the members this app calls.
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

/**
 * A config is a list of steps such as "@adjust saturation 0.2 @adjust brightness 0.1", run in
 * order. The "@adjust" steps known here are:
 * brightness v (adds v to each channel, 0 none), contrast v (scales the distance from mid grey,
 * 1 none), saturation v (0 grey, 1 none, 2 double) and exposure v (stops, 0 none).
 * Any other step, and anything before the first '@', is passed over. The result is mixed with the
 * original by the intensity: 0 leaves the picture as it is, 1 is the full effect.
 */
public class CGENativeLibrary {

    private static final List<String> ADJUSTMENTS = Arrays.asList("brightness", "contrast", "saturation", "exposure");

    /**
     * Returns a new mutable ARGB_8888 bitmap holding the filtered picture; bmp is left unchanged.
     */
    public static Bitmap filterImage_MultipleEffects(Bitmap bmp, String config, float intensity) {
        int width = bmp.getWidth(), height = bmp.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(filterPixels(bmp, config, intensity), 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Writes the filtered picture back into bmp, which must be mutable.
     */
    public static void filterImage_MultipleEffectsWriteBack(Bitmap bmp, String config, float intensity) {
        int width = bmp.getWidth(), height = bmp.getHeight();
        bmp.setPixels(filterPixels(bmp, config, intensity), 0, width, 0, 0, width, height);
    }

    private static int[] filterPixels(Bitmap bmp, String config, float intensity) {
        int width = bmp.getWidth(), height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        // Each known step becomes an index into ADJUSTMENTS and its value.
        String[] steps = config.split("@");
        int[] kinds = new int[steps.length];
        float[] values = new float[steps.length];
        int count = 0;
        for (int i = 1; i < steps.length; i++) {
            String[] words = steps[i].trim().split("\\s+");
            if (words.length >= 3 && words[0].equals("adjust") && ADJUSTMENTS.contains(words[1])) {
                kinds[count] = ADJUSTMENTS.indexOf(words[1]);
                values[count] = words[1].equals("exposure") ? (float) Math.pow(2, Float.parseFloat(words[2])) : Float.parseFloat(words[2]);
                count++;
            }
        }

        float[] original = new float[3];
        float[] rgb = new float[3];
        for (int p = 0; p < pixels.length; p++) {
            int pixel = pixels[p];
            for (int c = 0; c < 3; c++) {
                original[c] = ((pixel >> (16 - 8 * c)) & 0xff) / 255f;
                rgb[c] = original[c];
            }
            for (int s = 0; s < count; s++) {
                float value = values[s];
                float grey = 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
                for (int c = 0; c < 3; c++) {
                    float v;
                    switch (kinds[s]) {
                        case 0: v = rgb[c] + value; break;                    // brightness
                        case 1: v = (rgb[c] - 0.5f) * value + 0.5f; break;    // contrast
                        case 2: v = grey + (rgb[c] - grey) * value; break;    // saturation
                        default: v = rgb[c] * value; break;                   // exposure (gain 2^v)
                    }
                    // Each step stores its result in 0..1, as a pass into an 8-bit buffer would.
                    rgb[c] = Math.max(0f, Math.min(1f, v));
                }
            }
            int result = pixel & 0xff000000;
            for (int c = 0; c < 3; c++) {
                float v = original[c] + (rgb[c] - original[c]) * intensity;
                result |= Math.max(0, Math.min(255, Math.round(v * 255f))) << (16 - 8 * c);
            }
            pixels[p] = result;
        }
        return pixels;
    }
}
