package com.jalvanor.easyphotoeditor.framework.gpu_filter;

/**
 * Rendering settings for a filtered image.
 */
public class GpuFilterImage {

    /**
     * How the image is fitted into the output frame.
     */
    public enum ScaleType {
        /**
         * The whole image, scaled to fit inside the frame with its aspect ratio kept, centred.
         */
        CENTER_INSIDE
    }
}
