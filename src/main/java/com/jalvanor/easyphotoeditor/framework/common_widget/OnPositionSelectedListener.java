/*
 * Callback that receives the integer position of a selected item.
 */
package com.jalvanor.easyphotoeditor.framework.common_widget;

public interface OnPositionSelectedListener {
    void onPositionSelected(int position);
}
