/*
 * Callback that receives a clicked view together with its item position.
 */
package com.jalvanor.easyphotoeditor.framework.common_widget;

import android.view.View;

public interface OnViewItemClickListener {
    void onViewItemClick(View view, int position);
}
