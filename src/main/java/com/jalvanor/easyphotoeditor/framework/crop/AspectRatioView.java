/*
 * Draws a small preview of a crop aspect ratio: a rounded frame shaped to the ratio, corner
 * brackets alone for the free ratio, or a frame with an image icon for the original ratio. Both
 * setAspectRatio and onLayout call updateLayout, which recomputes the frame rectangle, icon
 * bounds, text bounds and the four corner paths from the current size. onDraw only reads those
 * cached values. setSelected switches the stroke, text and icon tint between the normal and accent
 * colors.
 */
package com.jalvanor.easyphotoeditor.framework.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvanor.easyphotoeditor.R;

public class AspectRatioView extends View {

    /**
     * While null, onDraw draws nothing and updateLayout skips the frame, icon and text
     * computation.
     */
    private AspectRatio aspectRatio = null;

    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor;
// Selected color to use custom color
    private int selectedColor;
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private Drawable icon;
    /**
     * The default is replaced by a dimension resource in initResources; the value serves as stroke
     * width, corner radius and inset.
     */
    private float strokeWidth = 20f;
    float textSize = 60f;
    float cornerLength;

    private RectF viewBounds = new RectF();
    private RectF cropRect = new RectF();
    private Rect textBounds = new Rect();
    /**
     * Corner bracket paths in order top-left, top-right, bottom-right, bottom-left; they are
     * created in initResources so updateLayout can reset and refill them.
     */
    Path[] cornerPaths = new Path[4];
    /**
     * Changing this does not recompute the layout by itself; it takes effect at the next
     * setAspectRatio call or layout pass.
     */
    boolean iconType = false; //treat the view as an icon

    public AspectRatioView(Context context) {
        super(context);
        initResources(context);
    }

    public AspectRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public AspectRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    private void updateLayout() {
        viewBounds.set(0, 0, getWidth(), getHeight());
        if (aspectRatio != null) {
            float viewWidth = (getRight() - getLeft());
            float viewHeight = (getBottom() - getTop());
            float ratio = aspectRatio.getRatio();
            // Icon mode ignores the ratio's own value and draws a fixed 1.4 landscape frame.
            if(iconType)
                ratio = 1.4f;
            // Free, original and 1:1 all take the ratio-zero branch below, which fills the
            // available box instead of shaping the frame.
            if(aspectRatio.getType() == R.string.ratio_original || aspectRatio.getType() == R.string.ratio_free || aspectRatio.getType() == R.string.ratio_1_1){
                ratio = 0;
            }

            if (ratio == 0) {
                // In icon mode the frame is a square of side height minus two strokes, centered
                // horizontally: width 200, height 100 and stroke 10 give left 60, right 140, top
                // 10, bottom 90, an 80-pixel square.
                if(iconType)
                    cropRect.set(((getWidth() - getHeight()) / 2) + strokeWidth, strokeWidth,
                            strokeWidth + ((getWidth() - getHeight()) / 2) + getHeight() - strokeWidth * 2, getHeight() - strokeWidth);
                else
                    cropRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
            } else {
                float rectWidth = 0;
                float rectHeight = 0;
                // Landscape ratios fill the width minus both strokes and derive the height, while
                // portrait ratios fill the height; for example, width 300, stroke 10 and ratio 1.4
                // give a 280 by 200 frame, centered vertically.
                if (ratio >= 1) {
                    rectWidth = viewWidth - (strokeWidth * 2);
                    rectHeight = rectWidth / ratio;
                } else {
                    rectHeight = viewHeight - (strokeWidth * 2);
                    rectWidth = rectHeight * ratio;
                }
                float left = (getWidth() - rectWidth) / 2;
                float top = (viewHeight - rectHeight) / 2;
                cropRect.set(left, top, left + rectWidth, top + rectHeight);
            }
            String text = aspectRatio.getName();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // In icon mode the icon sits one stroke inside the frame; otherwise it is inset two
            // strokes from the view edges.
            if(iconType)
                icon.setBounds((int) (cropRect.left + strokeWidth), (int) (cropRect.top + strokeWidth),
                        (int) (cropRect.right - strokeWidth), (int) (cropRect.bottom - strokeWidth));
            else
                icon.setBounds((int) strokeWidth * 2, (int) strokeWidth * 2, (int) (viewBounds.width() - strokeWidth * 2), (int) (viewBounds.height() - strokeWidth * 2));

        }
        // The paths are cleared before being rebuilt, so repeated layouts do not add more segments
        // to the old ones.
        for (Path cornerPath : cornerPaths)
            cornerPath.reset();

        // Each bracket arm is a quarter of the frame width, and the same length is used for the
        // vertical arms; an 80-pixel frame gives 20-pixel arms.
        cornerLength = cropRect.width() / 4;

        // Each path starts at the end of one arm, passes through the corner and ends at the end of
        // the other arm.
        cornerPaths[0].moveTo(cropRect.left, cropRect.top + cornerLength);
        cornerPaths[0].lineTo(cropRect.left, cropRect.top);
        cornerPaths[0].lineTo(cropRect.left + cornerLength, cropRect.top);
        cornerPaths[1].moveTo(cropRect.right - cornerLength, cropRect.top);
        cornerPaths[1].lineTo(cropRect.right, cropRect.top);
        cornerPaths[1].lineTo(cropRect.right, cropRect.top + cornerLength);
        cornerPaths[2].moveTo(cropRect.right, cropRect.bottom - cornerLength);
        cornerPaths[2].lineTo(cropRect.right, cropRect.bottom);
        cornerPaths[2].lineTo(cropRect.right - cornerLength, cropRect.bottom);
        cornerPaths[3].moveTo(cropRect.left + cornerLength, cropRect.bottom);
        cornerPaths[3].lineTo(cropRect.left, cropRect.bottom);
        cornerPaths[3].lineTo(cropRect.left, cropRect.bottom - cornerLength);
    }

