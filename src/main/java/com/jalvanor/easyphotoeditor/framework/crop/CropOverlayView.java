package com.jalvanor.easyphotoeditor.framework.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame drawn over the image, with everything outside it dimmed. The frame is always an
 * axis-aligned rect in view coordinates, kept as the four corners of overlayState. It takes no
 * touches itself; CustomImageView offers them through handleCropTouch.
 */
public class CropOverlayView extends View {
    /**
     * The frame's corners on screen, clockwise from top-left. TransformImageView keeps a reference
     * to this object, so it is updated in place and never replaced.
     */
    public CropTransform overlayState = new CropTransform();
    /**
     * Width / height the frame keeps while dragged; 0 is free.
     */
    public float aspectRatio = 0;
    /**
     * Pixels within which an edge counts as touched and two bounds count as equal.
     */
    public float tolerance;
    public CropWindow cropWindow = new CropWindow(overlayState);

    /**
     * The area the frame may use; it never leaves it.
     */
    private RectF cropBounds = new RectF();
    private CropTransform imageState;
    private CropViewChangeListener listener;

    /**
     * The edges being dragged: -1 left or top, 1 right or bottom, 0 none. Both set means a corner.
     */
    private int dragX = 0;
    private int dragY = 0;
    private boolean dragging = false;
    private float downX;
    private float downY;
    /**
     * The frame when the drag started; every move is worked out from it and the finger's offset.
     */
    private RectF startRect = new RectF();

    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dimPaint = new Paint();

    public CropOverlayView(Context context) {
        super(context);
        init();
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        tolerance = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
    }

    /**
     * Sets the area the frame may use and the image it crops. The frame starts on the part of the
     * image inside bounds, cut to the current ratio if one is set.
     */
    public void setCropBounds(RectF bounds, CropTransform imageState) {
        cropBounds.set(bounds);
        this.imageState = imageState;
        cropWindow.image = imageState;
        RectF frame = new RectF(imageState.getBounds());
        frame.intersect(cropBounds);
        if (aspectRatio != 0) {
            frame = centredRatioRect(frame, aspectRatio);
        }
        overlayState.setImageRect(frame);
        invalidate();
    }

    /**
     * 0 leaves the frame as it is and frees it. Any other ratio makes the frame the largest rect of
     * that width/height ratio centred inside the image. Before setCropBounds only the ratio is
     * kept; the frame takes it there.
     */
    public void setCropRatio(float ratio) {
        aspectRatio = ratio;
        if (ratio != 0 && imageState != null) {
            RectF region = new RectF(imageState.getBounds());
            region.intersect(cropBounds);
            overlayState.setImageRect(centredRatioRect(region, ratio));
            invalidate();
            // A rotated image may not fill its whole bounding box, so it re-covers the new frame.
            if (listener != null) {
                listener.onCropViewChanged();
            }
        }
    }

