/*
 * Callback for a change that reports two int values at once.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

public interface OnValuePairListener {
    void onValuesChanged(int first, int second);
}