    /**
     * Every constructor calls this, so the paints, icon and corner paths exist before the first
     * updateLayout call.
     */
    private void initResources(Context context) {
        strokeWidth = context.getResources().getDimension(R.dimen.crop_aspect_ratio_view_stroke_width);
        textSize = context.getResources().getDimension(R.dimen.crop_aspect_ratio_view_text_size);
        normalColor = ContextCompat.getColor(context, R.color.imageTintColor);
        selectedColor = ContextCompat.getColor(context, R.color.colorAccent);

        strokePaint.setColor(normalColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setTextSize(textSize);
        textPaint.setColor(normalColor);
        textPaint.setStyle(Paint.Style.FILL);

        icon = AppCompatResources.getDrawable(context, R.drawable.ic_filter_hdr_black_24dp);
        DrawableCompat.setTint(icon, normalColor);

        for (int i = 0; i < cornerPaths.length; i++) {
            cornerPaths[i] = new Path();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Free shows only the corner brackets, original shows the frame and icon, and any other
        // ratio shows the frame, plus its name when in icon mode.
        if (aspectRatio != null) {
            if (aspectRatio.getType() == R.string.ratio_free) {
                canvas.drawPath(cornerPaths[0], strokePaint);
                canvas.drawPath(cornerPaths[1], strokePaint);
                canvas.drawPath(cornerPaths[2], strokePaint);
                canvas.drawPath(cornerPaths[3], strokePaint);
            }else if (aspectRatio.getType() == R.string.ratio_original) {
                canvas.drawRoundRect(cropRect, strokeWidth, strokeWidth, strokePaint);
                icon.draw(canvas);
            } else {
                canvas.drawRoundRect(cropRect, strokeWidth, strokeWidth, strokePaint);

                //draw text
                if (iconType)
                    canvas.drawText(aspectRatio.getName(), (viewBounds.width() - textBounds.width()) / 2 - textBounds.left,
                            ((viewBounds.height() - textBounds.height()) / 2) + textBounds.height(), textPaint);

            }
        }
        super.onDraw(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateLayout();
    }

    /**
     * If the view has not been laid out yet, the sizes here are zero and onLayout recomputes the
     * layout later.
     */
    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        updateLayout();
        invalidate();
    }

    public void setIconType(boolean iconType) {
        this.iconType = iconType;
    }

    /**
     * The new colors stay in effect until the next call, and they apply to the stroke, the text
     * and the icon tint together.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            strokePaint.setColor(selectedColor);
            textPaint.setColor(selectedColor);
            DrawableCompat.setTint(icon, selectedColor);
        } else {
            strokePaint.setColor(normalColor);
            textPaint.setColor(normalColor);
            DrawableCompat.setTint(icon, normalColor);
        }
    }

}
