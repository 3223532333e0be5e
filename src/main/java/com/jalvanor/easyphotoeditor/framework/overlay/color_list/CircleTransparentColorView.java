/*
 * Draws a circular outline over a RoundTransparentDrawable background that holds the fill color,
 * sized in onLayout to fit the view's shorter side. Either constructor reads the attributes before
 * initPaints builds the stroke paint and the background from them. setColor forwards a new fill
 * color to the drawable and requests a redraw.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.overlay.color_picker.RoundTransparentDrawable;

public class CircleTransparentColorView extends View {

    Rect clipBounds = new Rect();

    RoundTransparentDrawable checkerboard;

    Paint strokePaint;
    int fillColor = Color.WHITE;
    int strokeColor;
    float radius;
    float strokeWidth;


    public CircleTransparentColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints(context);
    }

    /**
     * Same setup as the two-argument constructor; the style attribute goes only to the superclass,
     * since readAttributes passes 0 for the default style.
     */
    public CircleTransparentColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);

        // The drawable becomes the view's background, which the View draws before onDraw, so the
        // outline from onDraw lands on top of it.
        checkerboard = new RoundTransparentDrawable(context);
        checkerboard.setFillColor(fillColor);
        setBackground(checkerboard);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomAttribute, 0, 0);
        try {
            fillColor = a.getColor(R.styleable.CustomAttribute_fillColor, Color.WHITE);
            strokeColor = a.getColor(R.styleable.CustomAttribute_strokeColor, ContextCompat.getColor(context, R.color.color_view_stroke));
            strokeWidth = a.getDimension(R.styleable.CustomAttribute_strokeWidth, getResources().getDimension(R.dimen.color_view_stroke_size));
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(clipBounds);
        // Only the stroke is drawn here; the fill is left to the background drawable.
        canvas.drawCircle(clipBounds.centerX(), clipBounds.centerY(), radius, strokePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Half the stroke width is subtracted because the stroke is centered on the path: a 40 by
        // 40 view with stroke 4 gets radius 20 - 2 = 18.
        radius = getWidth() < getHeight() ? getWidth() / 2f - strokeWidth / 2 : getHeight() / 2f - strokeWidth / 2;
    }

    /**
     * The new color goes to the drawable rather than a paint; invalidate then asks for the view,
     * background included, to be drawn again.
     */
    public void setColor(int color) {
        fillColor = color;
        checkerboard.setFillColor(fillColor);
        invalidate();
    }
}
