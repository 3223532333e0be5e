/*
 * Draws a touch marker and a fixed target in the view's top-left corner. Each touch event stores
 * its position and requests a redraw, and onDraw puts a circle in the colorAccent resource color
 * there. The target, placed by zoomRect from onLayout, is a magenta inner circle, an outer stroke
 * circle and a crosshair. Sizes and colors are read from resources once during construction.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvanor.easyphotoeditor.R;

public class ColorPickerView extends View {

    Paint zoomPaint;
    Paint strokePaint;
    Paint circlePaint;

    Rect clipBounds = new Rect();

    /**
     * Set in onLayout; drawing uses only its center.
     */
    RectF zoomRect = new RectF();
    Bitmap bitmap;

    int strokeColor;
    /**
     * Both start at 0, so before the first touch the marker circle is centered on the top-left
     * corner.
     */
    float touchX;
    float touchY;
    float zoomInnerRadius;
    float zoomOuterRadius;
    float zoomStrokeWidth;
    float zoomPadding;
    float strokeWidth;
    float circleRadius;
    float circleStrokeWidth;

    public ColorPickerView(Context context) {
        super(context);
        initPaints(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        // Every constructor calls this, so all three paints and the resource sizes are ready
        // before the first draw.
        this.setClickable(true);
        zoomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokeColor = ContextCompat.getColor(context, R.color.color_view_stroke);

        zoomInnerRadius = getResources().getDimension(R.dimen.color_picker_zoom_circle_radius_1);
        zoomOuterRadius = getResources().getDimension(R.dimen.color_picker_zoom_circle_radius_2);
        zoomPadding = getResources().getDimension(R.dimen.color_picker_zoom_circle_padding);
        zoomStrokeWidth = getResources().getDimension(R.dimen.color_picker_zoom_circle_stroke_size);

        zoomPaint.setStyle(Paint.Style.STROKE);
        zoomPaint.setStrokeWidth(zoomStrokeWidth);
        zoomPaint.setColor(Color.MAGENTA);

        strokeWidth = getResources().getDimension(R.dimen.color_view_stroke_size);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);

        circleRadius = getResources().getDimension(R.dimen.color_picker_circle_radius);
        circleStrokeWidth = getResources().getDimension(R.dimen.color_picker_circle_stroke_size);

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(circleStrokeWidth);
        circlePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(clipBounds);

        // The magenta inner ring uses zoomStrokeWidth; the outer ring and crosshair share
        // strokePaint with the stroke color resource.
        canvas.drawCircle(zoomRect.centerX(), zoomRect.centerY(), zoomInnerRadius, zoomPaint);

        canvas.drawCircle(zoomRect.centerX(), zoomRect.centerY(), zoomOuterRadius, strokePaint);
        // Both lines span the inner circle's diameter through its center; with the center at (32,
        // 32) and an inner radius of 10 they run from 22 to 42.
        canvas.drawLine(
                zoomRect.centerX(),
                zoomRect.centerY() - zoomInnerRadius,
                zoomRect.centerX(),
                zoomRect.centerY() + zoomInnerRadius,
                strokePaint);
        canvas.drawLine(
                zoomRect.centerX() - zoomInnerRadius,
                zoomRect.centerY(),
                zoomRect.centerX() + zoomInnerRadius,
                zoomRect.centerY(),
                strokePaint);

        // Drawn last, so the marker appears above the target where they overlap.
        canvas.drawCircle(touchX, touchY, circleRadius, circlePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A square of side 2 * zoomOuterRadius, inset by zoomPadding in the view's own
        // coordinates, where it draws. For example, with padding 8 and radius 24, it spans 8..56
        // and is centered at (32, 32).
        zoomRect.set(
                zoomPadding,
                zoomPadding,
                zoomPadding + zoomOuterRadius * 2,
                zoomPadding + zoomOuterRadius * 2);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action, including move and up, updates the position, so the marker follows the
        // finger and stays where it was lifted. Returning true claims the gesture so its later
        // events are delivered here.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }
}
