package com.jalvanor.easyphotoeditor.framework.filter;

/**
 * The filters offered in the picker, in the filter engine's config language: "@adjust name value"
 * steps run in order. A filter's index here is its index in the picker and in the preview cache.
 */
public class FilterList {
    public static final String[] filters = {
            // mono
            "@adjust saturation 0",
            // high-contrast mono
            "@adjust saturation 0 @adjust contrast 1.6",
            // vivid
            "@adjust saturation 1.7 @adjust contrast 1.2",
            // faded
            "@adjust brightness 0.1 @adjust contrast 0.7 @adjust saturation 0.6",
            // bright
            "@adjust exposure 0.6 @adjust saturation 1.2",
            // dark
            "@adjust exposure -0.7 @adjust contrast 1.3 @adjust saturation 0.8"
    };
}
