/*
 * Carries style edits to the text overlay: three float values and three colors, each color with a
 * boolean that TextMainControlView passes along unchanged.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.text;

public interface TextStyleListener {
    void onTextSizeChanged(float value);
    void onTextColorChanged(int value, boolean isSelectColor);
    void onStrokeWidthChanged(float value);
    void onStrokeColorChanged(int value, boolean isSelectColor);
    void onShadowRadiusChanged(float value);
    void onShadowColorChanged(int value, boolean isSelectColor);
}
