/*
 * Animates a TransformImageView's centre, zoom and rotation together, one frame per posted run.
 * Each frame eases every delta over the elapsed time, moves imageState's centre, optionally scales
 * about that new centre, rotates when deltaAngle is nonzero, applies the matrix and posts itself
 * again. The last frame writes the exact end values, applies them and calls the optional end
 * listener, which is the only completion signal.
 */
package com.jalvanor.easyphotoeditor.framework.crop;

import com.jalvanor.easyphotoeditor.util.Easing;

import java.lang.ref.WeakReference;

public class TransformAnimator implements Runnable {
    private final WeakReference<TransformImageView> viewRef;
    private final long duration;
    private final long startTime;
    private final float deltaX;
    private final float deltaY;
    private final float deltaAngle;
    private final float deltaZoom;
    private final float startAngle;
    private final float startX;
    private final float startY;
    private final float startZoom;
    /**
     * When false, the zoom start and delta are ignored, so callers such as a pure pan can pass 0
     * for both.
     */
    private final boolean animateZoom;
    private final OnAnimationEndListener listener;

    public TransformAnimator(TransformImageView view, long duration,
                             float startX, float startY,
                             float deltaX, float deltaY,
                             float startZoom, float deltaZoom,
                             float startAngle, float deltaAngle,
                             OnAnimationEndListener listener) {
        this.viewRef = new WeakReference<>(view);
        this.duration = duration;
        this.startX = startX;
        this.startY = startY;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.startAngle = startAngle;
        this.deltaAngle = deltaAngle;
        this.startZoom = startZoom;
        this.deltaZoom = deltaZoom;
        this.listener = listener;
        startTime = System.currentTimeMillis();
        // This constructor always animates zoom. The other constructor takes animateZoom but fixes
        // the angle at 0 with no rotation.
        this.animateZoom = true;
    }

    public TransformAnimator(TransformImageView view, long duration,
                             float startX, float startY,
                             float deltaX, float deltaY,
                             float startZoom, float deltaZoom,
                             boolean animateZoom,
                             OnAnimationEndListener listener) {
        this.viewRef = new WeakReference<>(view);
        this.duration = duration;
        this.startX = startX;
        this.startY = startY;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.startZoom = startZoom;
        this.deltaZoom = deltaZoom;
        this.animateZoom = animateZoom;
        this.listener = listener;
        startTime = System.currentTimeMillis();

        // With deltaAngle at 0 the rotation branch in run is skipped, so the view keeps the angle
        // it already has.
        this.startAngle = 0;
        this.deltaAngle = 0;
    }

    @Override
    public void run() {
        TransformImageView view = viewRef.get();
        if (view != null) {
            long now = System.currentTimeMillis();
            // Clamped so easing never runs past the end. For example, a duration of 500 with 620
            // ms elapsed gives 500, which takes the final branch.
            float currentMs = Math.min(duration, now - startTime);
            float newX = Easing.ease(currentMs, 0, deltaX, duration);
            float newY = Easing.ease(currentMs, 0, deltaY, duration);
            float newZoom = Easing.ease(currentMs, 0, deltaZoom, duration);
            float newAngle = Easing.ease(currentMs, 0, deltaAngle, duration);
            if (currentMs < duration) {
                view.imageState.moveCenterTo(startX + newX, startY + newY);
                if (animateZoom) {
                    // Scales about the centre that was just moved, so the zoom does not shift the
                    // pan target set above.
                    view.imageState.scaleTo(startZoom + newZoom, view.imageState.getCenterX(), view.imageState.getCenterY());
                }
                if (deltaAngle != 0) {
                    view.imageState.setRotation(startAngle + newAngle);
                }
                view.applyMatrix();
                view.post(this);
            } else {
                // The final frame uses the deltas directly rather than eased values, so the end
                // state is exact.
                view.imageState.moveCenterTo(startX + deltaX, startY + deltaY);
                if (animateZoom) {
                    view.imageState.scaleTo(startZoom + deltaZoom, view.imageState.getCenterX(), view.imageState.getCenterY());
                }
                if (deltaAngle != 0) {
                    view.imageState.setRotation(startAngle + deltaAngle);
                }
                view.applyMatrix();
                if (listener != null)
                    listener.onAnimationEnd();
            }
        }
    }

    public interface OnAnimationEndListener{
        void onAnimationEnd();
    }
}