    /**
     * The largest rect of the given width/height ratio inside region, centred on it. For example
     * a 400x300 region and ratio 1 give 300x300 with left 50.
     */
    private static RectF centredRatioRect(RectF region, float ratio) {
        float width = region.width();
        float height = region.height();
        if (width / height > ratio) {
            width = height * ratio;
        } else {
            height = width / ratio;
        }
        float left = region.centerX() - width / 2;
        float top = region.centerY() - height / 2;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Returns true for every event of a gesture that started on a corner or an edge of the frame,
     * and false for any other, which then goes to the image. When a drag ends the listener is told,
     * so the image covers the new frame.
     */
    public boolean handleCropTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = getVisibility() == VISIBLE && findTouchedEdges(event.getX(), event.getY());
                if (dragging) {
                    downX = event.getX();
                    downY = event.getY();
                    startRect.set(overlayState.getBounds());
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveFrame(event.getX() - downX, event.getY() - downY);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onCropViewChanged();
                    }
                    return true;
                }
                return false;
            default:
                // Extra pointers during a drag are ignored, but stay with the frame.
                return dragging;
        }
    }

    /**
     * Sets dragX and dragY from the point; returns false when neither an edge nor a corner is
     * within tolerance. When both opposite edges are near (a small frame) the closer one wins.
     */
    private boolean findTouchedEdges(float x, float y) {
        RectF frame = overlayState.getBounds();
        boolean withinX = x >= frame.left - tolerance && x <= frame.right + tolerance;
        boolean withinY = y >= frame.top - tolerance && y <= frame.bottom + tolerance;
        float toLeft = Math.abs(x - frame.left);
        float toRight = Math.abs(x - frame.right);
        float toTop = Math.abs(y - frame.top);
        float toBottom = Math.abs(y - frame.bottom);

        dragX = 0;
        dragY = 0;
        if (withinY && Math.min(toLeft, toRight) <= tolerance) {
            dragX = toLeft <= toRight ? -1 : 1;
        }
        if (withinX && Math.min(toTop, toBottom) <= tolerance) {
            dragY = toTop <= toBottom ? -1 : 1;
        }
        return dragX != 0 || dragY != 0;
    }

    /**
     * Moves the dragged edges of startRect by the finger's offset, keeping the frame inside
     * cropBounds and at least two tolerances on a side. With a ratio the opposite corner or edge
     * stays put (an edge drag keeps the frame centred on the other axis) and the ratio is kept.
     */
    private void moveFrame(float dx, float dy) {
        float minSize = tolerance * 2;
        RectF frame = new RectF(startRect);
        if (aspectRatio == 0) {
            if (dragX == -1) {
                frame.left = clamp(startRect.left + dx, cropBounds.left, startRect.right - minSize);
            } else if (dragX == 1) {
                frame.right = clamp(startRect.right + dx, startRect.left + minSize, cropBounds.right);
            }
            if (dragY == -1) {
                frame.top = clamp(startRect.top + dy, cropBounds.top, startRect.bottom - minSize);
            } else if (dragY == 1) {
                frame.bottom = clamp(startRect.bottom + dy, startRect.top + minSize, cropBounds.bottom);
            }
        } else {
            float width = startRect.width() + dragX * dx;
            float height = startRect.height() + dragY * dy;
            // A corner follows whichever axis the finger changed more, relative to its size.
            boolean byWidth = dragX != 0 && (dragY == 0 ||
                    Math.abs(width / startRect.width() - 1) >= Math.abs(height / startRect.height() - 1));
            if (!byWidth) {
                width = height * aspectRatio;
            }
            float maxWidth = Math.min(room(dragX, startRect.left, startRect.right, cropBounds.left, cropBounds.right),
                    room(dragY, startRect.top, startRect.bottom, cropBounds.top, cropBounds.bottom) * aspectRatio);
            float minWidth = Math.max(minSize, minSize * aspectRatio);
            width = Math.min(Math.max(width, minWidth), maxWidth);
            height = width / aspectRatio;
            place(frame, dragX, width, startRect.left, startRect.right, true);
            place(frame, dragY, height, startRect.top, startRect.bottom, false);
        }
        overlayState.setImageRect(frame);
        invalidate();
    }

    /**
     * The largest size the frame may take on one axis: from the fixed edge to the bound on the
     * dragged side, or twice the smaller distance from the centre to a bound when neither edge is
     * dragged.
     */
    private static float room(int drag, float start, float end, float boundStart, float boundEnd) {
        if (drag == -1) {
            return end - boundStart;
        } else if (drag == 1) {
            return boundEnd - start;
        }
        float centre = (start + end) / 2;
        return 2 * Math.min(centre - boundStart, boundEnd - centre);
    }

    /**
     * Lays size out on one axis of frame: against the fixed edge, or centred when neither edge is
     * dragged.
     */
    private static void place(RectF frame, int drag, float size, float start, float end, boolean horizontal) {
        float newStart;
        if (drag == -1) {
            newStart = end - size;
        } else if (drag == 1) {
            newStart = start;
        } else {
            newStart = (start + end - size) / 2;
        }
        if (horizontal) {
            frame.left = newStart;
            frame.right = newStart + size;
        } else {
            frame.top = newStart;
            frame.bottom = newStart + size;
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = overlayState.getBounds();
        float width = getWidth();
        float height = getHeight();
        // Dims the four bands around the frame: above, below, then left and right of it.
        canvas.drawRect(0, 0, width, frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, width, height, dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    public void setCropViewChangeListener(CropViewChangeListener listener) {
        this.listener = listener;
    }

    public interface CropViewChangeListener {
        void onCropViewChanged();
    }

    /**
     * The frame's size in the picture's own pixels: its screen size over the image's scale, so
     * the image's rotation does not change it.
     */
    public static class CropWindow {
        CropTransform frame;
        CropTransform image;

        CropWindow(CropTransform frame) {
            this.frame = frame;
        }

        public float getCropWidth() {
            return frame.getTopEdgeLength() / image.getScale();
        }

        public float getCropHeight() {
            return frame.getRightEdgeLength() / image.getScale();
        }
    }
}
