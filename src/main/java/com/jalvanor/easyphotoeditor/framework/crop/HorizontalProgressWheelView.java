package com.jalvanor.easyphotoeditor.framework.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvanor.easyphotoeditor.R;

/**
 * A row of tick marks that scrolls with the finger, with a fixed mark in the middle. Each move
 * reports the distance dragged since the last one and the total since the last reset.
 */
public class HorizontalProgressWheelView extends View {
    private ScrollingListener listener;
    private Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float tickSpacing;
    private float lastX;
    /**
     * Sum of all deltas since the last reset; the ticks are drawn shifted left by it.
     */
    private float totalDistance = 0;

    public HorizontalProgressWheelView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        tickSpacing = 10 * density;
        tickPaint.setStrokeWidth(density);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(ContextCompat.getColor(context, R.color.imageTintColor));
        centrePaint.setStrokeWidth(3 * density);
        centrePaint.setStrokeCap(Paint.Cap.ROUND);
        centrePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * A drag to the left gives a positive delta, so the ticks follow the finger like a ruler read
     * at the centre mark.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (listener != null) {
                    listener.onScrollStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = lastX - event.getX();
                if (delta != 0) {
                    lastX = event.getX();
                    totalDistance += delta;
                    invalidate();
                    if (listener != null) {
                        listener.onScroll(delta, totalDistance);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onScrollEnd();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float tickTop = height / 4;
        float tickBottom = height * 3 / 4;
        // The first tick sits where the scrolled pattern crosses 0, so ticks move with the total.
        float offset = -(totalDistance % tickSpacing);
        if (offset < 0) {
            offset += tickSpacing;
        }
        for (float x = offset; x <= width; x += tickSpacing) {
            canvas.drawLine(x, tickTop, x, tickBottom, tickPaint);
        }
        canvas.drawLine(width / 2, 0, width / 2, height, centrePaint);
    }

    public void setScrollingListener(ScrollingListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the ticks back where they started; the listener is not called.
     */
    public void reset() {
        totalDistance = 0;
        invalidate();
    }

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(float delta, float totalDistance);

        void onScrollEnd();
    }
}
