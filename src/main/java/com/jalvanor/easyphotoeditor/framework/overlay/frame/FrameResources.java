/*
 * Fixed, ordered list of the drawable ids shown as choices in the frame grid.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.frame;

import com.jalvanor.easyphotoeditor.R;

public class FrameResources {
    /**
     * Array order is grid order, and the values are drawable resource ids handed to
     * ImageGridAdapter. The array is static and mutable, so every frame grid shares it.
     */
    public static int[] frameIds = new int[]{
            R.drawable.texture_canvas_texture_1,
            R.drawable.texture_canvas_texture_2,
            R.drawable.texture_canvas_texture_3,
            R.drawable.texture_canvas_texture_4,
            R.drawable.texture_canvas_texture_5,
            R.drawable.texture_canvas_texture_6,
            R.drawable.texture_canvas_texture_7,
            R.drawable.texture_canvas_texture_8,
            R.drawable.texture_canvas_texture_9,
            R.drawable.texture_canvas_texture_10,
            R.drawable.texture_canvas_texture_11,
            R.drawable.texture_canvas_texture_12,
    };
}
