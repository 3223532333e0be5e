/*
 * Draws a filled circle with an outline centered in the canvas clip bounds, sized in onLayout from
 * the shorter side. It can be built in code with a fill color, taking stroke color and size from
 * resources, or inflated from XML with attributes. Each constructor sets the fields before
 * initPaints copies them into the fill and stroke paints, and setColor later changes only the
 * fill.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_picker;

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

public class CircleColorView extends View {

    Rect clipBounds = new Rect();
    Paint fillPaint;

    Paint strokePaint;
    int fillColor = Color.WHITE;
    int strokeColor;

    float radius;
    float strokeWidth;

    /**
     * For use from code: the argument becomes the fill, and the stroke color and width come
     * straight from resources with no attributes to read.
     */
    public CircleColorView(Context context, int color) {
        super(context);
        fillColor = color;
        strokeColor = ContextCompat.getColor(context, R.color.color_view_stroke);
        strokeWidth = getResources().getDimension(R.dimen.color_view_stroke_size);
        initPaints(context);
    }


    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints(context);
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);


    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomAttribute, 0, 0);
        try {
            // Unset attributes fall back to a white fill and the stroke resources; recycle runs in
            // finally even if a lookup throws.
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
        // Fill first, then the outline over its edge.
        canvas.drawCircle(clipBounds.centerX(), clipBounds.centerY(), radius, fillPaint);
        canvas.drawCircle(clipBounds.centerX(), clipBounds.centerY(), radius, strokePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The full stroke width is subtracted, so the ring sits inset from the edge: a 40 by 40
        // view with stroke 2 gets radius 18, and the stroke, centered on the path, spans 17 to 19,
        // one unit inside the half-side of 20.
        radius = getWidth() < getHeight() ? getWidth() / 2f - strokeWidth : getHeight() / 2f - strokeWidth;
    }

    public void setColor(int color) {
        fillColor = color;
        fillPaint.setColor(fillColor);
        invalidate();
    }
}
