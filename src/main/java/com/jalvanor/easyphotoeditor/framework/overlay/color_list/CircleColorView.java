/*
 * Draws a filled circle with an outline, centered in the canvas clip bounds and sized in onLayout
 * to fit the view's shorter side. Colors and stroke width come from XML attributes read in the
 * constructor, and setColor later changes only the fill and requests a redraw.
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

public class CircleColorView extends View {

    /**
     * Reused on each draw so onDraw does not allocate a Rect.
     */
    Rect clipBounds = new Rect();
    Paint fillPaint;

    Paint strokePaint;
    int fillColor = Color.WHITE;
    int strokeColor;

    float radius;
    float strokeWidth;

    /**
     * The only constructor takes an attribute set, so the view comes from XML inflation;
     * readAttributes must run before initPaints because the paints copy the field values when they
     * are built.
     */
    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes not set in XML fall back to a white fill and the stroke color and size
        // resources; recycle runs in finally even if a lookup throws.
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
        // The fill is drawn first so the outline paints over its edge.
        canvas.drawCircle(clipBounds.centerX(), clipBounds.centerY(), radius, fillPaint);
        canvas.drawCircle(clipBounds.centerX(), clipBounds.centerY(), radius, strokePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A stroke is centered on its path, so half its width is subtracted to keep the ring
        // inside the shorter side: a 48 by 40 view with stroke 2 gets radius 20 - 1 = 19, and the
        // outer edge reaches 20. Before the first layout the radius is 0.
        radius = getWidth() < getHeight() ? getWidth() / 2f - strokeWidth / 2 : getHeight() / 2f - strokeWidth / 2;
    }

    public void setColor(int color) {
        fillColor = color;
        fillPaint.setColor(fillColor);
        invalidate();
    }
}
