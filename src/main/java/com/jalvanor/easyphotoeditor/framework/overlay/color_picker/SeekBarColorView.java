/*
 * A seek bar that picks a color along a two-color ramp. The track shows the gradient over a
 * checkerboard, and the thumb is filled with the color at the current progress. The listener
 * receives that color on every progress change and whenever the ramp is reset. Each setter splits
 * its colors into per-channel start and end fields that interpolateColor reads, then refreshColors
 * redraws the gradient and thumb.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnPositionSelectedListener;

public class SeekBarColorView extends AppCompatSeekBar {
    GradientDrawable gradientDrawable;
    RoundTransparentDrawable thumbDrawable;

    /**
     * Channel values of the two ramp ends, filled by the setters and read by interpolateColor.
     */
    int startAlpha, startRed, startGreen, startBlue;
    int endAlpha, endRed, endGreen, endBlue;

    int startColor = 0xFF0000;
    int endColor = 0xFFFF0000;

    /**
     * Scratch results of the last interpolateColor call.
     */
    int currentAlpha, currentRed, currentGreen, currentBlue;

    int[] colors = new int[2];

    OnPositionSelectedListener colorChangeListener;

    public SeekBarColorView(Context context) {
        super(context);
        init(context);
    }

    public SeekBarColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeekBarColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Last progress seen by the change listener, used by refreshColors to recolor the thumb when
     * the ramp changes.
     */
    int progress = 100;

    SeekBar.OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            SeekBarColorView.this.progress = progress;
            // Progress over max gives the 0 to 1 position along the ramp.
            int color = interpolateColor((float) SeekBarColorView.this.progress / getMax());
            thumbDrawable.setFillColor(color);
            if (colorChangeListener != null) {
                colorChangeListener.onPositionSelected(color);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private void refreshColors() {
        colors[0] = startColor;
        colors[1] = endColor;
        gradientDrawable.setColors(colors);
        // Keeps the thumb at the same progress but recomputes its color for the new ramp.
        int color = interpolateColor((float) this.progress / getMax());
        thumbDrawable.setFillColor(color);
        if (colorChangeListener != null) {
            colorChangeListener.onPositionSelected(color);
        }
    }

    private void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draws the track unbroken under the thumb; this call exists only from API 21 on.
            setSplitTrack(false);
        }
        RoundTransparentDrawable transparentDrawable = new RoundTransparentDrawable(context);

        gradientDrawable = new GradientDrawable();
        // A radius far larger than the bar's height rounds the gradient into pill-shaped ends.
        gradientDrawable.setCornerRadius(500);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

        gradientDrawable.setColors(colors);

        Drawable borderDrawable = ContextCompat.getDrawable(context, R.drawable.seekbar_background_border);

        // Layers from bottom to top are checkerboard, gradient and border, so a translucent ramp
        // shows the checkers through.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {transparentDrawable, gradientDrawable, borderDrawable});
        setProgressDrawable(layerDrawable);

        int thumbSize = (int) getResources().getDimension(R.dimen.color_picker_thumb_size);
        GradientDrawable thumbBackgroundDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.seekbar_thumb_background_border);
        thumbBackgroundDrawable.setSize(thumbSize, thumbSize);

        thumbDrawable = new RoundTransparentDrawable(context);
        // Fixed bounds give the thumb's checker bitmap its size at once, since
        // RoundTransparentDrawable renders that bitmap on a bounds change.
        thumbDrawable.setBounds(0, 0, thumbSize, thumbSize);

        LayerDrawable thumbLayerDrawable = new LayerDrawable(new Drawable[] {thumbDrawable, thumbBackgroundDrawable});
        setThumb(thumbLayerDrawable);
        // Installs the internal listener; SeekBar keeps a single change listener, so another call
        // to setOnSeekBarChangeListener replaces it and stops the color updates.
        setOnSeekBarChangeListener(seekBarListener);

        // Fills the channel fields from the default ends; no listener is set yet, so nothing is
        // notified.
        setGradientColor(startColor, endColor);
    }

    /**
     * Interpolates each channel linearly and rounds the result; going from opaque black to (255,
     * 200, 100, 50) at 0.5 gives (255, 100, 50, 25). Red, green and blue are capped at 255.
     */
    public int interpolateColor(float proportion) {
        currentAlpha = Math.round(startAlpha + (endAlpha - startAlpha) * proportion);
        currentRed = Math.round(startRed + (endRed - startRed) * proportion);
        currentGreen = Math.round(startGreen + (endGreen - startGreen) * proportion);
        currentBlue = Math.round(startBlue + (endBlue - startBlue) * proportion);
        return Color.argb(currentAlpha, Math.min(currentRed, 255), Math.min(currentGreen, 255), Math.min(currentBlue, 255));
    }

    /**
     * Ramps from fully transparent to opaque in the same RGB; for red at half the bar, alpha is
     * round(127.5) = 128.
     */
    public void setColorForAlpha(int color) {
        startAlpha = 0;
        startRed = Color.red(color);
        startGreen = Color.green(color);
        startBlue = Color.blue(color);
        startColor = Color.argb(startAlpha, startRed, startGreen, startBlue);

        endAlpha = 255;
        endRed = Color.red(color);
        endGreen = Color.green(color);
        endBlue = Color.blue(color);
        endColor = Color.argb(endAlpha, endRed, endGreen, endBlue);

        refreshColors();
    }

    /**
     * Ramps from opaque black to the given color at full alpha, ignoring the color's own alpha.
     */
    public void setColorForDarker(int color) {
        startAlpha = 255;
        startRed = 0;
        startGreen = 0;
        startBlue = 0;
        startColor = Color.argb(startAlpha, startRed, startGreen, startBlue);

        endAlpha = 255;
        endRed = Color.red(color);
        endGreen = Color.green(color);
        endBlue = Color.blue(color);
        endColor = Color.argb(endAlpha, endRed, endGreen, endBlue);

        refreshColors();
    }

    public void setGradientColor(int startColor, int endColor) {
        this.startColor = startColor;
        startAlpha = Color.alpha(this.startColor);
        startRed = Color.red(this.startColor);
        startGreen = Color.green(this.startColor);
        startBlue = Color.blue(this.startColor);

        this.endColor = endColor;
        endAlpha = Color.alpha(this.endColor);
        endRed = Color.red(this.endColor);
        endGreen = Color.green(this.endColor);
        endBlue = Color.blue(this.endColor);

        colors[0] = startColor;
        colors[1] = endColor;
        gradientDrawable.setColors(colors);

        refreshColors();
    }

    public void setOnColorChangeListener(OnPositionSelectedListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

}
