/*
 * Wraps a ColorChooseView in an AlertDialog with OK and Cancel buttons, and reports the view's
 * current color to the listener only when OK is pressed. The dialog is built once in the
 * constructor and reused, and showWithColor hands the starting color to the view before each show.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_picker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.jalvanor.easyphotoeditor.framework.common_widget.OnPositionSelectedListener;

public class ColorPickerDialog implements DialogInterface.OnClickListener {
    private ColorChooseView colorChooseView;
    private AlertDialog dialog;
    private OnPositionSelectedListener colorChangeListener;

    public ColorPickerDialog(Context context) {
        colorChooseView = new ColorChooseView(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(colorChooseView);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        dialog = builder.create();
    }

    public void showWithColor(int color) {
        colorChooseView.setOldColor(color);
        dialog.show();
    }

    public void setColorChangeListener(OnPositionSelectedListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive button reports a color; with no listener set, OK just closes the
        // dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (colorChangeListener != null) {
                colorChangeListener.onPositionSelected(colorChooseView.getCurrentColor());
            }
        } else {
            // Any other button, here Cancel, cancels the dialog without notifying anyone.
            dialogInterface.cancel();
        }
    }
}
