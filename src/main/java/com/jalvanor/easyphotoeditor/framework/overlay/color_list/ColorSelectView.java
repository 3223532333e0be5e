/*
 * One grid cell, inflated from color_select_view, that shows either a colored circle or the
 * chooser icon, plus a separate icon marking selection. setColor picks between the two looks and
 * records the color that getColor returns, and setSelected toggles the selection icon. Callers set
 * the color first because setColor hides that icon.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvanor.easyphotoeditor.R;

public class ColorSelectView extends FrameLayout {

    ImageView imageView;
    CircleColorView colorView;
    ImageView selectIcon;
    int color = 0;

    public ColorSelectView(Context context) {
        super(context);
        initView(context);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.color_select_view, this, true);
        colorView = (CircleColorView) view.findViewById(R.id.colorView);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        selectIcon = (ImageView) view.findViewById(R.id.imageViewSelect);
        // Making the cell clickable and focusable lets taps reach the click listener the holder
        // attaches to it.
        this.setClickable(true);
        this.setFocusable(true);
        this.setBackgroundResource(R.drawable.ripple_background);
    }

    public int getColor() {
        return color;
    }

    public void setColor(SelectMode mode, int color) {
        this.color = color;
        // CHOOSE shows the chooser image and leaves the circle's color as it was; NORMAL hides the
        // image and recolors the circle. Both store the color for getColor.
        if (mode == SelectMode.CHOOSE) {
            imageView.setVisibility(View.VISIBLE);
            selectIcon.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_color_chooser);
        } else {
            imageView.setVisibility(View.GONE);
            selectIcon.setVisibility(View.GONE);
            colorView.setColor(color);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        selectIcon.setVisibility(selected ? VISIBLE : GONE);
    }

    enum SelectMode {NORMAL, CHOOSE}
}
