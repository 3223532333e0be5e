/*
 * Lets the user pick a color by touching a color wheel image. Each touch is clamped into the
 * wheel's circle and mapped into the wheel bitmap's pixel grid, and the pixel there becomes the
 * selected color and moves the round picker marker. On drag or release the color is also sent to
 * the listener. onMeasure keeps the view square, and onLayout caches the center, radius, paddings
 * and sizes that onTouchEvent reads, so touch handling depends on a layout pass having run.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnPositionSelectedListener;

public class ColorWheelView extends FrameLayout {

    CircleColorView picker;
    ImageView wheelImage;
    Bitmap wheelBitmap;
    View container;

    OnPositionSelectedListener colorChangeListener;

    int selectedColor = Color.WHITE;
    float centerX, centerY;
    float touchX, touchY;
    float bitmapX, bitmapY;
    float distance, ratio;
    float regionOffset, wheelRadius;
    int width, height;
    int pixelColor;
    int pickerOffsetX;
    int pickerOffsetY;

    int bitmapWidth;
    int bitmapHeight;

    int wheelViewWidth;
    int wheelViewHeight;

    int paddingLeft;
    int paddingTop;

    /**
     * Minimum gap in milliseconds between listener calls while dragging; lastNotifyTime holds the
     * time of the last such call.
     */
    long notifyInterval = 100;
    long lastNotifyTime = 0;

    public ColorWheelView(Context context) {
        super(context);
        init(context);
    }

    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setClipChildren(false);
        setClipToPadding(false);
        View view = LayoutInflater.from(context).inflate(R.layout.color_wheel_view, this, true);
        container = findViewById(R.id.container);

        wheelImage = (ImageView) view.findViewById(R.id.imageViewWheel);
        picker = (CircleColorView) view.findViewById(R.id.picker);

        wheelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_wheel);
        wheelImage.setImageBitmap(wheelBitmap);

        bitmapWidth = wheelBitmap.getWidth();
        bitmapHeight = wheelBitmap.getHeight();

        // Inset subtracted from the wheel's half-size in onLayout, so clamped touches stay that
        // far inside the wheel image's edge.
        regionOffset = getResources().getDimension(R.dimen.colorWheelRegionOffset);
    }

    public void resetPickerColor() {
        picker.setColor(Color.WHITE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();

        centerX = width / 2f;
        centerY = height / 2f;

        // Half the picker's size, so setX and setY place the picker's center, not its corner, on a
        // point.
        pickerOffsetX = picker.getWidth() / 2;
        pickerOffsetY = picker.getWidth() / 2;

        paddingLeft = container.getPaddingLeft();
        paddingTop = container.getPaddingTop();

        wheelViewWidth = wheelImage.getWidth();
        wheelViewHeight = wheelImage.getHeight();

        // Radius uses the smaller side of the wheel image; for example, a 400x360 image with an
        // offset of 10 gives 360/2 - 10 = 170.
        if (wheelViewWidth > wheelViewHeight) {
            wheelRadius = wheelViewHeight / 2f - regionOffset;
        } else {
            wheelRadius = wheelViewWidth / 2f - regionOffset;
        }

        // Each layout puts the picker back at the view's center.
        picker.setX(centerX - pickerOffsetX);
        picker.setY(centerY - pickerOffsetY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a square of the smaller spec size: a width of 1080 and a height of 800
        // become 800x800.
        if (View.MeasureSpec.getSize(widthMeasureSpec) > View.MeasureSpec.getSize(heightMeasureSpec)) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Translate touch event positions
        touchX = event.getX();
        touchY = event.getY();

        // Figure out the distance of touch point from the center
        distance = (float) Math.sqrt((touchX - centerX) * (touchX - centerX)
                + (touchY - centerY) * (touchY - centerY));
        // If the touch point is outside of the circle reposition it to stop at the edge
        if (distance > wheelRadius) {
            // Pulls the point along the line toward the center onto the circle: with center
            // (200,200), radius 150 and touch (400,200), the distance is 200, the ratio 0.75, and
            // touchX becomes 350.
            ratio = wheelRadius / distance;
            touchX = (1 - ratio) * centerX + ratio * touchX;
            touchY = (1 - ratio) * centerY + ratio * touchY;
        }

        // Converts view coordinates to bitmap pixels by removing the container padding and scaling
        // by bitmap size over view size; with padding 20, an image 360 wide and a bitmap 720 wide,
        // touchX 200 maps to 360.
        bitmapX = (touchX - paddingLeft) * bitmapWidth / wheelViewWidth;
        bitmapY = (touchY - paddingTop) * bitmapHeight / wheelViewHeight;

        // Points outside the bitmap change nothing, but the event is still consumed so the rest of
        // the gesture keeps arriving.
        if (bitmapX < 0 || bitmapY < 0 || bitmapX >= bitmapWidth || bitmapY >= bitmapHeight) {
            return true;
        }

        pixelColor = wheelBitmap.getPixel((int) bitmapX, (int) bitmapY);
        // Transparent pixels are ignored, which leaves the previous color and marker position in
        // place.
        if (pixelColor != Color.TRANSPARENT) {
            selectedColor = pixelColor;
            picker.setColor(pixelColor);

            picker.setX(touchX - pickerOffsetX);
            picker.setY(touchY - pickerOffsetY);

            // During a drag the listener is called at most once per notifyInterval; down events
            // only update the marker.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                currentTime = System.currentTimeMillis();
                if (currentTime - lastNotifyTime >= notifyInterval) {
                    if (colorChangeListener != null) {
                        colorChangeListener.onPositionSelected(pixelColor);
                    }
                    lastNotifyTime = currentTime;
                }
            } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                // Release always reports the final color and resets the timer, so the first move
                // of the next drag reports at once.
                lastNotifyTime = 0;
                if (colorChangeListener != null) {
                    colorChangeListener.onPositionSelected(pixelColor);
                }
            }
        }

        // Consuming every event, including ACTION_DOWN, is what makes the view receive the move
        // and up events that follow.
        return true;
    }
    long currentTime;

    public void setColorChangeListener(OnPositionSelectedListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }
}
