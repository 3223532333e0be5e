/*
 * Receives a chosen color; newColor is true only for picker results.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_list;

public interface ColorSelectListener {
    public void onColorSelected(int color, boolean newColor);
}
