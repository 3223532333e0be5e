/*
 * Builds a color through three chained controls inflated from the color_picker layout: the wheel's
 * color sets the darker bar's base, the darker bar's result sets the opacity bar's base, and the
 * opacity bar's result fills the new-color preview and currentColor. setOldColor shows a starting
 * color in the old preview and returns the other controls to white, full progress and a reset
 * wheel.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_picker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnPositionSelectedListener;

public class ColorChooseView extends FrameLayout {

    RoundRectColorView newColorView;
    RoundRectColorView oldColorView;
    ColorWheelView colorWheel;
    SeekBarColorView darkerSeekBar;
    SeekBarColorView opacitySeekBar;

    /**
     * Written only by opacityListener; getCurrentColor returns it, and it starts as white.
     */
    int currentColor = Color.WHITE;
    int oldColor;

    /**
     * The wheel's color becomes the darker bar's base.
     */
    OnPositionSelectedListener wheelListener = new OnPositionSelectedListener() {
        @Override
        public void onPositionSelected(int color) {
            darkerSeekBar.setColorForDarker(color);
        }
    };

    /**
     * The darker bar's output becomes the opacity bar's base.
     */
    OnPositionSelectedListener darkerListener = new OnPositionSelectedListener() {
        @Override
        public void onPositionSelected(int color) {
            opacitySeekBar.setColorForAlpha(color);
        }
    };

    OnPositionSelectedListener opacityListener = new OnPositionSelectedListener() {
        @Override
        public void onPositionSelected(int color) {
            newColorView.setColor(color);
            currentColor = color;
        }
    };

    public ColorChooseView(Context context) {
        super(context);
        initView(context);
    }

    public ColorChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ColorChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.color_picker, this, true);
        newColorView = (RoundRectColorView) view.findViewById(R.id.previewNewColor);
        oldColorView = (RoundRectColorView) view.findViewById(R.id.previewOldColor);
        colorWheel = (ColorWheelView) view.findViewById(R.id.colorWheel);
        // Each listener is attached as its view is found, which links wheel to darker bar to
        // opacity bar.
        colorWheel.setColorChangeListener(wheelListener);
        darkerSeekBar = (SeekBarColorView) view.findViewById(R.id.seekBarDarker);
        darkerSeekBar.setOnColorChangeListener(darkerListener);
        opacitySeekBar = (SeekBarColorView) view.findViewById(R.id.seekBarOpacity);
        opacitySeekBar.setOnColorChangeListener(opacityListener);
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setOldColor(int oldColor) {
        // Only the old preview shows the given color; the new preview and both bars start from
        // white with progress 100, not from the old color.
        this.oldColor = oldColor;
        oldColorView.setColor(this.oldColor);
        newColorView.setColor(Color.WHITE);
        darkerSeekBar.setColorForDarker(Color.WHITE);
        opacitySeekBar.setColorForAlpha(Color.WHITE);
        darkerSeekBar.setProgress(100);
        opacitySeekBar.setProgress(100);
        colorWheel.resetPickerColor();
    }
}
