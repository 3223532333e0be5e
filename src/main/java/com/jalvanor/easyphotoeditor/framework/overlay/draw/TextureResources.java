/*
 * Fixed, ordered list of the drawable ids offered as drawing textures.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

import com.jalvanor.easyphotoeditor.R;

public class TextureResources {
    /**
     * Array order is display order in the grid, and these ids are the values the select listener
     * reports. The array is static and mutable, so every TextureGridView shares it.
     */
    public static int[] textureIds = new int[]{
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
